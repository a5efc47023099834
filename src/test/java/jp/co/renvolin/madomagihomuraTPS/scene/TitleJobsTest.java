/*
 * Drives the title-side scenes through GLRender on the 800x480 screen: the title menu, difficulty
 * and stage select, the story tutorial, loading, options and the staff roll. start writes a save
 * as clearing a stage would, builds a GameHarness and taps past the title, so each test begins at
 * the menu that save allows. Each test then taps buttons and checks the scene state, which tap
 * buttons are enabled, the statics the game scene is started from, and what is saved.
 * GameHarness.get and set reach the private state on both sides.
 */
package jp.co.renvolin.madomagihomuraTPS.scene;

import static jp.co.renvolin.madomagihomuraTPS.GameHarness.get;
import static jp.co.renvolin.madomagihomuraTPS.GameHarness.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.renvolin.madomagihomuraTPS.GameHarness;
import jp.co.renvolin.madomagihomuraTPS.gamescene.GameScene;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

/** The title-side jobs, touched on the 800x480 screen through GLRender. */
@RunWith(RobolectricTestRunner.class)
public class TitleJobsTest {
	/**
	 * Values of the title scene's state field.
	 */
	private static final int MENU = 2, DIFFICULTY = 3, STAGE = 4;
	/**
	 * The back button's screen point.
	 */
	private static final int BACK_X = 32, BACK_Y = 448;
	private GameHarness h;

	/** Writes save.sav as a cleared stage does, then starts the game. */
	private void start(int continueStage, int continueDifficulty, int clearedDifficulty) {
		// The save is written from SceneBase's statics, so they are reset and set before
		// saveSaveData.
		CommonHelper.setContext(RuntimeEnvironment.getApplication());
		SceneBase.sceneInit();
		set(SceneBase.class, "continueStage", continueStage);
		set(SceneBase.class, "continueDifficulty", continueDifficulty);
		// -1 clears no stage; otherwise bestScore at that difficulty, index 9, gets 100.
		if (clearedDifficulty >= 0) {
			((int[][]) get(SceneBase.class, "bestScore"))[clearedDifficulty][9] = 100;
		}
		SceneBase.saveSaveData();
		h = new GameHarness();
		// Five frames, then a tap at the centre leaves the title for the menu.
		h.frames(5);
		h.tap(400, 300);
	}

	private int state() {
		return (Integer) get(h.scene(), "state");
	}

	private static List<Integer> buttons() {
		// The indices of the tap buttons that are currently enabled.
		boolean[] enabled = (boolean[]) get(get(BasicInfo.class, "keyControl"), "tapButtonEnable");
		List<Integer> on = new ArrayList<>();
		for (int i = 0; i < enabled.length; i++) {
			if (enabled[i]) {
				on.add(i);
			}
		}
		return on;
	}

	/** Taps button k of a centred row of n 128-wide buttons, 140 apart. */
	private void tapRow(int n, int k) {
		// For n = 3 and k = 0: (800 - 420) / 2 + 0 + 64 = 254; for n = 5: 50 + 64 = 114.
		h.tap((800 - n * 140) / 2 + k * 140 + 64, 240);
	}

	@Test
	public void theTitleOpensTheMenuWithWhatTheSaveAllows() {
		start(0, 0, -1);
		assertEquals(MENU, state());
		// A fresh save enables buttons 0, 3 and 4; the first opens buttons 0, 1 and 31.
		assertEquals(List.of(0, 3, 4), buttons());
		tapRow(3, 0);
		assertEquals(List.of(0, 1, 31), buttons());

		start(3, 0, 1);
		// With a continue and a cleared stage all five buttons are on, and the first opens the
		// difficulty state with 0, 1, 2 and 31.
		assertEquals(List.of(0, 1, 2, 3, 4), buttons());
		tapRow(5, 0);
		assertEquals(DIFFICULTY, state());
		assertEquals(List.of(0, 1, 2, 31), buttons());
		h.tap(BACK_X, BACK_Y);
		assertEquals(MENU, state());
	}

	@Test
	public void storyPagesTheTutorialAndSkipsIntoStageOne() {
		start(0, 0, -1);
		tapRow(3, 0);
		// The first of three buttons, then the second of two, opens the tutorial.
		tapRow(2, 1);
		assertTrue(h.scene() instanceof TutorialScene);
		h.frames(35);
		// Eight taps on the right stop at page 6, and eight on the left stop at page 0.
		for (int i = 0; i < 8; i++) {
			h.tap(736, 240);
		}
		assertEquals(6, get(h.scene(), "pageIndex"));
		assertTrue(h.gl.lastFrame().contains("tutorial6"));
		for (int i = 0; i < 8; i++) {
			h.tap(64, 240);
		}
		assertEquals(0, get(h.scene(), "pageIndex"));
		// The tap at (736, 64) leaves the tutorial for stage 0 at difficulty 1 as a full game.
		h.tap(736, 64);
		h.frames(35);
		assertTrue(h.scene() instanceof GameScene);
		assertEquals(0, get(SceneBase.class, "currentStage"));
		assertEquals(1, get(SceneBase.class, "difficulty"));
		assertFalse((Boolean) get(SceneBase.class, "singleStage"));
	}

