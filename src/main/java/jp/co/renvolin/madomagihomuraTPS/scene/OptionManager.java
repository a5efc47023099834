/*
 * Runs the options screen as a small state machine over a table of touch buttons. start stores the
 * button texture and enters the main menu. Each setState call empties the button table and
 * rebuilds it for the new screen. run hit-tests one touch per frame against that table, then
 * either switches screen or writes a value into the shared optionParam array. Leaving the main
 * menu passes through STATE_SAVE, so the next run call writes the settings file and moves to
 * STATE_EXIT, where isRun is false and run and draw return at once.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

//==========================================================
/**
 * オプション表示を扱う
 */
public class OptionManager extends BasicInfo{

	//◆各ボタンに対応する画像
	private static final int BUTTON_BACK		=	0;
	/**
	 * Image numbers index rows of buttonSrc. Each row is {x, y, width, height} of that button's
	 * region in the texture given to start.
	 */
	private static final int BUTTON_SOUND		=	1;
	private static final int BUTTON_CONTROL		=	2;
	private static final int BUTTON_SOUNDONOFF	=	3;
	private static final int BUTTON_BGM			=	4;
	private static final int BUTTON_SE			=	5;
	private static final int BUTTON_VOICE		=	6;
	private static final int BUTTON_SENSITIVE	=	7;
	private static final int BUTTON_YINVERT		=	8;
	private static final int BUTTON_AIMASSIST	=	9;
	private static final int BUTTON_ON			=	10;
	private static final int BUTTON_OFF			=	11;
	private static final int BUTTON_0			=	12;
	private static final int BUTTON_1			=	13;
	private static final int BUTTON_2			=	14;
	private static final int BUTTON_3			=	15;
	private static final int BUTTON_4			=	16;
	private static final int BUTTON_5			=	17;
	private static final int BUTTON_NONE		=	18;
	private static final int BUTTON_LOW			=	19;
	private static final int BUTTON_MIDDLE		=	20;
	private static final int BUTTON_HIGH		=	21;
	/**
	 * BUTTON_MAX is not an image number but the size of the per-screen button arrays. The sound
	 * screen adds the most, 19: one label plus on and off, three rows of a label plus four levels,
	 * and the back button.
	 */
	private static final int BUTTON_MAX			=	20;
	
	//◆状態
	private static final int STATE_MAIN			=	0;
	/**
	 * Only MAIN, SOUND and CONTROL have a layout in setState. SAVE and EXIT leave the button table
	 * empty, and SAVE lasts only until the next run call.
	 */
	private static final int STATE_SOUND		=	1;
	private static final int STATE_CONTROL		=	2;
	private static final int STATE_SAVE			=	3;
	private static final int STATE_EXIT			=	4;
	
	//◆コマンド
	private static final int COMMAND_NONE		=	0;
	/**
	 * COMMAND_NONE buttons are labels that are drawn but do nothing. COMMAND_STATE buttons pass
	 * their param to setState. COMMAND_SET buttons store their param in optionParam at their item
	 * index.
	 */
	private static final int COMMAND_STATE		=	1;
	private static final int COMMAND_SET		=	2;
	
	//◆内容
	private static int[][] buttonSrc			= { 
		{ 128, 64, 64, 64 },	//　戻る
		{ 0, 32, 128, 32 },		//　音量
		{ 0, 64, 128, 32 },		//　操作
		{ 0, 96, 128, 32 },		//　サウンドオン/オフ
		{ 0, 128, 128, 32 },	//　ＢＧＭ
		{ 0, 160, 128, 32 },	//　ＳＥ
		{ 0, 192, 128, 32 },	//　音声
		{ 0, 224, 128, 32 },	//　感度
		{ 128, 0, 128, 32 },	//　Ｙ軸反転
		{ 128, 32, 128, 32 },	//　エイムアシスト
		{ 128, 160, 32, 32 },	//　ｏｎ
		{ 160, 160, 32, 32 },	//　ｏｆｆ
		{ 192, 160, 32, 32 },	//　０
		{ 224, 160, 32, 32 },	//　１
		{ 128, 192, 32, 32 },	//　２
		{ 160, 192, 32, 32 },	//　３
		{ 192, 192, 32, 32 },	//　４
		{ 224, 192, 32, 32 },	//　５
		{ 128, 224, 32, 32 },	//　なし
		{ 160, 224, 32, 32 },	//　低
		{ 192, 224, 32, 32 },	//　中
		{ 224, 224, 32, 32 }	//　高
	};
		
