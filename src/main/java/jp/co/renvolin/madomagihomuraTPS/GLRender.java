/*
 * Holds the game's input, sound and scene objects and is driven from two threads: the activity
 * loop calls run for logic and scene switching, and the GL thread calls onDrawFrame for loading
 * and drawing. A scene switch requested through SceneBase.setNextScene is applied by run, which
 * deletes the old scene, inits the new one and sets loadSceneFlag. The next onDrawFrame then
 * clears all textures, loads the new scene's resources and clears the flag, and only after that
 * does run call the scene's own run again. Both paths do nothing until onSurfaceChanged marks the
 * surface ready.
 */
package jp.co.renvolin.madomagihomuraTPS;

import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.gamescene.GameField;
import jp.co.renvolin.madomagihomuraTPS.gamescene.GameScene;
import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.graphics.Vector3;
import jp.co.renvolin.madomagihomuraTPS.scene.OptionManager;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.scene.StaffScene;
import jp.co.renvolin.madomagihomuraTPS.scene.TitleScene;
import jp.co.renvolin.madomagihomuraTPS.scene.TutorialScene;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

/** ゲーム本体OpenGLレンダ
 * 
 * 現在のゲームシーンに応じた処理を行う
*/
public class GLRender implements GLSurfaceView.Renderer
{
	private KeyControl keyControl;	/*< キーコントロール */
	private SoundManager soundManager;	/*< サウンドマネージャ */
	private SceneBase currentScene;	/*< 現在のシーンインスタンス */
	private SceneBase []sceneList;	/*< シーン情報リスト */
	/**
	 * While set, run does not advance the scene and onDrawFrame loads resources instead of
	 * drawing.
	 */
	private boolean loadSceneFlag;	/*< リソース読み込み要求フラグ */
	/**
	 * Stays false until the first onSurfaceChanged and gates both run and onDrawFrame.
	 */
	private boolean screenCreateFlag;	/*< サーフェイス生成済みフラグ */

	/** コンストラクタ
	 * キーコントロールとサウンドマネージャの初期化
	*/
	public GLRender()
	{

		keyControl = null;
		soundManager = null;
		currentScene = null;
		sceneList = null;

		// Input and sound are created and registered in BasicInfo before any scene object is
		// built.
		keyControl = new KeyControl();
		keyControl.init();
		
		soundManager = new SoundManager();
		soundManager.init();

		CommonHelper.init();
		BasicInfo.basicInfoInit();
		BasicInfo.setKeyControl(keyControl);
		BasicInfo.setSoundManager(soundManager);

		Vector3.initTempVector();
		GameField.initTempVector();
		GlHelper.init();
		GlHelper.createBuffer();
		SceneBase.sceneInit();

		//シーン生成
		sceneList = new SceneBase[SceneBase.SCENE_MAX];
		// The array index is the scene number passed to SceneBase.setNextScene.
		sceneList[SceneBase.SCENE_TITLE] = new TitleScene();
		sceneList[SceneBase.SCENE_GAME] = new GameScene();
		sceneList[SceneBase.SCENE_TUTORIAL] = new TutorialScene();
		sceneList[SceneBase.SCENE_STAFF] = new StaffScene();

		//全体初期化 (一番最初に1回だけ呼ばれる)
		for (int i = 0; i < sceneList.length; i++) {
			// Slots in the SCENE_MAX-sized array that were not filled above are skipped.
			if (sceneList[i] != null) {
				sceneList[i].totalInit();
			}
		}

		loadSceneFlag = false;
		screenCreateFlag = false;

		OptionManager.loadOption();
		OptionManager.soundReflect();
		// setNextScene below only records a request; the title scene is actually entered by the
		// first run after the surface exists.
		SceneBase.loadSaveData();
		//タイトルシーンへ
		SceneBase.setNextScene(SceneBase.SCENE_TITLE);
	}

