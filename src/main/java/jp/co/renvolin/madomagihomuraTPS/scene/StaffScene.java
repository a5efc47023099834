/*
 * Plays the ending credits. A logo fades in, the staff image scrolls upward while the logo fades
 * out, an end image fades in and then out, and the scene then asks for the title. init resets the
 * counters, starts the music and sets up the only active input, a skip tap button. loadResource
 * binds the four textures that draw uses by their IMAGE_ slot numbers. run advances one frame of
 * the state machine; a skip press fades the screen to black over about 20 frames and returns to
 * the title early.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

//==========================================================
/**
 * スタッフリールを扱う
 */
public class StaffScene extends SceneBase{

	//◆画像
	public static final int IMAGE_STAFF			=	0;
	/**
	 * Texture slots: loadResource allocates IMAGE_NUM of them, and draw and the skip button refer
	 * to them by these numbers.
	 */
	public static final int IMAGE_LOGO			=	1;
	public static final int IMAGE_END			=	2;
	public static final int IMAGE_SKIP			=	3;
	public static final int IMAGE_NUM			=	4;
	
	//◆状態
	public static final int STATE_LOGO			=	0;
	/**
	 * States only advance, in the order LOGO, STAFF, FIN, OUT; the end of OUT leaves the scene.
	 */
	public static final int STATE_STAFF			=	1;
	public static final int STATE_FIN			=	2;
	public static final int STATE_OUT			=	3;
	
	//◆データ
	private int scroll;
	/**
	 * The staff image is drawn at y = -scroll, so scroll grows by one pixel per frame as the image
	 * moves up.
	 */
	private int scrollX;
	private int scrollMax;
	private float logoAlpha;
	private float endAlpha;
	private int state;
	private int stateCnt;
	private boolean skipFlag;							//　スキップが行われたか
	private float skipRate;								//　スキップ時描画用の比率
	
	//========================================================================
	//【操作】
	//========================================================================
	
	//------------------------------------------------------------------------
	//【全体初期化】
	//------------------------------------------------------------------------
	/**
	 * 全体の初期化を行う
	 */
	public void totalInit(){
	}
	
	//------------------------------------------------------------------------
	//【初期化】
	//------------------------------------------------------------------------
	/**
	 * 初期化を行う
	 */
	public void init(){
		state	=	STATE_LOGO;
		stateCnt	=	0;
		logoAlpha	=	0.0f;
		endAlpha	=	0.0f;
		
		// Centres the 512 px wide staff image horizontally.
		scrollX	=	( CommonHelper.getScrW() - 512 ) / 2;
		// Starting at minus the screen height places the image just below the bottom edge. On a
		// 720-high screen it scrolls 720 + 1024 = 1744 frames before reaching scrollMax.
		scroll	=	- CommonHelper.getScrH();
		scrollMax	=	1024;
		
		skipFlag	=	false;
		skipRate	=	0.0f;
		
		soundManager.playSound( SoundManager.TRACK_BGM, SoundManager.BGM6, false );
		
		// With all keys disabled, the skip tap button set next is the only input that responds.
		keyControl.allKeyDisable();
		// The skip button is 64x32 in the top-right corner.
		keyControl.setTapButtonEx( KeyControl.TAP_BUTTON_1, IMAGE_SKIP, CommonHelper.getScrW() - 64, 0, 64, 32, 0, 0, 64, 32 );
	}
	
	//------------------------------------------------------------------------
	//【画像読み込み】
	//------------------------------------------------------------------------
	/**
	 * 画像の読み込みを行う
	 */
	public void loadResource( Resources res, GL10 gl ){
		// Slots are allocated before binding, and the bind order matches the IMAGE_ constants.
		GlHelper.allocTexture( gl, IMAGE_NUM );
		GlHelper.bindBitmapToTexture( gl, IMAGE_STAFF,	CommonHelper.loadResImage( "staff" ), true );
		GlHelper.bindBitmapToTexture( gl, IMAGE_LOGO,	CommonHelper.loadResImage( "logo" ), true );
		GlHelper.bindBitmapToTexture( gl, IMAGE_END,	CommonHelper.loadResImage( "end" ), true );
		GlHelper.bindBitmapToTexture( gl, IMAGE_SKIP,	CommonHelper.loadResImage( "skip" ), true );
	}
	
