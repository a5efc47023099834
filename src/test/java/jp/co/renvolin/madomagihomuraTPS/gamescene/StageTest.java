/*
 * Plays the stages through GameScene, with GLRender stepped frame by frame by GameHarness. Tests
 * start a stage, press on-screen controls by touching the 800x480 screen at fixed points or hand
 * GLRender raw multi-finger events, and then read scene, field, enemy and save state through
 * GameHarness.get. Aim assist is set by hand so movement and shooting don't depend on the saved
 * option. The cleared-stage tests build on each other: reachLastRegion leads to the boss,
 * bossAfterCutIn waits out the cut-in, and clearAndLeave beats the boss and taps through the
 * result.
 */
package jp.co.renvolin.madomagihomuraTPS.gamescene;

import static jp.co.renvolin.madomagihomuraTPS.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import jp.co.renvolin.madomagihomuraTPS.GameHarness;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.scene.StaffScene;
import jp.co.renvolin.madomagihomuraTPS.scene.TitleScene;
import jp.co.renvolin.madomagihomuraTPS.start.Driver;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;

/** The stages, played through GameScene as GLRender runs it. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
	/**
	 * Values compared with GameScene.state.
	 */
	private static final int ACTION = 1, PAUSE = 2, GAMEOVER = 3, CLEAR = 4;
	/**
	 * Screen points of the jump and shot buttons.
	 */
	private static final int JUMP_X = 752, JUMP_Y = 432, SHOT_X = 704, SHOT_Y = 336;
	private GameHarness h;

	@Before
	public void start() {
		h = new GameHarness();
	}

	private void aimAssist(int level) {
		((byte[]) get(BasicInfo.class, "optionParam"))[7] = (byte) level;
	}

	private static int squad(GameScene g) {
		// Reads the field's current squad index.
		return (Integer) get(g.gameField, "currentEnemyScuad");
	}

	/** Holds the direction pad pushed by (dx, dy) for n frames. */
	private void walk(int dx, int dy, int n) {
		// The pad is pressed at (144, 336) and then moved by (dx, dy), so the pad sees the offset.
		h.touch(MotionEvent.ACTION_DOWN, 144, 336);
		h.frames(1);
		h.touch(MotionEvent.ACTION_MOVE, 144 + dx, 336 + dy);
		h.frames(n);
		h.touch(MotionEvent.ACTION_UP, 144 + dx, 336 + dy);
		h.frames(1);
	}

	/** Hands GLRender a touch of the fingers {id, x, y}, as Driver.fingers builds it. */
	private void fingers(int action, int index, int[]... fingers) {
		// GLRender gets the event directly, without going through the activity.
		MotionEvent event = Driver.fingers(action, index, fingers);
		h.render.touchEvent(event);
		event.recycle();
	}

	/** Walks from the start to the far edge of region 1 and long-jumps into the last region. */
	private void reachLastRegion(GameScene g) {
		aimAssist(0);
		// 150 frames of pushing up walk to the edge of region 1; the jump and 100 frames then land
		// in region 2.
		walk(0, -60, 150);
		h.tap(JUMP_X, JUMP_Y);
		h.frames(100);
		assertEquals(2, g.gameField.getNowRegion());
	}

	@Test
	public void everyStageLoadsWithItsSquadsAndGuides() {
		// The count of distinct enemy types in the first four squads, one entry per stage.
		int[] types = { 2, 6, 8, 5, 7, 6, 9, 7, 8, 11 };
		for (int stage = 0; stage < 10; stage++) {
			// The same harness starts every stage in turn, so each start must reset what the last
			// stage left.
			GameScene g = h.startGame(stage, 0, true);
			h.frames(20);
			assertEquals(3, get(g.gameField, "regionNum"));
			// Every stage has 3 regions, 52 collisions and 5 squads, the last one with flag 2.
			assertEquals(52, get(g.gameField, "collisionNum"));
			Object[] squads = (Object[]) get(g.gameField, "enemySquadList");
			assertEquals(5, squads.length);
			assertEquals(2, get(squads[4], "flag"));
			Set<Integer> seen = new HashSet<>();
			for (int i = 0; i < 4; i++) {
				// A squad with a null enemyType adds no types.
				for (int type : get(squads[i], "enemyType") == null ? new int[0] : (int[]) get(squads[i], "enemyType")) {
					seen.add(type);
				}
			}
			assertEquals("stage " + stage, types[stage], seen.size());
			Object[] regions = (Object[]) get(g.gameField, "fieldRegion");
			assertTrue((Boolean) get(regions[0], "guidePointEnable"));
			assertTrue((Boolean) get(regions[1], "guidePointEnable"));
			assertEquals(0, g.gameField.getNowRegion());
			assertEquals(1.8f, g.playerObject.getPos().y, 0.01f);
			// The sky image is numbered 2 * stage: stage 3 shows "sky6".
			assertTrue(h.gl.lastFrame().contains("sky" + (2 * stage)));
		}
	}

	@Test
	public void walkingJumpingAndTheLongJumpCrossTheRegions() {
		GameScene g = h.startGame(0, 0, true);
		aimAssist(0);
		h.frames(10);
		assertEquals(2, squad(g));
		// While the jump button is held the player rises above 2.0; 60 frames later it is back on
		// the ground at 1.8.
		h.touch(MotionEvent.ACTION_DOWN, JUMP_X, JUMP_Y);
		h.frames(5);
		h.touch(MotionEvent.ACTION_UP, JUMP_X, JUMP_Y);
		assertTrue(g.playerObject.getPos().y > 2.0f);
		h.frames(60);
		assertEquals(1.8f, g.playerObject.getPos().y, 0.01f);

		// 60 frames of walking reach region 1 and squad 4.
		walk(0, -60, 60);
		assertEquals(1, g.gameField.getNowRegion());
		assertEquals(4, squad(g));
		walk(0, -60, 90);
		float x = g.playerObject.getPos().x;
		assertTrue(x > 38 && x < 40);
		walk(0, -60, 10);
		// At the edge x stays between 38 and 40, and ten more frames of walking don't move it.
		assertEquals(x, g.playerObject.getPos().x, 0.001f);

		h.tap(JUMP_X, JUMP_Y);
		h.frames(160);
		// The long jump lands in region 2, past x = 50, back on the ground.
		assertEquals(2, g.gameField.getNowRegion());
		assertTrue(g.playerObject.getPos().x > 50);
		assertEquals(1.8f, g.playerObject.getPos().y, 0.01f);
	}

	@Test
	public void theSecondFingerWalksOnAfterTheFirstLifts() {
		GameScene g = h.startGame(0, 0, true);
		aimAssist(0);
		h.frames(10);
		// One finger with id 0 on the screen and one with id 1 on the pad.
		int[] look = { 0, 400, 200 }, pad = { 1, 144, 336 };
		fingers(MotionEvent.ACTION_DOWN, 0, look);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, look, pad);
		// The first finger lifts while the pad finger stays down as index 1.
		fingers(MotionEvent.ACTION_POINTER_UP, 0, look, pad);
		float x = g.playerObject.getPos().x;
		// Only the pad finger is left, moved up by 60, so it has to go on walking after the first
		// finger lifted.
		fingers(MotionEvent.ACTION_MOVE, 0, new int[] { 1, 144, 276 });
		h.frames(30);
		assertTrue(g.playerObject.getPos().x > x + 3);
		fingers(MotionEvent.ACTION_UP, 0, new int[] { 1, 144, 276 });
		h.frames(10);
		x = g.playerObject.getPos().x;
		h.frames(10);
		// Once the pad finger is up and ten frames have settled, the player no longer moves.
		assertEquals(x, g.playerObject.getPos().x, 0.001f);
	}

	@Test
	public void itemsArePickedAndShootingKillsForScore() {
		GameScene g = h.startGame(1, 0, true);
		aimAssist(0);
		h.frames(10);
		// Stage 1 starts with three enemies.
		assertEquals(3, g.objectManager.getEnemyObjectNum());
		walk(-60, 60, 30);
		// The walk ends with the machine gun picked up as the main weapon.
		assertEquals(PlayerObject.WEAPON_MG, g.playerObject.getWeaponMain());

		aimAssist(3);
		h.touch(MotionEvent.ACTION_DOWN, SHOT_X, SHOT_Y);
		// The shot button is held for at most 900 frames, stopping at the first score.
		for (int i = 0; i < 900 && g.score == 0; i++) {
			h.frames(1);
		}
		h.touch(MotionEvent.ACTION_UP, SHOT_X, SHOT_Y);
		// At least 10 points and at least one enemy fewer.
		assertTrue(g.score >= 10);
		assertTrue(g.objectManager.getEnemyObjectNum() < 3);
	}

	private EnemyObject bossAfterCutIn(GameScene g) {
		reachLastRegion(g);
		h.frames(2);
		// Two frames after entering region 2 the boss cut-in is on and its cut_0 image is drawn.
		assertTrue(g.gameField.isBossCutin());
		assertTrue(h.gl.lastFrame().contains("cut_0"));
		h.frames(100);
		// 100 frames later the boss is read from the field.
		return (EnemyObject) get(g.gameField, "bossEnemy");
	}

	@Test
	public void theBossPatternsEndInTheResultWhichSavesAndLeadsOn() {
		GameScene g = h.startGame(0, 1, false);
		EnemyObject boss = bossAfterCutIn(g);
		// Stage 0 at difficulty 1 has three boss patterns.
		int patterns = boss.getBossPatternMax();
		assertEquals(3, patterns);
		for (int p = 0; p < patterns; p++) {
			assertEquals(p, boss.getNowBossPattern());
			// Damage equal to the boss's hp ends the current pattern; the next starts within 70
			// frames.
			boss.damage(boss.getHp(), 0);
			h.frames(70);
		}
		// 120 frames after the last pattern the scene reaches the clear state.
		h.frames(120);
		assertEquals(CLEAR, g.state);
		// Two taps go through the result, which saves score, time and rank under difficulty 1 and
		// stage 0.
		h.tap(400, 240);
		h.tap(400, 240);
		int[][] bestScore = (int[][]) get(SceneBase.class, "bestScore");
		assertEquals(g.score, bestScore[1][0]);
		assertEquals(g.gameTime, ((int[][]) get(SceneBase.class, "bestTime"))[1][0]);
		assertEquals(g.clearRank, ((int[][]) get(SceneBase.class, "bestRank"))[1][0]);
		h.frames(70);
		assertTrue(h.scene() instanceof GameScene);
		// Not a single stage, so the game goes on to stage 1.
		assertEquals(1, get(SceneBase.class, "currentStage"));

		int score = bestScore[1][0];
		// A new GameHarness is built, and the continue values and best score are checked again
		// after its first frames.
		new GameHarness();
		assertEquals(1, get(SceneBase.class, "continueStage"));
		assertEquals(1, get(SceneBase.class, "continueDifficulty"));
		assertEquals(score, ((int[][]) get(SceneBase.class, "bestScore"))[1][0]);
	}

	private void clearAndLeave(GameScene g) {
		EnemyObject boss = bossAfterCutIn(g);
		for (int p = 0; p < boss.getBossPatternMax(); p++) {
			boss.damage(boss.getHp(), 0);
			h.frames(70);
		}
		h.frames(120);
		h.tap(400, 240);
		h.tap(400, 240);
		h.frames(70);
	}

	@Test
	public void aClearedSingleStageGoesToTheTitleAndStageTenToTheStaffRoll() {
		clearAndLeave(h.startGame(4, 0, true));
		assertTrue(h.scene() instanceof TitleScene);
		clearAndLeave(h.startGame(9, 0, false));
		assertTrue(h.scene() instanceof StaffScene);
		// Clearing stage 9 through the story ends with the staff roll and sets continueStage back
		// to 0.
		assertEquals(0, get(SceneBase.class, "continueStage"));
	}

	@Test
	public void gameOverContinuesOrQuitsAndPauseReturnsOptionsOrTitle() {
		GameScene g = h.startGame(0, 0, true);
		h.frames(10);
		// The score is set above 0 so the reset after continuing can be seen.
		g.addScore(50);
		g.playerObject.damage(99);
		h.frames(60);
		assertEquals(GAMEOVER, g.state);
		// 400 - 192 + 64 = 272, tapped twice with 40 frames between, continues: back to the action
		// state, score 0 and the player alive.
		h.tap(400 - 192 + 64, 240);
		h.frames(40);
		h.tap(400 - 192 + 64, 240);
		assertEquals(ACTION, g.state);
		assertEquals(0, g.score);
		assertFalse(g.playerObject.isDead());

		// The pause button at (528, 48) opens the pause state.
		h.tap(400 + 96 + 32, 16 + 32);
		assertEquals(PAUSE, g.state);
		// The tap at (240, 240) goes back to the action state.
		h.tap(400 - 224 + 64, 240);
		assertEquals(ACTION, g.state);
		h.tap(400 + 96 + 32, 16 + 32);
		// The tap at (400, 240) opens the options; the back button at (32, 448) returns to the
		// pause state.
		h.tap(400 - 64 + 64, 240);
		assertTrue(h.gl.lastFrame().contains("option"));
		h.tap(32, 448);
		assertEquals(PAUSE, g.state);
		// The tap at (560, 240) goes to the title.
		h.tap(400 + 96 + 64, 240);
		h.frames(5);
		assertTrue(h.scene() instanceof TitleScene);

		g = h.startGame(0, 0, true);
		h.frames(10);
		g.playerObject.damage(99);
		h.frames(100);
		// After a second game over, the tap at (528, 240) goes to the title.
		h.tap(400 + 64 + 64, 240);
		h.frames(70);
		assertTrue(h.scene() instanceof TitleScene);
	}
}