	//◆データ
	private int[] buttonPosX	=	new int[BUTTON_MAX];
	/**
	 * Parallel arrays indexed 0 to buttonNum-1 and written only by addButton. Position and size
	 * are in screen pixels, and buttonImage selects the source rectangle in buttonSrc.
	 */
	private int[] buttonPosY	=	new int[BUTTON_MAX];
	private int[] buttonPosW	=	new int[BUTTON_MAX];
	private int[] buttonPosH	=	new int[BUTTON_MAX];
	private int[] buttonImage	=	new int[BUTTON_MAX];
	private int[] buttonCommand		=	new int[BUTTON_MAX];
	private int[] buttonItem		=	new int[BUTTON_MAX];
	private int[] buttonParam	=	new int[BUTTON_MAX];
	private int buttonNum;
	/**
	 * Texture handle from start, shared by every button.
	 */
	private int image;
	private int state;
	
	
	//◆設定ファイル情報
	private static final String optionFileName	=	"option.sav";
	
	//------------------------------------------------------------------------
	//【初期化】
	//------------------------------------------------------------------------
	/**
	 * 初期化を行う
	 */
	public void init(){
		// Starting in STATE_EXIT keeps isRun false, so run and draw do nothing until start is
		// called.
		state	=	STATE_EXIT;
	}
	
	//------------------------------------------------------------------------
	//【スタート】
	//------------------------------------------------------------------------
	/**
	 * 操作開始を行う
	 * @param btnImg ボタンに使用する画像
	 */
	public void start( int btnImg ){
		image	=	btnImg;
		// setState also builds the main menu buttons, so the table is filled only from this point
		// on.
		setState( STATE_MAIN );
	}
	
	//========================================================================
	//【操作】
	//========================================================================
	
	//------------------------------------------------------------------------
	//【動作】
	//------------------------------------------------------------------------
	/**
	 * フレーム動作を行う
	 */
	public void run(){
		if( isRun() == false ){
			return;
		}
		if( state == STATE_EXIT ){
			return;
		}
		// The save runs one frame after the back button is pressed, because that press only sets
		// STATE_SAVE. setState(STATE_EXIT) then empties the table.
		if( state == STATE_SAVE ){
			saveOption();
			setState( STATE_EXIT );
			return;
		}
		
		if( keyControl.isTouch() == false ){
			return;
		}
		int	x	=	keyControl.getTouchX();
		int	y	=	keyControl.getTouchY();
		// Buttons are tested in the order they were added, and the edges are inclusive: a 256-wide
		// button at x=100 accepts x from 100 to 356. A touch on a label also ends the search
		// without any effect.
		for( int i=0; i<buttonNum; i++ ){
			if( buttonPosX[i] <= x && buttonPosX[i]+buttonPosW[i] >= x &&
				buttonPosY[i] <= y && buttonPosY[i]+buttonPosH[i] >= y	){
				if( buttonCommand[i] == COMMAND_STATE ){
					setState( buttonParam[i] );
					soundManager.playSound( SoundManager.TRACK_SE, SoundManager.SE_OK );
				}else if( buttonCommand[i] == COMMAND_SET ){
					// buttonItem picks the optionParam slot and buttonParam is the value stored in
					// it. Sound items are pushed to the mixer at once through soundReflect.
					// Control items are only kept in memory until saveOption.
					optionParam[ buttonItem[i] ]	=	(byte)buttonParam[i];
					if( state == STATE_SOUND ){
						soundReflect();
					}
					soundManager.playSound( SoundManager.TRACK_SE, SoundManager.SE_OK);
				}
				// Returning right after a hit matters because a COMMAND_STATE press has just
				// rebuilt the arrays this loop is walking.
				return;
			}
		}
	}
	
	//========================================================================
	//【描画】
	//========================================================================
	
