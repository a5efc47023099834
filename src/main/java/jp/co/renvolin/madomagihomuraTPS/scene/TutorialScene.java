/*
 * Shows TUTORIAL_PAGE_NUM image pages between a 30-frame fade in from black and a 30-frame fade
 * out that leads to SCENE_GAME. run counts frames for the fades, handles the previous, next and
 * skip taps (TAP_BUTTON_1, 2 and 3), and eases pageScrollRate back to zero. draw uses pageIndex,
 * pageScrollRate and stateCnt to place the sliding pages and the black overlay.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

/**
 * Paged tutorial with a fade in, slide-animated paging and a fade out to the game scene.
 */
public class TutorialScene extends SceneBase {

	public static final int TUTORIAL_PAGE_NUM = 7;

	public static final int STATE_IN   = 0;
	public static final int STATE_MAIN = 1;
	public static final int STATE_OUT  = 2;

	public static final int IMAGE_STRIPE    = 0;
	public static final int IMAGE_SKIP      = 1;
	public static final int IMAGE_BUTTON    = 2;
	public static final int IMAGE_TUTORIAL0 = 3;
	/**
	 * 3 fixed textures plus one per page gives 10 slots, with the pages in slots 3 to 9.
	 */
	public static final int IMAGE_NUM       = IMAGE_TUTORIAL0 + TUTORIAL_PAGE_NUM;
	
	public static final int FADE_CNT = 30;
	
	private int state;
	private int stateCnt;
	private int pageIndex;
	/**
	 * Ranges from -1 to 1. Its sign records the direction of the last page turn, and draw shifts
	 * the pages by it times 800 pixels.
	 */
	private float pageScrollRate;
	
	private float bgScroll;
	
	@Override
	public void totalInit() {
	}

