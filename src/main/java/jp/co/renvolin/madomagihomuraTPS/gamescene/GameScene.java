/*
 * Runs one stage of play: init builds the per-play state and wires the field, object manager and
 * player together through static setters, and loadResource then binds the textures, builds the
 * stage map for currentStage and sets the stage's fog. Each tick, run steps a shared fade counter
 * and then the state machine (init, action, pause, game over, clear), and draw renders the 3D view
 * from the player's eye followed by a 2D overlay chosen by the same state. Every state change made
 * by the state machine goes through setState, which rebuilds the touch buttons, switches music
 * and, on clear, scores the stage and updates the best records. totalInit must run before init,
 * and init before loadResource, because each uses objects the previous one creates.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.scene.OptionManager;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

public class GameScene extends SceneBase{

	/**
	 * Texture slot numbers into the array reserved by GlHelper.allocTexture; IMAGE_NUM is that
	 * array's size, so any new image needs an index below it and IMAGE_NUM raised to match.
	 */
	public static final int IMAGE_BG0		= 0;
	public static final int IMAGE_BG1		= 1;
	public static final int IMAGE_BG2		= 2;
	public static final int IMAGE_BG3		= 3;
	public static final int IMAGE_BG4		= 4;
	public static final int IMAGE_BG5		= 5;
	public static final int IMAGE_BG6		= 6;
	public static final int IMAGE_BG7		= 7;
	public static final int IMAGE_BG8		= 8;
	public static final int IMAGE_BG9		= 9;
	public static final int IMAGE_BG10		= 10;
	public static final int IMAGE_BG11		= 11;
	public static final int IMAGE_BG12		= 12;
	public static final int IMAGE_BG13		= 13;
	public static final int IMAGE_PORTAL	= 14;
	public static final int IMAGE_CHECK1	= 15;
	public static final int IMAGE_CHECK2	= 16;
	public static final int IMAGE_ITEM0		= 17;
	public static final int IMAGE_ITEM1		= 18;
	public static final int IMAGE_ITEM2		= 19;
	public static final int IMAGE_ITEM3		= 20;
	public static final int IMAGE_ITEM4		= 21;
	public static final int IMAGE_ITEM5		= 22;
	public static final int IMAGE_ITEM6		= 23;
	public static final int IMAGE_ITEM7		= 24;
	public static final int IMAGE_ITEM8		= 25;
	public static final int IMAGE_ITEM9		= 26;
	public static final int IMAGE_ITEM10	= 27;
	public static final int IMAGE_PLAYER_HEAD	= 28;
	public static final int IMAGE_PLAYER_BODY	= 29;
	public static final int IMAGE_PLAYER_GUN0	= 30;
	public static final int IMAGE_PLAYER_GUN1	= 31;
	public static final int IMAGE_PLAYER_GUN2	= 32;
	public static final int IMAGE_PLAYER_GUN3	= 33;
	public static final int IMAGE_PLAYER_GUN4	= 34;
	public static final int IMAGE_PLAYER_GUN5	= 35;
	public static final int IMAGE_PLAYER_GUN4B	= 36;
	public static final int IMAGE_ENEMY1	= 37;
	public static final int IMAGE_ENEMY2	= 38;
	public static final int IMAGE_ENEMY3	= 39;
	public static final int IMAGE_ENEMY4	= 40;
	public static final int IMAGE_BOSS		= 41;
	public static final int IMAGE_BOSS1		= 42;
	public static final int IMAGE_BOSS2		= 43;
	public static final int IMAGE_EN_SHOT0	= 44;
	public static final int IMAGE_EN_SHOT1	= 45;
	public static final int IMAGE_EN_SHOT2	= 46;
	public static final int IMAGE_GRENADE	= 47;
	public static final int IMAGE_HIT		= 48;
	public static final int IMAGE_EXPLOAD	= 49;
	public static final int IMAGE_RING		= 50;
	public static final int IMAGE_FLASH		= 51;
	public static final int IMAGE_BLACK		= 52;
	public static final int IMAGE_SMOKE		= 53;
	public static final int IMAGE_SLASH		= 54;
	public static final int IMAGE_LASER		= 55;
	public static final int IMAGE_SHELL		= 56;
	public static final int IMAGE_BUTTON	= 57;
	public static final int IMAGE_SYSTEM	= 58;
	public static final int IMAGE_RESULT	= 59;
	public static final int IMAGE_BOSSHP	= 60;
	public static final int IMAGE_CUTIN		= 61;
	public static final int IMAGE_BOSSNAME	= 62;
	public static final int IMAGE_GAMEOVER	= 63;
	public static final int IMAGE_OPTION	= 64;
	public static final int IMAGE_VALUE		= 65;
	public static final int IMAGE_NUM		= 66;

	/**
	 * run, draw and draw2D branch on these values; setState is the entry point that also
	 * reconfigures keys and sound, while init sets STATE_INIT directly.
	 */
	private static final int STATE_INIT	= 0;
	private static final int STATE_ACTION		= 1;
	private static final int STATE_PAUSE		= 2;
	private static final int STATE_GAMEOVER		= 3;
	private static final int STATE_CLEAR		= 4;

	// ステージの時間目安
	private static final int[] referenceTime = {
		1800, 2700, 3600,
		3600, 5400, 4500,
		3600, 3600, 4500,
		10800,
	};

	/**
	 * Like referenceTime above, one entry per stage indexed by currentStage, so both tables and
	 * the fog table in loadResource need ten entries. Each value is the score needed for rank S;
	 * setState lowers it by 500 for each rank below S.
	 */
	private static final int[] referenceScore = {
		4000, 4500, 4500,
		5000, 4000, 5000,
		5000, 4500, 4500,
		5000,
	};

	/**
	 * Created once in totalInit and kept across init calls; gameField.reset runs when a play
	 * starts.
	 */
	GameField gameField;

	GameObjectManager objectManager;

	/**
	 * Recreated on every init and registered with objectManager there.
	 */
	PlayerObject playerObject;

	/**
	 * stateCnt is zeroed by every setState call.
	 */
	int state;
	int stateCnt;
	/**
	 * Fade counter: wipeCntAdd is +1 while fading to black, -1 while fading back in and 0 when
	 * idle. draw2D covers the screen with black at alpha wipeCnt/wipeCntMax, so wipeCnt 15 of 30
	 * gives half-covered.
	 */
	int wipeCnt;
	int wipeCntAdd;
	int wipeCntMax;
	int wipeColor;

	int bgImageIndex;
	int shapeImageIndex;

	/**
	 * score grows through addScore and the clear bonuses; init, reset and Continue zero it.
	 */
	int score;
	/**
	 * Counts action ticks outside boss cut-ins and stops at 178200; the clear bonus and best-time
	 * record use it.
	 */
	int gameTime;
	/**
	 * Rank from RANK_S upward; draw2D uses it times 64 as the source column of the rank picture.
	 */
	int clearRank;
	int continueCnt;
	/**
	 * resultRate rises 0.05 per clear tick to 1 (20 ticks) and sets the result screen's alpha.
	 * resultEffect climbs 0.05 per tick and wraps from above 1 to below -1, so for example 1.05
	 * becomes -0.95, and draw2D maps its absolute value to a pulsing 0.5 to 1 brightness.
	 */
	float resultRate;
	float resultEffect;
	boolean resultNewScore;
	boolean resultNewTime;
	boolean resultNewRank;

	/**
	 * Set to 1 on game over and lowered 0.025 per tick, so the banner settles in 40 ticks; the
	 * Continue and Title buttons are not read until it reaches 0.
	 */
	float gameoverEffect;

	RectF screenRect;

	private OptionManager optionManager = new OptionManager();


	/**
	 * Handed to keyControl.setSelectButton in the game-over and pause states so each tap on a
	 * select button plays the OK sound.
	 */
	private KeyControl.KeyTapResponse keyTapRes = new KeyControl.KeyTapResponse() {
		public void tap(int key, boolean select) {
			soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);
		}
	};

	// デバッグ用変数
	private int fpsCount;

	/**
	 * No cap or sign check: a negative amount lowers the score.
	 */
	public void addScore(int add) {
		score += add;
	}

	/**
	 * Loaded from playerObject.getViewPos() at the start of each 3D draw, then given the shake
	 * offset before gluLookAt uses it.
	 */
	Vector3 viewPos = new Vector3();

	/**
	 * Must run before init, which calls objectManager.init and hands both objects to the static
	 * setters.
	 */
	@Override
	public void totalInit() {
		gameField = new GameField();
		objectManager = new GameObjectManager();
	}

	/**
	 * Clears every per-play field, then points the static references of GameField, GameObject and
	 * GameObjectManager at this scene, field and manager. The player is constructed only after
	 * that wiring is done. Because those references are static, another scene that calls init
	 * repoints them.
	 */
	@Override
	public void init() {
		state = STATE_INIT;
		stateCnt = 0;

		wipeCnt = 0;
		wipeCntAdd = 0;
		wipeCntMax = 0;
		wipeColor = 0;

		score = 0;
		gameTime = 0;
		clearRank = 0;
		continueCnt = 0;
		resultRate = 0;
		resultEffect = 0;
		resultNewScore = false;
		resultNewTime = false;
		resultNewRank = false;

		gameoverEffect = 0;

		screenRect = new RectF();
		screenRect.left = 0;
		screenRect.right = CommonHelper.getScrW();
		screenRect.top = 0;
		screenRect.bottom = CommonHelper.getScrH();

		// キーを設定
		keyControl.setDirPad(144, CommonHelper.getScrH()-144, 60, 96, IMAGE_BUTTON);

		// objectManager is initialised before the static setters hand it to the other classes.
		objectManager.init();

		GameField.setGameScene(this);
		GameField.setGameObjectManager(objectManager);
		GameObject.setGameScene(this);
		GameObject.setGameField(gameField);
		GameObject.setGameObjectManager(objectManager);
		GameObject.createShape();
		GameObjectManager.setGameField(gameField);
		EffectObject.createShapeList();

		// オプションを初期化
		optionManager.init();

		// The new player replaces the previous one in objectManager; loadResource and reset later
		// call its init.
		playerObject = new PlayerObject();
		objectManager.setPlayerObject(playerObject);
	}

	/**
	 * Reserves IMAGE_NUM texture slots and binds shared images, then images named after
	 * currentStage: stage 3 loads en3a to en3d, boss3, boss3b and boss3c. It then builds the field
	 * for the stage and difficulty, readies the player and sets the fog, so init must have created
	 * playerObject first.
	 */
	public void loadResource(Resources res,GL10 gl) {

		// テクスチャ格納領域を確保
		GlHelper.allocTexture(gl,IMAGE_NUM);

		// 画像をロード

		GlHelper.bindBitmapToTexture(gl,IMAGE_PORTAL,		CommonHelper.loadResImage("portal"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_CHECK1,		CommonHelper.loadResImage("check1"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_CHECK2,		CommonHelper.loadResImage("check2"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM0,		CommonHelper.loadResImage("item0"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM1,		CommonHelper.loadResImage("item1"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM2,		CommonHelper.loadResImage("item2"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM3,		CommonHelper.loadResImage("item3"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM4,		CommonHelper.loadResImage("item4"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM5,		CommonHelper.loadResImage("item5"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM6,		CommonHelper.loadResImage("item6"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM7,		CommonHelper.loadResImage("item7"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM8,		CommonHelper.loadResImage("item8"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM9,		CommonHelper.loadResImage("item9"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ITEM10,		CommonHelper.loadResImage("item10"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_HEAD,	CommonHelper.loadResImage("head"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_BODY,	CommonHelper.loadResImage("body_0"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN0,	CommonHelper.loadResImage("gun_0"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN1,	CommonHelper.loadResImage("gun_1"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN2,	CommonHelper.loadResImage("gun_2"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN3,	CommonHelper.loadResImage("gun_3"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN4,	CommonHelper.loadResImage("gun_4"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN4B,	CommonHelper.loadResImage("gun_4b"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_PLAYER_GUN5,	CommonHelper.loadResImage("gun_5"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_EN_SHOT0,		CommonHelper.loadResImage("en_bullet0"),	true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_EN_SHOT1,		CommonHelper.loadResImage("en_bullet1"),	true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_EN_SHOT2,		CommonHelper.loadResImage("en_bullet2"),	true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_GRENADE,		CommonHelper.loadResImage("grenade"),		true);

		GlHelper.bindBitmapToTexture(gl,IMAGE_HIT,			CommonHelper.loadResImage("ef"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_EXPLOAD,		CommonHelper.loadResImage("ef2"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_RING,			CommonHelper.loadResImage("ef3"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_FLASH,		CommonHelper.loadResImage("ef4"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_BLACK,		CommonHelper.loadResImage("ef5"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_SMOKE,		CommonHelper.loadResImage("ef6"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_SLASH,		CommonHelper.loadResImage("ef7"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_LASER,		CommonHelper.loadResImage("ef8"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_SHELL,		CommonHelper.loadResImage("shell"),			true);

		GlHelper.bindBitmapToTexture(gl,IMAGE_BUTTON,		CommonHelper.loadResImage("button"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_SYSTEM,		CommonHelper.loadResImage("system"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_RESULT,		CommonHelper.loadResImage("result"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_BOSSHP,		CommonHelper.loadResImage("bosshp"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_CUTIN,		CommonHelper.loadResImage("cut_bg"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_BOSSNAME,		CommonHelper.loadResImage("cut_0"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_GAMEOVER,		CommonHelper.loadResImage("gameover"),		true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_OPTION,		CommonHelper.loadResImage("option"),		true);

		GlHelper.bindBitmapToTexture(gl,IMAGE_VALUE,		CommonHelper.loadResImage("value"),			true);

		// ステージ別画像

		GlHelper.bindBitmapToTexture(gl,IMAGE_ENEMY1,			CommonHelper.loadResImage("en"+currentStage+"a"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ENEMY2,			CommonHelper.loadResImage("en"+currentStage+"b"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ENEMY3,			CommonHelper.loadResImage("en"+currentStage+"c"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_ENEMY4,			CommonHelper.loadResImage("en"+currentStage+"d"),			true);
		// The boss textures follow the same currentStage naming as the enemy textures above.
		GlHelper.bindBitmapToTexture(gl,IMAGE_BOSS,				CommonHelper.loadResImage("boss"+currentStage),				true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_BOSS1,			CommonHelper.loadResImage("boss"+currentStage+"b"),			true);
		GlHelper.bindBitmapToTexture(gl,IMAGE_BOSS2,			CommonHelper.loadResImage("boss"+currentStage+"c"),			true);

		keyControl.load();

		// ステージマップを生成
		gameField.create(gl,currentStage,difficulty);

		// プレイヤーを初期化
		playerObject.init();
		// reset repeats this same init-then-setDifficulty pair at the start of play.
		playerObject.setDifficulty(difficulty);

		bgImageIndex	 = IMAGE_BG0;
		shapeImageIndex  = 0;

		float[][] fog = {
			{ 0.6f, 0.5f, 0.0f, 0.0f }, {0.1f, 0.1f, 0.1f, 0.0f }, { 0.0f, 0.3f, 0.4f, 0.0f },
			{ 0.8f, 0.8f, 0.8f, 0.0f }, {0.8f, 0.8f, 0.8f, 0.0f }, { 0.0f, 0.0f, 0.0f, 0.0f },
			{ 0.5f, 0.3f, 0.2f, 0.0f }, {0.0f, 0.3f, 0.4f, 0.0f }, { 0.1f, 0.1f, 0.1f, 0.0f },
			{ 0.1f, 0.1f, 0.1f, 0.0f }
		};

		// フォグ初期化
		gl.glFogf(GL10.GL_FOG_MODE,   GL10.GL_LINEAR); // フォグモードの指定
		// fog[currentStage] picks one of the ten RGBA rows above, so currentStage must lie in 0 to
		// 9.
		gl.glFogfv(GL10.GL_FOG_COLOR,fog[currentStage],0); // フォグの色
		gl.glHint(GL10.GL_FOG_HINT,GL10.GL_DONT_CARE);
		// With GL_LINEAR the fog goes from none at 70 to full at 80, the same distance as the far
		// plane given to gluPerspective in draw, so geometry is fully fogged where it is clipped.
		gl.glFogf(GL10.GL_FOG_START,    70.0f);// フォグ開始位置の指定
		gl.glFogf(GL10.GL_FOG_END,      80.0f);//フォグ終了位置の設定

	}


	/**
	 * One game tick: the fade advances first, so a fade started by a state branch takes its first
	 * step on the next tick.
	 */
	public void run() {

		// Fading out moves wipeCnt toward wipeCntMax and fading in moves it toward 0; reaching
		// either end decides what happens next.
		if(wipeCntAdd!=0) {
			wipeCnt += wipeCntAdd;
			// A full fade-out ends game over and clear by changing scene; in any other state it
			// turns around into a fade-in.
			if(wipeCnt >= wipeCntMax) {
				if(state==STATE_GAMEOVER) {
					setNextScene(SCENE_TITLE);
				}
				else if(state==STATE_CLEAR) {
					// A single-stage run goes back to the title after each clear instead of moving
					// on.
					if(singleStage) {
						setNextScene(SCENE_TITLE);
					}
					else {
						if(currentStage==GameField.STAGE10){
							// 最終面クリア
							setNextScene(SCENE_STAFF);
						}
						else {
							// 次ステージに進む
							currentStage++;
							// currentStage is advanced before SCENE_GAME is requested again.
							setNextScene(SCENE_GAME);
						}
					}
				}
				else {
					// In other states the fade reverses, so a setWipe fade-out is followed by a
					// fade-in of the same length.
					wipeCntAdd = -1;
				}
			}
			else if(wipeCnt <= 0){
				// Reaching 0 stops the fade and leaves draw2D with no overlay.
				wipeCntAdd = 0;
			}
		}

		// 初期化
		if(state==STATE_INIT) {
			// STATE_INIT lasts a single tick: it resets the play, starts a 30-tick fade from full
			// black and moves straight to action.
			reset();

			wipeCntAdd = -1;
			wipeCnt		= 30;
			wipeCntMax = 30;
			wipeColor = 0xff000000;

			setState(STATE_ACTION);

			soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_START1, SoundManager.VOICE_START3));

		}
		else if(state==STATE_GAMEOVER) {
			// The banner animation runs even while a fade is in progress.
			gameoverEffect = Math.max(0.0f, gameoverEffect-0.025f);

			// Buttons are read only when no fade is running and the banner has settled, so once
			// Title starts its fade the buttons cannot fire again.
			if(wipeCntAdd==0) {
				if(gameoverEffect==0.0f){

					if(keyControl.isSelectButton(KeyControl.TAP_BUTTON_CONTINUE)) {
						// Continue keeps the stage as it is, revives the player and zeroes only
						// the score; setState then rebuilds the action keys and restarts the
						// music.
						playerObject.revive();
						continueCnt = Math.min(9,continueCnt+1);
						score = 0;
						soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_CONTINUE1, SoundManager.VOICE_CONTINUE2));
						setState(STATE_ACTION);
					}
					else if(keyControl.isSelectButton(KeyControl.TAP_BUTTON_TO_TITLE)) {
						// A 60-tick fade to black; when wipeCnt reaches 60 the fade handling above
						// sends the game to the title.
						wipeCntAdd = 1;
						wipeCnt		= 0;
						wipeCntMax = 60;
						wipeColor = 0xff000000;
						soundManager.playSound(SoundManager.TRACK_VOICE, CommonHelper.getRandom(SoundManager.VOICE_GAMEOVER1, SoundManager.VOICE_GAMEOVER2));
					}
				}
			}
		}
		else if(state==STATE_ACTION) {
			// アクション中
			if(!gameField.isBossCutin()){
				// Time and objects freeze during a boss cut-in, while the field still runs below.
				gameTime = Math.min(178200,gameTime+1);
				objectManager.run();
			}

			// The field's view data is refreshed every action tick, including during cut-ins,
			// before gameField.run.
			gameField.checkViewData(playerObject.getPos(),playerObject.getDirection());
			gameField.run();

			// Clear is checked before death, so a tick where both happen counts as a clear; pause
			// is only taken when neither did.
			if(gameField.isEnd()) {
				// クリア
				setState(STATE_CLEAR);
			}
			else if(playerObject.isDead()){
				// ゲームオーバー
				setState(STATE_GAMEOVER);
			}
			else if(keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_PAUSE)){
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);
				setState(STATE_PAUSE);
			}

		}
		else if(state==STATE_PAUSE) {
			// ポーズ状態
			if(optionManager.isRun()){
				// When the options screen closes this tick, the select index is set to -1 so the
				// next tick reads no button as chosen.
				optionManager.run();
				if(!optionManager.isRun()){
					keyControl.setSelectButtonIndex(-1);
				}
			}
			else {
				// Resuming goes through setState, which restarts the music stopped on pause; Title
				// changes scene at once with no fade.
				if(keyControl.isSelectButton(KeyControl.TAP_BUTTON_START)){
					// ゲームへ戻る
					setState(STATE_ACTION);
				}
				else if(keyControl.isSelectButton(KeyControl.TAP_BUTTON_OPTION)) {
					// オプション
					optionManager.start(IMAGE_OPTION);
				}
				else if(keyControl.isSelectButton(KeyControl.TAP_BUTTON_TITLE)) {
					// タイトルへ戻る
					setNextScene(SCENE_TITLE);
				}
			}
		}
		else if(state==STATE_CLEAR) {
			// リザルト表示状態
			resultRate = Math.min(1.0f, resultRate+0.05f);
			resultEffect += 0.05f;
			if(resultEffect>1.0f){
				resultEffect -= 2.0f;
			}

			// The first touch skips the fade-in; a later touch starts the exit, and the wipeCntAdd
			// check makes the save happen only once.
			if(keyControl.isTouch()){
				if(resultRate<1.0f){
					resultRate = 1.0f;
				}
				else {
					if(wipeCntAdd == 0) {

						wipeCntAdd = 1;
						wipeCnt		= 0;
						wipeCntMax = 60;
						wipeColor = 0xff000000;
						soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);

						// Continue data is set only outside single-stage mode; after the final
						// stage it points back to stage 0 on easy. The save runs in both modes,
						// which keeps the best records just updated in setState.
						if(!singleStage){
							if(currentStage!=GameField.STAGE10){
								// 次のセーブデータを設定(継続できる)
								continueStage		= currentStage+1;
								continueDifficulty	= difficulty;
								continueScore		= 0;
								continueTime		= 0;
							}
							else {
								// 次のセーブデータを設定(最終面なので始めから)
								continueStage		= 0;
								continueDifficulty  = DIFFICULTY_EASY;
								continueScore		= 0;
								continueTime		= 0;
							}
						}

						saveSaveData();
					}
				}
			}
		}

	}

	/**
	 * Clears colour and depth, draws the 3D world in every state except STATE_INIT, then switches
	 * to a screen-space projection for draw2D.
	 */
	public void draw(GL10 gl) {

		// 背景を初期化
		gl.glClearColor( 0.0f,0.0f,0.0f, 1.0f);
		gl.glClearDepthf(1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// 3D描画
		if(state==STATE_ACTION || state==STATE_GAMEOVER || state==STATE_CLEAR || state==STATE_PAUSE) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// 60-degree vertical field of view, screen aspect ratio, near 0.1 and far 80; the far
			// value matches the fog end set in loadResource.
			GLU.gluPerspective(gl,
					60.0f,
					(float) CommonHelper.getScrW()/(float)CommonHelper.getScrH(),
					0.1f,
					80.0f);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			viewPos.copy(playerObject.getViewPos());
			Vector3 viewDir   = playerObject.getDirection();

			// 画面効果(シェイク)
			if(playerObject.isShake()){
				// Each axis gets 0.2*r-0.1, so a random r from 0 to 1 moves the eye by -0.1 to 0.1
				// on every shaken frame.
				viewPos.add(
					  CommonHelper.getRandomFloat()*0.2f-0.1f,
					  CommonHelper.getRandomFloat()*0.2f-0.1f,
					  CommonHelper.getRandomFloat()*0.2f-0.1f);
			}

			// The eye looks one direction vector ahead of itself, with +Y as up.
			GLU.gluLookAt(gl,
					  viewPos.x, viewPos.y, viewPos.z,
					  viewPos.x+viewDir.x, viewPos.y+viewDir.y, viewPos.z+viewDir.z,
		   			  0.0f, 1.0f, 0.0f);

			// Billboard rotation and the field's view position are set before the field and
			// objects draw, since they are used during those draws.
			GameObject.setBillBordRote(playerObject.getYaw(),playerObject.getPitch());

			gameField.setViewPos(viewPos);

			// 3D描画の準備
			gl.glAlphaFunc(GL10.GL_GEQUAL, 0.01f);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);
			gl.glEnable(GL10.GL_FOG);

			gameField.draw(gl);
			objectManager.draw(gl);
		}

		// 2D描画
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top 0 and bottom at screen height make y grow downward, so the 2D calls use screen pixel
		// coordinates.
		gl.glOrthof(0f,
					CommonHelper.getScrW(),
					CommonHelper.getScrH(),
					0f,
					-100.0f,
					100.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// With depth testing and depth writes off, 2D elements simply stack in call order.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glAlphaFunc(GL10.GL_GEQUAL, 0.0001f);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_ALPHA_TEST);

		// MODULATE multiplies texels by the current glColor4f, which is how draw2D fades and tints
		// images such as the result rows at alpha resultRate.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		draw2D(gl);

	}

	/**
	 * Draws the state's overlay, then the touch keys, then the fade last so it covers everything.
	 */
	public void draw2D(GL10 gl) {

		if(state==STATE_GAMEOVER) {
			gl.glColor4f(0, 0, 0, 0.5f);
			GlHelper.fillRect(gl, 0,0,CommonHelper.getScrW(),CommonHelper.getScrH());

			int px = CommonHelper.getScrW() /2;
			int py = CommonHelper.getScrH() /2-96;
			// The banner starts 1.5 times its normal size, 768 by 192 at effect 1, and shrinks
			// back to 512 by 128 while its alpha rises from 0 to 1; subtracting half the extra
			// size keeps it centred on px and py.
			int exw = (int)(256*gameoverEffect);
			int exh = (int)( 64*gameoverEffect);

			gl.glColor4f(1,1,1,1-gameoverEffect);
			GlHelper.drawImage(gl, IMAGE_GAMEOVER,
						px-256-exw/2,
						py-64-exh/2,
						0,0,512+exw,128+exh,256,64);
		}
		else if(state==STATE_ACTION) {
			// The player's HUD and score are hidden during a boss cut-in, but the field's
			// interface still draws.
			if(!gameField.isBossCutin()){

				playerObject.drawInterface(gl);

				gl.glColor4f(1,1,1,1);
				int px=CommonHelper.getScrW()/2;
				int py=16;
				GlHelper.drawImage(gl, IMAGE_SYSTEM, px-48, py, 0, 224, 96, 32);
				py+=32;
				GlHelper.drawValue(gl, IMAGE_VALUE, score,-1, px, py, 16, 32, GlHelper.ANC_HCENTER | GlHelper.ANC_TOP);

			}
			gameField.drawInterface(gl);
		}
		else if(state==STATE_PAUSE) {
			gl.glColor4f(0, 0, 0, 0.5f);
			GlHelper.fillRect(gl, 0,0,CommonHelper.getScrW(),CommonHelper.getScrH());

			if(!optionManager.isRun()){

				gl.glColor4f(1,1,1,1);
				GlHelper.drawImage(gl, IMAGE_SYSTEM,
									CommonHelper.getScrW()/2-64,96,
									128,0,128,32);
			}
			else {
				optionManager.draw(gl);
			}
		}
		else if(state==STATE_CLEAR) {

			// abs(resultEffect) from 0 to 1 gives a brightness from 0.5 to 1 for the new-record
			// badges.
			float shakeRate  = Math.abs(resultEffect)*0.5f+0.5f;

			gl.glColor4f(0, 0, 0, resultRate*0.5f);
			GlHelper.fillRect(gl, 0,0,CommonHelper.getScrW(),CommonHelper.getScrH());

			gl.glColor4f(1,1,1,resultRate);
			int px = CommonHelper.getScrW() /2;
			// Result rows sit at centre-220 (title), +160 (score), +64 (time) and +128 (rank);
			// each new-record badge is placed at px+192, 36 pixels below its row.
			int py = CommonHelper.getScrH() /2-220;
			GlHelper.drawImage(gl, IMAGE_RESULT, px-256, py,
								0,0,512,128,256,64);

			gl.glColor4f(1,1,1,resultRate);
			py += 160;
			GlHelper.drawImage(gl,IMAGE_RESULT, px-256, py,
								0,128,256,64,128,32);
			GlHelper.drawValue(gl,IMAGE_VALUE,score,-1,px+256,py,32,64,
									GlHelper.ANC_TOP | GlHelper.ANC_RIGHT);

			if(resultNewScore) {
				gl.glColor4f(shakeRate,shakeRate,shakeRate,resultRate);
				GlHelper.drawImage(gl,IMAGE_RESULT, px+192,py+36,
								0,224,128,32,128,32);
			}

			gl.glColor4f(1,1,1,resultRate);
			py += 64;
			GlHelper.drawImage(gl,IMAGE_RESULT, px-256, py,
								0,160,256,64,128,32);
			GlHelper.drawTime(gl,IMAGE_VALUE,gameTime,px+256,py,32,64,
								GlHelper.ANC_TOP | GlHelper.ANC_RIGHT);

			if(resultNewTime) {
				gl.glColor4f(shakeRate, shakeRate, shakeRate, resultRate);
				GlHelper.drawImage(gl, IMAGE_RESULT, px + 192, py + 36,
						0, 224, 128, 32, 128, 32);
			}

			gl.glColor4f(1,1,1,resultRate);
			py += 128;
			GlHelper.drawImage(gl,IMAGE_RESULT, px-256, py,
								0,192,256,64,128,32);
			// The rank picture's source column is clearRank*64, so rank 2 reads from x=128.
			GlHelper.drawImage(gl,IMAGE_RESULT, px+128, py-64,
								clearRank*64,64,128,128,64,64);

			if(resultNewRank) {
				gl.glColor4f(shakeRate,shakeRate,shakeRate,resultRate);
				GlHelper.drawImage(gl, IMAGE_RESULT, px + 192, py + 36,
						0, 224, 128, 32, 128, 32);
			}

		}

		// ボスカットイン中とオプション中はタッチキーを表示しない
		boolean keyWink=true;
		// keyControl.draw gets false only during action and true in every other state.
		if(state==STATE_ACTION){
			keyWink = false;
		}
		// Keys are hidden while a boss cut-in plays during action and while the options screen is
		// open.
		if((state!=STATE_ACTION || !gameField.isBossCutin()) && !optionManager.isRun()){
			keyControl.draw(gl,keyWink);
		}

		// フェード
		if(wipeCnt>0){
			// The wipeCnt>0 check also prevents dividing by a wipeCntMax of 0 before any fade has
			// been set.
			gl.glColor4f(0, 0, 0, (float) wipeCnt / (float) wipeCntMax);

			GlHelper.fillRect(gl, 0,0,CommonHelper.getScrW(),CommonHelper.getScrH());
		}
	}

	@Override
	public void delete() {

	}

	/**
	 * Resets stateCnt, then sets up each state's keys, music and results; entering action again
	 * after a pause or Continue rebuilds the full action layout.
	 */
	public void setState(int state) {
		this.state = state;
		this.stateCnt = 0;

		// ステート別の処理
		if(this.state==STATE_GAMEOVER) {
			// Starts the banner animation at full size and clears the action keys so only Continue
			// and Title can be tapped.
			gameoverEffect = 1.0f;
			soundManager.stopSound(SoundManager.TRACK_BGM);

			keyControl.allKeyDisable();

			// 選択キーを設定
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_CONTINUE, IMAGE_BUTTON, CommonHelper.getScrW()/2 - 192, CommonHelper.getScrH()/2 -  48,
					128,128, 128, 64,64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_TO_TITLE, IMAGE_BUTTON, CommonHelper.getScrW()/2 + 64, CommonHelper.getScrH()/2 -  48,
					128,128, 192, 64,64,64);
			keyControl.setSelectButton(keyTapRes);

		}
		else if(this.state==STATE_ACTION) {

			// The final stage always plays BGM5, even in a boss battle; other stages choose
			// between boss and normal music, looped.
			if(gameField.getStageIndex()==GameField.STAGE10){
				soundManager.playSound(SoundManager.TRACK_BGM, SoundManager.BGM5, true);
			}
			else if(gameField.isBossBattle()){
				soundManager.playSound(SoundManager.TRACK_BGM, SoundManager.BGM2, true);
			}
			else {
				soundManager.playSound(SoundManager.TRACK_BGM, SoundManager.BGM1, true);
			}

			keyControl.allKeyDisable();
			keyControl.setDirPadEnable(true);
			keyControl.setSlidePadEnable(true);

			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_SHOT, IMAGE_BUTTON, CommonHelper.getScrW()-144, CommonHelper.getScrH()-192,
					96,96,   0,128, 64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_JUMP, IMAGE_BUTTON, CommonHelper.getScrW()-96, CommonHelper.getScrH()-96,
					96,96,   0,192, 64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_GRENADE, IMAGE_BUTTON, CommonHelper.getScrW()-96, 144,
					96,96,   64,128, 64,64);
			// CHANGE and MAGIC are given -1 where the other buttons pass IMAGE_BUTTON.
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_CHANGE, -1, CommonHelper.getScrW()-192, 16,
					192,96,   64,192, 64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_MAGIC, -1, 64, 32, 96,96,   128,128,  64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_PAUSE, IMAGE_BUTTON, CommonHelper.getScrW()/2+96, 16, 64,64,  192,0, 64,64);

		}
		else if(this.state==STATE_PAUSE) {
			soundManager.stopSound(SoundManager.TRACK_BGM);
			keyControl.allKeyDisable();

			// 選択キーを設定
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_START, IMAGE_BUTTON, CommonHelper.getScrW()/2 - 224, CommonHelper.getScrH()/2 -  48,
					128,128, 128, 64,64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_OPTION, IMAGE_BUTTON, CommonHelper.getScrW()/2 -  64, CommonHelper.getScrH()/2 -  48,
					128,128, 128,128,64,64);
			keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_TITLE, IMAGE_BUTTON, CommonHelper.getScrW()/2 + 96, CommonHelper.getScrH()/2 -  48,
					128,128, 192, 64,64,64);
			keyControl.setSelectButton(keyTapRes);
		}
		else if(this.state==STATE_CLEAR) {
			soundManager.playSound(SoundManager.TRACK_BGM, SoundManager.BGM4,false);
			keyControl.allKeyDisable();

			// The time bonus measures overtime from the stage's reference time, clamped to
			// 0..3600, and scales what remains to 0..2000. Example: reference 1800, normal
			// difficulty, gameTime 2700 gives overtime 900, 2700 left and 2000*2700/3600 = 1500;
			// 3600 or more over gives 0.
			int scoreTime = 60*60;

			// ステージの目安時間
			int stageBonus = referenceTime[currentStage];
			if(difficulty==DIFFICULTY_HARD){
				stageBonus += 60*30;	// 難易度2は目安時間を延ばす
			}

			// タイムボーナスとライフボーナス
			int timeScore	 = scoreTime-Math.max(0,Math.min(gameTime-stageBonus,scoreTime));
			timeScore = (1000*2)*timeScore / scoreTime;
			// Life bonus is 1000 times the remaining HP fraction in integer maths, so hp 30 of 40
			// gives 750; getHpMax must be non-zero or this division throws.
			int lifeScore    = (1000)*playerObject.getHp() / playerObject.getHpMax();

			score += (timeScore + lifeScore);

			// ランク判定
			int rankScore = referenceScore[currentStage];
			clearRank = RANK_S;
			// Rank S is the best. Each threshold missed lowers the bar by 500 and adds one rank,
			// up to C. Example: reference 4000 and score 3200 miss 4000 and 3500, then meet 3000,
			// giving rank B.
			while(clearRank<RANK_C){
				if(score<rankScore){
					rankScore -= 500;
					clearRank++;
				}
				else {
					break;
				}
			}

			//クリア音声
			int[] voice = {
				SoundManager.VOICE_RANK4,
				SoundManager.VOICE_RANK3,
				SoundManager.VOICE_RANK2,
				SoundManager.VOICE_RANK1,
			};
			// The cap at RANK_C in the loop above keeps clearRank inside this four-entry table.
			soundManager.playSound(SoundManager.TRACK_VOICE, voice[clearRank]);

			// ステージベストデータを更新
			bestScore[difficulty][currentStage] = Math.max(bestScore[difficulty][currentStage],  score);
			// Lower is better for time and for rank, since RANK_S is the start and each missed
			// threshold increases it.
			bestTime [difficulty][currentStage] = Math.min(bestTime [difficulty][currentStage],  gameTime);
			bestRank [difficulty][currentStage] = Math.min(bestRank [difficulty][currentStage],  clearRank);

			// リザルトステータス初期化
			resultEffect = 0;

			// ベストが更新されば出す
			resultNewScore = bestScore[difficulty][currentStage]==score;
			resultNewTime  = bestTime [difficulty][currentStage]==gameTime;
			resultNewRank  = bestRank [difficulty][currentStage]==clearRank;

		}

	}

	/**
	 * Starts a fade to black from 0 that reaches full cover after cnt ticks; run then turns it
	 * into a fade-in, or changes scene in game over and clear.
	 */
	public void setWipe(int cnt,int color,int add) {
		this.wipeCnt   = 0;
		this.wipeCntAdd = 1;
		this.wipeCntMax = cnt;
		this.wipeColor = color;
	}

	/**
	 * Called on the first run tick; zeroes continueCnt, unlike the Continue path, which increments
	 * it.
	 */
	public void reset() {
		gameField.reset();

		objectManager.delete();

		playerObject.init();
		playerObject.setDifficulty(difficulty);

		score = 0;
		gameTime = 0;
		continueCnt = 0;
	}

	/**
	 * Frame rate from the gap since the previous call, in fixed point with 4 decimal digits: a 16
	 * ms gap gives 625000, printed as "FPS 62.5000", and 17 ms gives "FPS 58.8235". The fraction
	 * is not zero-padded, so 60.0500 fps prints as "60.500". Subtracting two int-truncated
	 * timestamps still gives the true gap while it is under about 24 days. The first call compares
	 * against 0, and a gap of 0 or less shows 0.
	 */
	public void drawFPS(Canvas canvas,Paint paint,int fontSize) {

		final int ACCURACY = 10000;

		int ntime = (int) System.currentTimeMillis();
		int gapTime   = ntime - fpsCount;

		int fps  = 0;
		if (gapTime > 0) {
			fps  = (1000 * ACCURACY) / gapTime;
		}
		fpsCount = ntime;

		paint.setTextSize( fontSize );
		paint.setColor( 0xffff0000 );
		canvas.drawText( "FPS " + (fps/ACCURACY) + "." + (fps%ACCURACY), 10, fontSize+2, paint );
	}

}