	//------------------------------------------------------------------------
	//【描画】
	//------------------------------------------------------------------------
	/**
	 * 描画を行う
	 * @param gl 描画に使用するGL10
	 */
	public void draw( GL10 gl ){
		if( isRun() == false ){
			return;
		}
		
		for( int i=0; i<buttonNum; i++ ){
			if( buttonCommand[i] == COMMAND_SET ){
				// Bright means selected. For example, once BGM level 2 is stored, only the "2"
				// button of the BGM row is drawn white and 0, 1 and 3 are drawn at 0.1 grey.
				// Labels and state buttons are always white.
				if( optionParam[ buttonItem[i] ] == buttonParam[i] ){
					gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
				}else{
					gl.glColor4f( 0.1f, 0.1f, 0.1f, 1.0f );
				}
			}else{
				gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
			}
			int	sx	=	buttonSrc[ buttonImage[i] ][0];
			int	sy	=	buttonSrc[ buttonImage[i] ][1];
			int	sw	=	buttonSrc[ buttonImage[i] ][2];
			int	sh	=	buttonSrc[ buttonImage[i] ][3];
			// The destination size comes from buttonPosW/H rather than the source rectangle, so
			// most buttons are stretched to twice their texture size here.
			GlHelper.drawImage( gl, image, buttonPosX[i], buttonPosY[i], sx, sy, buttonPosW[i], buttonPosH[i], sw, sh );
		}
	}
	
	//========================================================================
	//【情報取得】
	//========================================================================
	
	//------------------------------------------------------------------------
	//【動作中判定】
	//------------------------------------------------------------------------
	/**
	 * 行動中かの判定を行う
	 * @return 行動中か否か
	 */
	public boolean isRun(){
		return	( state != STATE_EXIT );
	}

	//========================================================================
	//【設定】
	//========================================================================
	