	@Override
	public void init() {
		state       = STATE_IN;
		stateCnt    = 0;
		pageIndex   = 0;
		pageScrollRate = 0.0f;
		bgScroll    = 0.0f;
		
		keyControl.allKeyDisable();

		// Previous sits on the left edge and next on the right, both centred vertically and using
		// sheet rows 0 and 64.
		keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_1, IMAGE_BUTTON, 0,                      (CommonHelper.getScrH() - 64) / 2, 128, 64, 0 ,  0, 128, 64);
		keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_2, IMAGE_BUTTON, CommonHelper.getScrW() - 128, (CommonHelper.getScrH() - 64) / 2, 128, 64, 0 , 64, 128, 64);
		// The skip image's 64x32 source is drawn at 128x64.
		keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_3, IMAGE_SKIP, CommonHelper.getScrW() - 128, 32, 128, 64, 0 ,  0,  64, 32);

		// The tutorial opens on page 0, so previous starts disabled.
		keyControl.setTapButtonEnable(KeyControl.TAP_BUTTON_1, false);
	}

	@Override
	public void loadResource(Resources res, GL10 gl) {
		GlHelper.allocTexture(gl, IMAGE_NUM);
		
		GlHelper.bindBitmapToTexture(gl, IMAGE_STRIPE,  CommonHelper.loadResImage("stripe"),  true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_SKIP,    CommonHelper.loadResImage("skip"),    true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_BUTTON,  CommonHelper.loadResImage("tutorial_button"),  true);

		for (int i = 0 ; i < TUTORIAL_PAGE_NUM ; i++) {
			GlHelper.bindBitmapToTexture(gl, IMAGE_TUTORIAL0 + i,  CommonHelper.loadResImage("tutorial" + i),  true);
			}
	}

	@Override
	public void run() {
		bgScroll += 0.05f;
		
		// page slide animation eases back towards 0
		if (pageScrollRate < 0.0f) {
			// A step of 0.1 per frame makes each slide last 10 frames.
			pageScrollRate = Math.min(0.0f, pageScrollRate + 0.1f);
			} else
		if (pageScrollRate > 0.0f) {
			pageScrollRate = Math.max(0.0f, pageScrollRate - 0.1f);
			}
	
		if (state == STATE_IN) {
			stateCnt++;
			if (stateCnt >= FADE_CNT) {
				state = STATE_MAIN;
				stateCnt = 0;
				}
			} else
		if (state == STATE_MAIN) {
			// The page bound is checked along with the tap, and afterwards both arrows are
			// re-enabled to match the new page.
			if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_1) && pageIndex > 0) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);	
				pageIndex--;
				// At -1 the new page is drawn 800 pixels left of centre and the page just left
				// (pageIndex + 1) at centre, and both slide right as the rate returns to 0.
				pageScrollRate = -1.0f;
				keyControl.setTapButtonEnable(KeyControl.TAP_BUTTON_1, pageIndex > 0);
				keyControl.setTapButtonEnable(KeyControl.TAP_BUTTON_2, pageIndex < TUTORIAL_PAGE_NUM - 1);
				} else
			if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_2) && pageIndex < TUTORIAL_PAGE_NUM - 1) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);	
				pageIndex++;
				// At +1 the new page starts 800 pixels right of centre and the page just left
				// (pageIndex - 1) sits at centre, and both slide left.
				pageScrollRate = 1.0f;
				keyControl.setTapButtonEnable(KeyControl.TAP_BUTTON_1, pageIndex > 0);
				keyControl.setTapButtonEnable(KeyControl.TAP_BUTTON_2, pageIndex < TUTORIAL_PAGE_NUM - 1);
				} else
			if (keyControl.isTapButtonDown(KeyControl.TAP_BUTTON_3)) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);	
				// Skip is accepted on any page and starts the fade out.
				state = STATE_OUT;
				stateCnt = 0;
				}
			} else
		if (state == STATE_OUT) {
			stateCnt++;
			if (stateCnt >= FADE_CNT) {
				// Once stateCnt reaches FADE_CNT the overlay is fully black, so the scene switch
				// happens on a black screen.
				SceneBase.setNextScene(SCENE_GAME);
				}
			}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, CommonHelper.getScrW(), CommonHelper.getScrH(), 0.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glAlphaFunc(GL10.GL_GEQUAL, 0.0001f);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// The screen is cleared to a blue tone before the stripe is drawn.
		gl.glClearColor(0.152f, 0.352f, 0.600f, 1);
		gl.glClearDepthf(1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GlHelper.drawImage(gl, IMAGE_STRIPE,  0, 0,  CommonHelper.getScrW(), CommonHelper.getScrH(),  bgScroll + 0.0f, 0.0f, bgScroll + 50.0f, 30.0f);
		
		final int X_SIZE =  800;

		int H = CommonHelper.getScrH();
		// Tutorial pages are square 512x512 sources scaled to screen height, e.g. height 480 on an
		// 800-wide screen gives W 480 and a centred X of 160 before the slide offset.
		int W = H * 512 / 512;
		int X = (CommonHelper.getScrW() - W) / 2 + (int)(pageScrollRate * X_SIZE);
		int Y = 0;
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GlHelper.drawImage(gl, IMAGE_TUTORIAL0 + pageIndex,  X, Y, 0, 0, W, H, 512, 512);
		if (pageScrollRate > 0.0f) {
			GlHelper.drawImage(gl, IMAGE_TUTORIAL0 + pageIndex - 1,  X - X_SIZE, Y, 0, 0, W, H, 512, 512);
			}
		if (pageScrollRate < 0.0f) {
			GlHelper.drawImage(gl, IMAGE_TUTORIAL0 + pageIndex + 1,  X + X_SIZE, Y, 0, 0, W, H, 512, 512);
			}

		keyControl.draw(gl, true);

		// Fade in goes from alpha 1 towards 0 and fade out from 0 to 1, e.g. stateCnt 15 gives
		// 0.5. It is drawn after the buttons so it covers them too.
		if (state == STATE_IN || state == STATE_OUT) {
			float alpha = (float)stateCnt / (float)FADE_CNT;
			if (state == STATE_IN) {
				alpha = 1.0f - alpha;
				}
			gl.glColor4f(0.0f, 0.0f, 0.0f, alpha);
			GlHelper.fillRect(gl, 0, 0, CommonHelper.getScrW(), CommonHelper.getScrH());
			}
	}

	@Override
	public void delete() {
	}

}