	/** ゲームループ
	 * ・シーン遷移
	 * ・シーン更新
	*/
	public synchronized void run()
	{
		// Returns before keyControl.run, so no input is processed before the surface exists.
		if (screenCreateFlag == false) {
			return;
		}
		
		keyControl.run();
		
		// SCENE_NONE means no switch is pending. Any other value must be an index into sceneList.
		if (SceneBase.getNextScene() != SceneBase.SCENE_NONE) {
			CommonHelper.log("SceneChange " + SceneBase.getNextScene());
			
			//シーン遷移
			if (currentScene != null) {
				// The old scene is deleted before the new one's init. Scene objects are reused
				// from sceneList, so a scene gets init again each time it is entered.
				currentScene.delete();
				currentScene = null;
			}

			currentScene = sceneList[SceneBase.getNextScene()];
			currentScene.init();

			SceneBase.setNextScene(SceneBase.SCENE_NONE);			
			// Example: a request for SCENE_GAME is switched in on one tick, the next draw loads
			// its resources, and only the tick after that calls GameScene.run.
			loadSceneFlag = true;
			CommonHelper.log( "SceneChange success" );
		}else if( currentScene != null && !loadSceneFlag )
		{
			//シーン進行
			currentScene.run();
		}
		
		
	}

	/** Canvas描画時処理
	 * ないけどね。
	*/
	public void draw(final Canvas canvas)
	{

	}

	/** サスペンド時の処理
	 * 
	*/
	public void suspend()
	{
		if (soundManager != null) {
			soundManager.suspend();
		}
	}

	/** リジューム時の処理
	*/
	public void resume()
	{
		if (soundManager != null) {
			soundManager.resume();
		}
	}

	/** 破棄処理
	 * 
	*/
	public void delete()
	{
		if (soundManager != null) {
			soundManager.delete();
		}

		if (currentScene != null) {
			currentScene.delete();
		}
	}

	/** キーイベント処理
	 * @param[in] event
	 * キーのアップ・ダウンに応じた処理をユーザイベントへ通知
	*/
	public void keyEvent(final KeyEvent event)
	{
		// Actions other than down and up are ignored.
		if (keyControl != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				keyControl.setKeyDown(event.getKeyCode());
			}else if (event.getAction() == KeyEvent.ACTION_UP) {
				keyControl.setKeyUp(event.getKeyCode());
			}
		}
	}

	/** タッチイベント処理
	 * @param[in] event
	 * タッチされた座標・面積等に応じる処理をユーザイベントへ通知
	*/
	public void touchEvent(final MotionEvent event)
	{		
		if (keyControl != null) {
			// Called on the UI thread; KeyControl receives the raw event.
			keyControl.setMotonEvent(event);
		}
	}

	/** 
	 * 描画処理 
	 * シーン遷移直後はリソース読み込み
	*/
	@Override
	public synchronized void onDrawFrame(GL10 gl)
	{

		try{
			if( screenCreateFlag == false )
			{
				return;
			}

			// Loading runs on the GL thread because it needs gl. Deleting all textures first
			// leaves only the new scene's textures loaded, and nothing is drawn on the loading
			// frame.
			if (loadSceneFlag) {
				
				if (currentScene != null) {
					CommonHelper.log("loadResource ");
					
					//テクスチャ削除
					GlHelper.deleteAllTexture(gl);
					
					currentScene.loadResource(CommonHelper.getContext().getResources(), gl);
					
					CommonHelper.log("loadResource success");
				}
				
				loadSceneFlag = false;
			}else if (currentScene != null) {
				currentScene.draw(gl);
			}		

		}catch(Exception ex)
		{
			// An error skips the rest of that frame; the next frame tries again.
			Log.e( "draw ", ex.toString() );
		}
		Thread.yield();
	}

	/*
	 * サーフェイス変更時の処理
	 * 画面サイズの設定とビューポートの設定
	*/
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The size is stored first and the viewport is then read back from CommonHelper. If
		// getScrH returns the height just set, the y offset is 0.
		CommonHelper.setScrW( width );
		CommonHelper.setScrH( height );
		
		gl.glViewport( 0, height-CommonHelper.getScrH(), CommonHelper.getScrW(), CommonHelper.getScrH() );
		
		// Also set again on later surface changes; from this point run and onDrawFrame do their
		// work.
		screenCreateFlag = true;
	}

	/**
	 * サーフェイス生成時の処理
	*/
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		
	}


}