	//------------------------------------------------------------------------
	//【状態設定
	//------------------------------------------------------------------------
	/**
	 * 状態を設定する
	 * @param s 状態
	 */
	public void setState( int s ){
		// Every call starts from an empty table, and states other than the three menus leave it
		// empty.
		state	=	s;
		//◆ボタン生成
		buttonNum	=	0;
		if( state == STATE_MAIN ){
			// Two 256x64 menu buttons are centred and spaced 96 px apart. On a 1280x720 screen,
			// for example, x = (1280-256)/2 = 512 and y = 264+16 = 280, then 376.
			int	x	=	( CommonHelper.getScrW()-256 ) / 2;
			int	y	=	( CommonHelper.getScrH()-192 ) / 2 + 16;
			addButton(	x, y, BUTTON_SOUND, COMMAND_STATE, 0, STATE_SOUND );
			y	+=	96;
			addButton(	x, y, BUTTON_CONTROL, COMMAND_STATE, 0, STATE_CONTROL );
			y	+=	96;
			// From the main menu, back leads to STATE_SAVE, so any exit from the options writes
			// them to storage.
			addButton(	0, CommonHelper.getScrH()-64, BUTTON_BACK, COMMAND_STATE, 0, STATE_SAVE );
		}else if (state == STATE_SOUND ){
			// 608 is the width of a row with five value buttons (288 + 5*64), so the sound and
			// control screens share one left edge. Each row has a 256 px label at baseX, then 64
			// px value buttons starting 288 px in. 384 is four rows of 96 px; on a 720-high screen
			// the first row sits at (720-384)/2+16 = 184.
			int baseX	=	( CommonHelper.getScrW()-608 ) / 2;
			int x	=	baseX;
			int y	=	( CommonHelper.getScrH()-384 ) / 2 + 16;
			//　サウンドオン/オフ
			addButton( x, y, BUTTON_SOUNDONOFF, COMMAND_NONE, 0, 0 );
			x += 288;
			// On stores 1 and off stores 0. soundReflect treats any nonzero value as on.
			addButton( x, y, BUTTON_ON, COMMAND_SET, OPTION_SOUNDONOFF, 1 );
			x += 64;
			addButton( x, y, BUTTON_OFF, COMMAND_SET, OPTION_SOUNDONOFF, 0 );
			//　ＢＧＭ
			x	=	baseX;
			y	+=	96;
			addButton( x, y, BUTTON_BGM, COMMAND_NONE, 0, 0 );
			x += 288;
			// Volume rows store 0 to 3 in their own option slot, and run pushes each pick to
			// soundReflect at once.
			addButton( x, y, BUTTON_0, COMMAND_SET, OPTION_BGM, 0 );
			x += 64;
			addButton( x, y, BUTTON_1, COMMAND_SET, OPTION_BGM, 1 );
			x += 64;
			addButton( x, y, BUTTON_2, COMMAND_SET, OPTION_BGM, 2 );
			x += 64;
			addButton( x, y, BUTTON_3, COMMAND_SET, OPTION_BGM, 3 );
			//　ＳＥ
			x	=	baseX;
			y	+=	96;
			addButton( x, y, BUTTON_SE, COMMAND_NONE, 0, 0 );
			x += 288;
			addButton( x, y, BUTTON_0, COMMAND_SET, OPTION_SE, 0 );
			x += 64;
			addButton( x, y, BUTTON_1, COMMAND_SET, OPTION_SE, 1 );
			x += 64;
			addButton( x, y, BUTTON_2, COMMAND_SET, OPTION_SE, 2 );
			x += 64;
			addButton( x, y, BUTTON_3, COMMAND_SET, OPTION_SE, 3 );
			//　音声
			x	=	baseX;
			y	+=	96;
			addButton( x, y, BUTTON_VOICE, COMMAND_NONE, 0, 0 );
			x += 288;
			addButton( x, y, BUTTON_0, COMMAND_SET, OPTION_VOICE, 0 );
			x += 64;
			addButton( x, y, BUTTON_1, COMMAND_SET, OPTION_VOICE, 1 );
			x += 64;
			addButton( x, y, BUTTON_2, COMMAND_SET, OPTION_VOICE, 2 );
			x += 64;
			addButton( x, y, BUTTON_3, COMMAND_SET, OPTION_VOICE, 3 );
			//　戻る
			y	+=	96;
			addButton(	0, CommonHelper.getScrH()-64, BUTTON_BACK, COMMAND_STATE, 0, STATE_MAIN );
		}else if (state == STATE_CONTROL ){
			int baseX	=	( CommonHelper.getScrW()-608 ) / 2;
			int x	=	baseX;
			// The control screen has three rows, hence a block height of 288 = 3*96.
			int y	=	( CommonHelper.getScrH()-288 ) / 2 + 16;
			//　感度
			addButton(	x, y, BUTTON_SENSITIVE, COMMAND_NONE, 0, 0 );
			x += 288;
			// Sensitivity buttons show 1 to 5 but store 0 to 4, so the stored value is the shown
			// number minus one.
			addButton( x, y, BUTTON_1, COMMAND_SET, OPTION_SENSITIVE, 0 );
			x += 64;
			addButton( x, y, BUTTON_2, COMMAND_SET, OPTION_SENSITIVE, 1 );
			x += 64;
			addButton( x, y, BUTTON_3, COMMAND_SET, OPTION_SENSITIVE, 2 );
			x += 64;
			addButton( x, y, BUTTON_4, COMMAND_SET, OPTION_SENSITIVE, 3 );
			x += 64;
			addButton( x, y, BUTTON_5, COMMAND_SET, OPTION_SENSITIVE, 4 );
			x	=	baseX;
			y	+=	96;
			//　Ｙ軸反転
			addButton(	x, y, BUTTON_YINVERT, COMMAND_NONE, 0, 0 );
			x += 288;
			addButton( x, y, BUTTON_ON, COMMAND_SET, OPTION_YINVERT, 1 );
			x += 64;
			addButton( x, y, BUTTON_OFF, COMMAND_SET, OPTION_YINVERT, 0 );
			x	=	baseX;
			y	+=	96;
			//　エイムアシスト
			addButton(	x, y, BUTTON_AIMASSIST, COMMAND_NONE, 0, 0 );
			x += 288;
			// Aim assist stores 0 for none up to 3 for high.
			addButton( x, y, BUTTON_NONE, COMMAND_SET, OPTION_AIMASSIST, 0 );
			x += 64;
			addButton( x, y, BUTTON_LOW, COMMAND_SET, OPTION_AIMASSIST, 1 );
			x += 64;
			addButton( x, y, BUTTON_MIDDLE, COMMAND_SET, OPTION_AIMASSIST, 2 );
			x += 64;
			addButton( x, y, BUTTON_HIGH, COMMAND_SET, OPTION_AIMASSIST, 3 );
			y	+=	96;
			//　戻る
			addButton(	0, CommonHelper.getScrH()-64, BUTTON_BACK, COMMAND_STATE, 0, STATE_MAIN );
		}
	}
	