	@Test
	public void loadResumesTheSavedStageAndDifficulty() {
		start(4, 2, -1);
		// The second of four buttons starts the saved stage 4 at difficulty 2.
		tapRow(4, 1);
		assertTrue(h.scene() instanceof GameScene);
		assertEquals(4, get(SceneBase.class, "currentStage"));
		assertEquals(2, get(SceneBase.class, "difficulty"));
	}

	@Test
	public void stageSelectStartsOneStageOnAClearedDifficulty() {
		start(0, 0, 1);
		tapRow(4, 1);
		assertEquals(STAGE, state());
		// With a cleared difficulty, the second of four buttons opens stage select with 11
		// buttons.
		assertEquals(11, buttons().size());
		// The tap at (394, 144) opens a difficulty choice with only buttons 1 and 31; back twice
		// returns to the menu.
		h.tap(50 + 2 * 140 + 64, 80 + 64);
		assertEquals(DIFFICULTY, state());
		assertEquals(List.of(1, 31), buttons());
		h.tap(BACK_X, BACK_Y);
		assertEquals(STAGE, state());
		h.tap(BACK_X, BACK_Y);
		assertEquals(MENU, state());
		tapRow(4, 1);
		h.tap(50 + 2 * 140 + 64, 80 + 160 + 64);
		// The tap at (394, 304), then the only button in the row, starts stage 7 alone at
		// difficulty 1.
		tapRow(1, 0);
		assertTrue(h.scene() instanceof GameScene);
		assertEquals(7, get(SceneBase.class, "currentStage"));
		assertEquals(1, get(SceneBase.class, "difficulty"));
		assertTrue((Boolean) get(SceneBase.class, "singleStage"));
	}

	@Test
	public void optionsApplyAtOnceAndAreLoadedAtTheNextStart() {
		start(0, 0, -1);
		tapRow(3, 2);
		h.tap(400, 192);
		h.tap(448 + 32, 160 + 32);
		float[] volume = (float[]) get(get(BasicInfo.class, "soundManager"), "volume");
		// The options take effect at once: the first volume goes to 1/3 and then to 0 without
		// leaving the screen.
		assertEquals(1 / 3f, volume[0], 0.001f);
		h.tap(384 + 32, 64 + 32);
		h.tap(448 + 32, 64 + 32);
		assertEquals(0f, volume[0], 0.001f);
		h.tap(BACK_X, BACK_Y);
		h.tap(400, 288);
		h.tap(640 + 32, 112 + 32);
		h.tap(384 + 32, 208 + 32);
		h.tap(384 + 32, 304 + 32);
		h.tap(BACK_X, BACK_Y);
		h.tap(BACK_X, BACK_Y);
		assertEquals(MENU, state());
		// After leaving the options, option.sav holds exactly these eight bytes.
		byte[] saved = CommonHelper.readStorage("option.sav");
		assertArrayEquals(new byte[] { 0, 0, 1, 3, 3, 4, 1, 0 }, saved);

		// A new GameHarness reads the options back: sensitivity 4, y inverted and aim assist 0.
		h = new GameHarness();
		assertEquals(4, BasicInfo.getSensitive());
		assertTrue(BasicInfo.isYInvert());
		assertEquals(0, BasicInfo.getAimassist());
	}

	@Test
	public void theStaffRollShowsLogoRollAndEndThenTheTitleOrSkipsEarly() {
		h = new GameHarness();
		SceneBase.setNextScene(SceneBase.SCENE_STAFF);
		List<String> shown = new ArrayList<>();
		// Runs up to 5000 frames until the title comes back after at least one of the roll's
		// images was seen.
		for (int i = 0; i < 5000 && !(h.scene() instanceof TitleScene && !shown.isEmpty()); i++) {
			h.frames(1);
			for (String image : h.gl.lastFrame()) {
				if (!shown.contains(image) && List.of("logo", "staff", "end").contains(image)) {
					shown.add(image);
				}
			}
		}
		assertTrue(shown.containsAll(List.of("logo", "staff")));
		// Images are kept in the order first seen, so "end" third means it came after the other
		// two.
		assertEquals("end", shown.get(2));
		assertTrue(h.scene() instanceof TitleScene);

		SceneBase.setNextScene(SceneBase.SCENE_STAFF);
		h.frames(5);
		// The tap at (768, 16) skips the roll; within 15 frames the title is back.
		h.tap(768, 16);
		h.frames(15);
		assertTrue(h.scene() instanceof TitleScene);
	}
}