	//------------------------------------------------------------------------
	//【動作】
	//------------------------------------------------------------------------
	/**
	 * フレーム動作を行う
	 */
	public void run(){
		if( state == STATE_LOGO ){
			// The logo reaches full alpha after 200 frames, but the state lasts 301 frames because
			// the test is stateCnt > 300.
			logoAlpha	=	Math.min( 1.0f, logoAlpha + 0.005f );
			stateCnt++;
			if( stateCnt > 300 ){
				state	=	STATE_STAFF;
				stateCnt	=	0;
			}
		}else if( state == STATE_STAFF ){
			// The logo fades out over the first 100 frames of the scroll.
			logoAlpha	=	Math.max( 0.0f, logoAlpha - 0.01f );
			scroll++;
			if( scroll >= scrollMax ){
				state	=	STATE_FIN;
				stateCnt	=	0;
			}
		}else if( state == STATE_FIN ){
			// The end image fades in over 100 frames and stays until stateCnt passes 180.
			endAlpha	=	Math.min( 1.0f, endAlpha + 0.01f );
			stateCnt++;
			if( stateCnt > 180 ){
				state	=	STATE_OUT;
				stateCnt	=	0;
			}
		}else if( state == STATE_OUT ){
			endAlpha	=	Math.max( 0.0f, endAlpha - 0.01f );
			// Math.max clamps the repeated 0.01 steps to exactly 0.0f, so this equality test is
			// reached after about 100 frames.
			if( endAlpha == 0.0f ){
				soundManager.stopSound( SoundManager.TRACK_BGM );
				SceneBase.setNextScene( SCENE_TITLE );
				return;
			}
		}
		
		// The skip fade runs alongside the state machine: skipRate grows by 0.05 per frame and
		// reaches 1.0 after about 20 frames.
		if( skipFlag == true ){
			skipRate	+= 0.05f;
			if( skipRate >= 1.0f ){
				skipRate	=	1.0f;
				soundManager.stopSound( SoundManager.TRACK_BGM );
				SceneBase.setNextScene( SCENE_TITLE );
			}
		}else{
			// The button is read only while no skip is in progress, so further presses change
			// nothing.
			if( keyControl.isTapButtonDown( KeyControl.TAP_BUTTON_1 ) ){
				skipFlag	=	true;
			}
		}
	}
	
	//------------------------------------------------------------------------
	//【削除】
	//------------------------------------------------------------------------
	/**
	 * 動的メモリの開放処理を行う
	 */
	public void delete(){
	}
	
	//------------------------------------------------------------------------
	//【描画】
	//------------------------------------------------------------------------
	/**
	 * 描画を行う
	 * @param gl 描画に使用するGL10
	 */
	public void draw( GL10 gl ){
		//◆２次元描画の設定
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// Sets a pixel coordinate system with the origin at the top left and y pointing down,
		// matching the screen coordinates used in init.
		gl.glOrthof( 0, CommonHelper.getScrW(), CommonHelper.getScrH(), 0, -1, 1 );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
		gl.glDisable( GL10.GL_DEPTH_TEST );
		gl.glDepthMask( false );
		gl.glDisable( GL10.GL_CULL_FACE );
		// The alpha test drops fully transparent pixels. GL_MODULATE multiplies textures by
		// glColor4f, which is how the alpha fades below take effect.
		gl.glAlphaFunc( GL10.GL_GEQUAL, 0.0001f );
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		gl.glEnable( GL10.GL_BLEND );
		gl.glEnable( GL10.GL_ALPHA_TEST );
		gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );
		gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
		gl.glClearDepthf( 1.0f );
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		
		gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
		// Drawn every frame at full colour, whatever the state; the logo and end images are
		// layered over it.
		GlHelper.drawImage( gl, IMAGE_STAFF, scrollX, -scroll );
		
		if( logoAlpha > 0.0f ){
			gl.glColor4f( 1.0f, 1.0f, 1.0f, logoAlpha );
			// These offsets centre a 512x256 area; the end image below is centred the same way in
			// a 256x128 area.
			GlHelper.drawImage( gl, IMAGE_LOGO, ( CommonHelper.getScrW() - 512 ) / 2, ( CommonHelper.getScrH() - 256 ) / 2 );
		}
		
		if( endAlpha > 0.0f ){
			gl.glColor4f( 1.0f, 1.0f, 1.0f, endAlpha );
			GlHelper.drawImage( gl, IMAGE_END, ( CommonHelper.getScrW() - 256 ) / 2, ( CommonHelper.getScrH() - 128 ) / 2 );
		}
		
		// The skip button is drawn above the credits but below the black skip fade.
		keyControl.draw( gl, false );
		
		if( skipFlag == true ){
			// A black rectangle over the whole screen with alpha skipRate, so the screen is fully
			// black by the frame the title scene is requested.
			gl.glColor4f( 0.0f, 0.0f, 0.0f, skipRate );
			GlHelper.fillRect( gl, 0, 0, CommonHelper.getScrW(), CommonHelper.getScrH() );
		}
	}
}