	//------------------------------------------------------------------------
	//【ボタン追加】
	//------------------------------------------------------------------------
	/**
	 * ボタンを追加する
	 * @param x 左端(px)
	 * @param y 上端(px)
	 * @param img 画像番号
	 * @param command コマンド
	 * @param item アイテム
	 * @param param パラメータ
	 */
	private void addButton( int x, int y, int img, int command, int item, int param ){
		// The slot index is not checked against the array length, so each layout must stay within
		// BUTTON_MAX buttons.
		int	no	=	buttonNum;
		buttonPosX[no]	=	x;
		buttonPosY[no]	=	y;
		// Back keeps its 64x64 source size. Every other button is doubled: a 128x32 label becomes
		// 256x64 and a 32x32 value 64x64, which matches the 64 px step between value buttons in
		// setState.
		if( img == BUTTON_BACK ){
			buttonPosW[no]	=	buttonSrc[img][2];
			buttonPosH[no]	=	buttonSrc[img][3];
		}else{
			buttonPosW[no]	=	buttonSrc[img][2] * 2;
			buttonPosH[no]	=	buttonSrc[img][3] * 2;
		}
		buttonImage[no]			=	img;
		buttonCommand[no]		=	command;
		buttonItem[no]		=	item;
		buttonParam[no]		=	param;
		buttonNum++;
	}
	
	//------------------------------------------------------------------------
	//【音関係反映】
	//------------------------------------------------------------------------
	/**
	 * 音関係の設定を反映させる
	 */
	public static void soundReflect(){
		// When sound is off every channel is set to 0 while the stored levels stay untouched, so
		// switching sound back on restores them. The SE and gun tracks both take the SE level.
		if( optionParam[OPTION_SOUNDONOFF] != 0 ){
			soundManager.setVolume( optionParam[OPTION_BGM], SoundManager.TRACK_BGM );		//　ＢＧＭ
			soundManager.setVolume( optionParam[OPTION_SE], SoundManager.TRACK_SE );		//　ＳＥ
			soundManager.setVolume( optionParam[OPTION_SE], SoundManager.TRACK_GUN );		//　ＳＥ
			soundManager.setVolume( optionParam[OPTION_VOICE], SoundManager.TRACK_VOICE );		//　音声
		}else{
			soundManager.setVolume( 0, SoundManager.TRACK_BGM );
			soundManager.setVolume( 0, SoundManager.TRACK_SE );
			soundManager.setVolume( 0, SoundManager.TRACK_GUN );
			soundManager.setVolume( 0, SoundManager.TRACK_VOICE );
		}
	}
	
	//------------------------------------------------------------------------
	//【保存オプションの読み込み】
	//------------------------------------------------------------------------
	/**
	 * 保存されているオプションを読み込む
	 */
	public static void loadOption(){
		// readStorage can return null, which the next check covers.
		byte[]	data	=	CommonHelper.readStorage( optionFileName );
		// A missing file, or one shorter than OPTION_MAX bytes, leaves optionParam as it is. Only
		// the first OPTION_MAX bytes are copied.
		if( data != null && data.length >= OPTION_MAX ){
			for( int i=0; i<OPTION_MAX; i++ ){
				optionParam[i]	=	data[i];
			}
		}
	}
	
	//------------------------------------------------------------------------
	//【オプションの保存】
	//------------------------------------------------------------------------
	/**
	 * オプションを保存する
	 */
	public static void saveOption(){
		// Passes optionParam as is; loadOption reads back its first OPTION_MAX entries.
		CommonHelper.writeStorage( optionFileName, optionParam );
	}
}
