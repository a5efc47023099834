/*
 * Runs the title screen and its front-end menus as a state machine. init derives unlock flags from
 * saved progress (bestRank, bestScore, continueStage) and enters STATE_INIT. Each frame, run reads
 * taps and may change state, and setState rebuilds that state's buttons after disabling every key.
 * draw paints the scrolling background, the heading and panel for the current state, then the
 * buttons. The scene is left through SceneBase.setNextScene once run has set singleStage,
 * currentStage and difficulty, going to SCENE_GAME or SCENE_TUTORIAL.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

import jp.co.renvolin.madomagihomuraTPS.gamescene.GameField;
import jp.co.renvolin.madomagihomuraTPS.graphics.GlHelper;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.KeyControl;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

public class TitleScene extends SceneBase {

	/**
	 * State ids shared by run, draw and setState. draw has no branch for STATE_INIT, so that state
	 * shows only the background for one frame.
	 */
	public static final int STATE_INIT       = 0;
	public static final int STATE_TITLE      = 1;
	public static final int STATE_MENU       = 2;
	public static final int STATE_DIFFICULTY = 3;
	public static final int STATE_STAGE      = 4;
	public static final int STATE_GALLERY    = 5;
	public static final int STATE_GALLERY_VIEW = 6;
	public static final int STATE_OPTION     = 7;
	
	/**
	 * init writes one entry per (difficulty, stage) pair, so DIFFICULTY_MAX * STAGE_MAX must not
	 * exceed this size. setState lays the slots out as 3 rows of 10.
	 */
	public static final int GALLERY_MAX      = 30;
	
	/**
	 * Texture slot indices for GlHelper, with IMAGE_NUM slots allocated. IMAGE_PICTURE is not
	 * filled in loadResource; draw binds it on demand with the chosen gallery image.
	 */
	public static final int IMAGE_TITLE_BTN  = 0;
	public static final int IMAGE_STAGE_BTN  = 1;
	public static final int IMAGE_LOGO       = 2;
	public static final int IMAGE_COPY       = 3;
	public static final int IMAGE_BG         = 4;
	public static final int IMAGE_STRIPE     = 5;
	public static final int IMAGE_MENU_TITLE = 6;
	public static final int IMAGE_PICTURE    = 7;
	public static final int IMAGE_THUMBNAIL  = 8;
	public static final int IMAGE_OPTION     = 9;
	public static final int IMAGE_NUM        = 10;
	
	private OptionManager optionManager = new OptionManager();
	
	private int     state;
	private float bgScroll;
	
	/**
	 * Unlock flags computed once per init and read only by setState to decide which buttons exist.
	 */
	private boolean loadEnable;
	private boolean stageselectEnable;
	private boolean stageselectEasyEnable;
	private boolean stageselectNormalEnable;
	private boolean stageselectHardEnable;
	private boolean hardEnable;
	
	/**
	 * Indexed as difficulty * STAGE_MAX + stage, in the order init's nested loop walks bestRank.
	 */
	private boolean  galleryImageEnable[] = new boolean[GALLERY_MAX];
	/**
	 * Set by run when a gallery picture is opened and cleared by draw after binding it, because
	 * binding needs the GL handle that only draw receives.
	 */
	private boolean  isGalleryImageLoad;
	private int      galleryImage;

	/**
	 * Shared by every state's button set: an enabled tap plays SE_OK and a disabled tap plays
	 * SE_CANCEL.
	 */
	private KeyControl.KeyTapResponse keyTapRes =
			new KeyControl.KeyTapResponse() {
		@Override
		public void tap(int keyCode, boolean enable) {
			if (enable) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);
			} else {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_CANCEL);
				}
		}};
	
	@Override
	public void totalInit() {
	}
	
	@Override
	public void init() {
		galleryImage   = 0;
		bgScroll       = 0.0f;
		isGalleryImageLoad = false;
		
		optionManager.init();
		
		// a gallery image is unlocked by a best rank of A or better
		int index = 0;
		for (int i = 0; i < DIFFICULTY_MAX; i++) {
			for (int j = 0; j < STAGE_MAX; j++) {
				galleryImageEnable[index] = (bestRank[i][j] <= RANK_A);
				index++;
				}
			}

		// Stage select on a difficulty opens once STAGE10 of that difficulty has a nonzero best
		// score. Hard in story mode needs the same on normal.
		loadEnable            = (continueStage != 0);
		stageselectEasyEnable = (bestScore[DIFFICULTY_EASY][GameField.STAGE10] != 0);
		stageselectNormalEnable = (bestScore[DIFFICULTY_NORMAL][GameField.STAGE10] != 0);
		stageselectHardEnable = (bestScore[DIFFICULTY_HARD][GameField.STAGE10] != 0);
		stageselectEnable     = stageselectEasyEnable || stageselectNormalEnable || stageselectHardEnable;
		hardEnable            = (bestScore[DIFFICULTY_NORMAL][GameField.STAGE10] != 0);
		
		// No buttons are set for STATE_INIT. The first run call starts the BGM and moves on to
		// STATE_TITLE.
		setState(STATE_INIT);
	}

	@Override
	public void loadResource(Resources res, GL10 gl) {
		GlHelper.allocTexture(gl, IMAGE_NUM);
		GlHelper.bindBitmapToTexture(gl, IMAGE_TITLE_BTN,  CommonHelper.loadResImage("title_button"), true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_STAGE_BTN,  CommonHelper.loadResImage("stage_button"), true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_LOGO,       CommonHelper.loadResImage("logo"),         true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_COPY,       CommonHelper.loadResImage("copy"),         true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_BG,         CommonHelper.loadResImage("back"),         true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_STRIPE,     CommonHelper.loadResImage("stripe"),       true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_MENU_TITLE, CommonHelper.loadResImage("title_menu"),   true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_THUMBNAIL,  CommonHelper.loadResImage("thumbnail"),    true);
		GlHelper.bindBitmapToTexture(gl, IMAGE_OPTION,     CommonHelper.loadResImage("option"),       true);
	}

	@Override
	public void run() {
		// Grows without bound by 0.05 per frame. draw uses it as the horizontal texture offset of
		// the stripe, so the background scrolls.
		bgScroll += 0.05f;
		
		if (state == STATE_INIT) {
			// Starting the BGM here rather than in init means it starts on the first run frame
			// after each init.
			soundManager.playSound(SoundManager.TRACK_BGM, SoundManager.BGM3, true);
			setState(STATE_TITLE);
			} else if (state == STATE_TITLE) {
				// The title registers no buttons, so any touch anywhere advances to the menu.
				if (keyControl.isTouch()) {
					soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);
					setState(STATE_MENU);
					}
			} else if (state == STATE_MENU) {
				// Because this is an else-if chain, only the first selected menu button is handled
				// in a frame.
				if (keyControl.isSelectButton(KeyControl.TAP_NEWGAME)) {
					singleStage = false;
					currentStage = 0;
					setState(STATE_DIFFICULTY);
					} else
				if (keyControl.isSelectButton(KeyControl.TAP_LOADGAME)) {
					singleStage    = false;
					// Loading resumes the saved stage and difficulty and goes straight to the
					// game, skipping the difficulty choice and the tutorial.
					currentStage   = continueStage;
					difficulty     = continueDifficulty;
					SceneBase.setNextScene(SCENE_GAME);
					} else
				if (keyControl.isSelectButton(KeyControl.TAP_STAGESELECT)) {
					// singleStage is set before entering STATE_STAGE so that back from the
					// difficulty screen returns to the stage list and not to the menu.
					singleStage = true;
					setState(STATE_STAGE);
					} else
				if (keyControl.isSelectButton(KeyControl.TAP_GALLERY)) {
					setState(STATE_GALLERY);
					} else
				if (keyControl.isSelectButton(KeyControl.TAP_OPTION)) {
					setState(STATE_OPTION);
					}
				} else
			if (state == STATE_DIFFICULTY) {
				if (keyControl.isSelectButton(KeyControl.TAP_BACK)) {
					if (singleStage) {
						setState(STATE_STAGE);
						} else {
							setState(STATE_MENU);
							}
					} else {
						for (int i = 0 ; i < DIFFICULTY_MAX ; i++) {
							// Button TAP_BUTTON_1 + i stands for difficulty i. setState only
							// registers the difficulties unlocked for the current mode. Story mode
							// (singleStage false) runs the tutorial first, while a single stage
							// goes directly to the game.
							if (keyControl.isSelectButton(KeyControl.TAP_BUTTON_1 + i)) {
								difficulty = i;
								if (singleStage) {
									SceneBase.setNextScene(SCENE_GAME);
									} else {
										SceneBase.setNextScene(SCENE_TUTORIAL);
										}
								break;
								}
							}
						}
			} else
		if (state == STATE_STAGE) {
			if (keyControl.isSelectButton(KeyControl.TAP_BACK)) {
				setState(STATE_MENU);
				} else {
					for (int i = 0 ; i < STAGE_MAX ; i++) {
						if (keyControl.isSelectButton(KeyControl.TAP_STAGE1 + i)) {
							singleStage  = true;
							// The stage is fixed first, and the difficulty is chosen next on
							// STATE_DIFFICULTY.
							currentStage = i;
							setState(STATE_DIFFICULTY);
							break;
							}
						}
					}
			} else
		if (state == STATE_GALLERY) {
			if (keyControl.isSelectButton(KeyControl.TAP_BACK)) {
				setState(STATE_MENU);
				} else {
					for (int i = 0 ; i < GALLERY_MAX ; i++) {
						if (keyControl.isSelectButton(KeyControl.TAP_BUTTON_1 + i)) {
							// Locked slots are also made non-selectable in setState. This check
							// still keeps a locked picture from opening.
							if (galleryImageEnable[i]) {
								galleryImage = i;
								isGalleryImageLoad = true;
								setState(STATE_GALLERY_VIEW);
								}
							}
						}
					}
			} else
		if (state == STATE_GALLERY_VIEW) {
			// setState registers no select response for this state, so taps are read with
			// isTapButtonDown and the sounds are played here.
			if (keyControl.isTapButtonDown(KeyControl.TAP_BACK)) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_CANCEL);	
				setState(STATE_GALLERY);
				} else
			if (keyControl.isTapButtonDown(KeyControl.TAP_WALLPAPER)) {
				soundManager.playSound(SoundManager.TRACK_SE, SoundManager.SE_OK);	
				CommonHelper.startSetWallpaper(galleryImage);
				}
			} else
		if (state == STATE_OPTION) {
			// The option screen runs until optionManager reports it has finished, then control
			// returns to the menu.
			optionManager.run();
			if (!optionManager.isRun()) {
				setState(STATE_MENU);
				}
			}
	}

	@Override
	public void draw(GL10 gl) {
		// the selected gallery image is bound lazily on the GL thread
		if (isGalleryImageLoad) {
			// The resource name is built from the index, e.g. galleryImage 5 loads "gallery5" into
			// the IMAGE_PICTURE slot, replacing any earlier picture.
			GlHelper.bindBitmapToTexture(gl, IMAGE_PICTURE, CommonHelper.loadResImage("gallery" + galleryImage), true);
			isGalleryImageLoad = false;
			}
	
		// 2D setup: glOrthof with bottom = screen height and top = 0 puts the origin at the
		// top-left with y pointing down. Depth testing is off and alpha blending is on for the
		// sprites.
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
		gl.glColor4f(0.878f, 0.925f, 0.945f, 1.0f);
		GlHelper.fillRect(gl, 0, 0, CommonHelper.getScrW(), CommonHelper.getScrH());
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// The stripe's 50x30 source window is shifted by bgScroll, which makes it scroll
		// horizontally.
		GlHelper.drawImage(gl, IMAGE_STRIPE, 0, 0, CommonHelper.getScrW(), CommonHelper.getScrH(), bgScroll + 0.0f, 0.0f, bgScroll + 50.0f, 30.0f);
		GlHelper.drawImage(gl, IMAGE_BG, 0, 0, 0, 0, CommonHelper.getScrW(), CommonHelper.getScrH(), 512, 512);

		if (state == STATE_TITLE) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlHelper.drawImage(gl, IMAGE_LOGO,  (CommonHelper.getScrW() / 2) - 256,  64);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlHelper.drawImage(gl, IMAGE_COPY,  (CommonHelper.getScrW() / 2) - 256, CommonHelper.getScrH() - 96);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlHelper.drawImage(gl, IMAGE_TITLE_BTN, (CommonHelper.getScrW() - 192) / 2,  CommonHelper.getScrH() / 2 + 64, 64, 192, 192, 32);
			}
	
		// IMAGE_MENU_TITLE holds headings stacked every 51 pixels. Row k * TEXT_OFS is menu (0),
		// stage (1), gallery (2), difficulty (3) and option (4). The crowded screens raise it to y
		// 32 or 16 instead of 96.
		final int TEXT_W   = 256;
		final int TEXT_H   = 51;
		final int TEXT_Y   = 96;
		final int TEXT_OFS = 51;
		
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		if (state == STATE_MENU) {
			GlHelper.drawImage(gl, IMAGE_MENU_TITLE, (CommonHelper.getScrW() - TEXT_W) / 2, TEXT_Y, 0, 0 * TEXT_OFS, TEXT_W, TEXT_H);
			}
		if (state == STATE_STAGE) {
			GlHelper.drawImage(gl, IMAGE_MENU_TITLE, (CommonHelper.getScrW() - TEXT_W) / 2, TEXT_Y / 3, 0, 1 * TEXT_OFS, TEXT_W, TEXT_H);
			}
		if (state == STATE_GALLERY) {
			GlHelper.drawImage(gl, IMAGE_MENU_TITLE, (CommonHelper.getScrW() - TEXT_W) / 2, TEXT_Y / 3, 0, 2 * TEXT_OFS, TEXT_W, TEXT_H);
			}
		if (state == STATE_DIFFICULTY) {
			GlHelper.drawImage(gl, IMAGE_MENU_TITLE, (CommonHelper.getScrW() - TEXT_W) / 2, TEXT_Y, 0, 3 * TEXT_OFS, TEXT_W, TEXT_H);
			}
		if (state == STATE_OPTION) {
			GlHelper.drawImage(gl, IMAGE_MENU_TITLE, (CommonHelper.getScrW() - TEXT_W) / 2, TEXT_Y / 6, 0, 4 * TEXT_OFS, TEXT_W, TEXT_H);
			}
		
		if (state == STATE_GALLERY_VIEW) {
			final int H = CommonHelper.getScrH();
			// Keeps the 960:800 picture aspect at full height, e.g. screen height 480 gives W 576,
			// and on an 800-wide screen X = (800 - 576) / 2 = 112.
			final int W = H * 960 / 800;
			final int X = (CommonHelper.getScrW() - W) / 2;
			final int Y = 0;
			
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlHelper.drawImage(gl, IMAGE_PICTURE, X, Y, 0, 0, W, H, 960, 800);
			} else
		if (state == STATE_OPTION) {
			optionManager.draw(gl);
			}

		// Buttons are drawn last so they sit above the panels.
		keyControl.draw(gl, true);
	}

	@Override
	public void delete() {
	}

	/**
	 * Rebuilds the touch layout for newState. allKeyDisable runs first so that buttons from the
	 * previous state do not stay active.
	 */
	private void setState(int newState) {
		final int SINGLE_BUTTON_SIZE    = 128;
		final int SINGLE_H_SPACE        = 140;
		final int SINGLE_V_SPACE        = 160;
		final int SINGLE_BTN_IMAGE_SIZE = 64;

		state = newState;
		keyControl.allKeyDisable();
		if (state == STATE_TITLE) {
			} else 
		if (state == STATE_MENU) {
			// Slot i becomes button TAP_NEWGAME + i. num counts the shown buttons so the row can
			// be centred, e.g. on an 800-wide screen 5 buttons start at x (800 - 700) / 2 = 50,
			// and 3 start at 190.
			boolean enable[] = new boolean[5];
			
			int num = 3;
			
			enable[0] = true; // Story
			enable[3] = true; // Gallery
			enable[4] = true; // option
			if (loadEnable) {
				enable[1] = true; // load
				num++;
				}
			if (stageselectEnable) {
				enable[2] = true; // stage select
				num++;
				}
			
			int x = (CommonHelper.getScrW() - (num * SINGLE_H_SPACE)) / 2;
			int y = (CommonHelper.getScrH() - SINGLE_BUTTON_SIZE) / 2;
			for (int i = 0 ; i < 5 ; i++) {
				if (enable[i]) {
					// Icon cell is (64 * (i % 4), 64 * (i / 4)), so option (i = 4) wraps to cell
					// (0, 64). Each 64-pixel cell is drawn at 128x128.
					keyControl.setTapButtonEx(KeyControl.TAP_NEWGAME + i, IMAGE_TITLE_BTN, x, y, SINGLE_BUTTON_SIZE, SINGLE_BUTTON_SIZE, SINGLE_BTN_IMAGE_SIZE * (i % 4), SINGLE_BTN_IMAGE_SIZE * (i / 4), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE);
					x += SINGLE_H_SPACE;
					}
				}
			keyControl.setSelectButton(keyTapRes);
			} else
		if (state == STATE_DIFFICULTY) {
			boolean enable[] = new boolean[DIFFICULTY_MAX];
			
			int num = 0;
			
			// A single stage offers each difficulty only when its own STAGE10 has a score. Story
			// mode always offers easy and normal and adds hard once normal is cleared.
			if (singleStage) {
				if (stageselectEasyEnable) {
					enable[0] = true; // stage select
					num++;
					}
				if (stageselectNormalEnable) {
					enable[1] = true; // stage select
					num++;
					}
				if (stageselectHardEnable) {
					enable[2] = true; // stage select
					num++;
					}
				} else {
					enable[0] = true; // EASY
					num++;
					enable[1] = true; // Normal
					num++;
					if (hardEnable) {
						enable[2] = true; // HARD
						num++;
						}
					}
			
			int x = (CommonHelper.getScrW() - (num * SINGLE_H_SPACE)) / 2;
			int y = (CommonHelper.getScrH() - SINGLE_BUTTON_SIZE) / 2;
			for (int i = 0 ; i < DIFFICULTY_MAX ; i++) {
				if (enable[i]) {
					// Difficulty icons sit on the second sheet row after one cell, e.g. easy (i =
					// 0) uses (64, 64) and hard (i = 2) uses (192, 64).
					keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_1 + i, IMAGE_TITLE_BTN, x, y, SINGLE_BUTTON_SIZE, SINGLE_BUTTON_SIZE, SINGLE_BTN_IMAGE_SIZE * i + SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE);
					x += SINGLE_H_SPACE;
					}
				}
			// TAP_BACK is the shared back button, always at the bottom-left using sheet cell
			// (128, 128).
			keyControl.setTapButtonEx(KeyControl.TAP_BACK, IMAGE_TITLE_BTN, 0, CommonHelper.getScrH() - (SINGLE_BTN_IMAGE_SIZE * 1), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, 128, 128, 64, 64);

			keyControl.setSelectButton(keyTapRes);
			} else
		if (state == STATE_STAGE) {
			// Stage buttons form rows of 5 centred for two rows spaced 160 apart. The wrap happens
			// only after i == 4, so every later stage stays on the second row.
			int x = (CommonHelper.getScrW() - (5 * SINGLE_H_SPACE)) / 2;
			int x_ofs = x;
			int y = (CommonHelper.getScrH() - (2 * SINGLE_V_SPACE)) / 2;
			for (int i = 0 ; i < STAGE_MAX ; i++) {
				keyControl.setTapButtonEx(KeyControl.TAP_STAGE1 + i, IMAGE_STAGE_BTN, x, y, SINGLE_BUTTON_SIZE, SINGLE_BUTTON_SIZE, (i % 4) * SINGLE_BTN_IMAGE_SIZE, (i / 4) * SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE);
				if (i == 4) {
					x  = x_ofs;
					y += SINGLE_V_SPACE;
					} else {
						x += SINGLE_H_SPACE;
						}
				}
			keyControl.setTapButtonEx(KeyControl.TAP_BACK, IMAGE_TITLE_BTN, 0, CommonHelper.getScrH() - (SINGLE_BTN_IMAGE_SIZE * 1), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, 128, 128, 64, 64);

			keyControl.setSelectButton(keyTapRes);
			} else
		if (state == STATE_GALLERY) {
			final int GALLERY_BUTTON_SIZE = 64;
	
			final int GALLERY_W = 80;
			final int GALLERY_H = 96;
			final int GALLERY_ROW = 10;
			
			// 10 columns 80 wide and 3 rows 96 tall, shifted right by GALLERY_W / 8 = 10, e.g. on
			// an 800-wide screen the first column is at x = 10.
			int x = (CommonHelper.getScrW() - (GALLERY_ROW * GALLERY_W)) / 2;
			x += GALLERY_W / 8;
			int x_ofs = x;
			int y = (CommonHelper.getScrH() - (GALLERY_H * 3)) / 2;
			for (int i = 0 ; i < GALLERY_MAX ; i++) {
				int tx;
				int ty;
				if (galleryImageEnable[i]) {
					// Unlocked thumbnails sit 8 per sheet row, so index 9 uses cell (64, 64).
					// Every locked slot shares cell (384, 192).
					tx =  GALLERY_BUTTON_SIZE * (i % 8);
					ty =  GALLERY_BUTTON_SIZE * (i / 8);
					} else {
						// locked thumbnail
						tx = GALLERY_BUTTON_SIZE * 6;
						ty = GALLERY_BUTTON_SIZE * 3;
						}
				keyControl.setTapButtonEx(KeyControl.TAP_BUTTON_1 + i, IMAGE_THUMBNAIL, x, y, GALLERY_BUTTON_SIZE, GALLERY_BUTTON_SIZE, tx, ty, GALLERY_BUTTON_SIZE, GALLERY_BUTTON_SIZE);
				keyControl.setSelectButtonEnable(KeyControl.TAP_BUTTON_1 + i, galleryImageEnable[i]);
				if (i % GALLERY_ROW == GALLERY_ROW - 1) {
					x  = x_ofs;
					y += GALLERY_H;
					} else {
						x += GALLERY_W;
						}
				}
			keyControl.setTapButtonEx(KeyControl.TAP_BACK, IMAGE_TITLE_BTN, 0, CommonHelper.getScrH() - (SINGLE_BTN_IMAGE_SIZE * 1), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, 128, 128, 64, 64);
			keyControl.setSelectButton(keyTapRes);
			} else
		if (state == STATE_GALLERY_VIEW) {
			keyControl.setTapButtonEx(KeyControl.TAP_BACK, IMAGE_TITLE_BTN, 0, CommonHelper.getScrH() - (SINGLE_BTN_IMAGE_SIZE * 1), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, 128, 128, 64, 64);
			// TAP_WALLPAPER sets the shown gallery image as wallpaper; it sits two button heights
			// above back.
			keyControl.setTapButtonEx(KeyControl.TAP_WALLPAPER, IMAGE_TITLE_BTN, 0, CommonHelper.getScrH() - (SINGLE_BTN_IMAGE_SIZE * 3), SINGLE_BTN_IMAGE_SIZE, SINGLE_BTN_IMAGE_SIZE, 0, 192, 64, 64);
			} else
		if (state == STATE_OPTION) {
			// The option screen gets the texture slot that holds its art.
			optionManager.start(IMAGE_OPTION);
			}
	}
}
