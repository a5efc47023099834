package jp.co.renvolin.madomagihomuraTPS;

import static jp.co.renvolin.madomagihomuraTPS.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jp.co.renvolin.madomagihomuraTPS.host.ShadowWallpaperManager;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.start.Driver;
import jp.co.renvolin.madomagihomuraTPS.system.BasicInfo;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;
import jp.co.renvolin.madomagihomuraTPS.system.SoundManager;

/** The jobs that run through AppliActivity's loop, dialogs and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
	private Driver driver;

	/**
	 * Runs after every test; a finished activity is left alone.
	 */
	@After
	public void leave() {
		if (!driver.activity.isFinishing()) {
			driver.controller.pause();
		}
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits a little real time with the main looper idle, and tells whether frames were drawn. */
	private static boolean drawsWhileWaiting(Driver driver) {
		// About 20 rounds of 15 ms, some 300 ms of real time, with the main looper idled each
		// round.
		int frames = driver.gl.frames();
		for (int i = 0; i < 20; i++) {
			driver.idle();
			Driver.pause(15);
		}
		return driver.gl.frames() != frames;
	}

	private static int count(Driver driver, int rawId) {
		// Locks the list because players can be created from the game's threads while it is
		// counted.
		synchronized (driver.sounds) {
			return Collections.frequency(driver.sounds, driver.sound(rawId));
		}
	}

	@Test
	public void galleryOpensUnlockedPicturesAndSetsTheWallpaperOnYes() {
		// The save is written before the Driver starts, so the activity loads a stage already
		// ranked A.
		CommonHelper.setContext(RuntimeEnvironment.getApplication());
		SceneBase.sceneInit();
		((int[][]) get(SceneBase.class, "bestRank"))[0][2] = SceneBase.RANK_A;
		SceneBase.saveSaveData();
		driver = new Driver();
		driver.waitFrames(5);
		driver.tap(400, 300);
		driver.tap(394, 240);
		driver.waitFrames(12);
		driver.tap(42, 128);
		driver.waitFrames(12);
		// The gallery plays se1 exactly once while it opens.
		assertEquals(1, count(driver, R.raw.se1));
		driver.tap(202, 128);
		driver.waitFrames(12);
		assertTrue(driver.gl.lastFrame().contains("gallery2"));

		int wallpapers = ShadowWallpaperManager.count();
		driver.tap(32, 320);
		assertEquals(message(R.string.wallpaper), shadowOf(dialog()).getMessage().toString());
		// No leaves the wallpaper count where it was.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		driver.waitFrames(30);
		assertEquals(wallpapers, ShadowWallpaperManager.count());

		driver.tap(32, 320);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After yes, the idle brings up a second dialog with the wallpaper4 message while the
		// wallpaper is set.
		driver.idle();
		assertEquals(message(R.string.wallpaper4), shadowOf(dialog()).getMessage().toString());
		driver.waitFrames(30);
		// One wallpaper is set, at 960x800, with the wallpaper2 toast, and the dialog is closed.
		assertEquals(wallpapers + 1, ShadowWallpaperManager.count());
		assertEquals("960x800", ShadowWallpaperManager.size());
		assertEquals(message(R.string.wallpaper2), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void theExitDialogStopsTheLoopUntilNoOrCancelAndYesFinishes() {
		driver = new Driver();
		driver.waitFrames(5);
		driver.back();
		assertEquals(message(R.string.exit), shadowOf(dialog()).getMessage().toString());
		// The open dialog stops the loop; No and cancel let it draw again, and yes finishes the
		// activity.
		assertFalse(drawsWhileWaiting(driver));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(drawsWhileWaiting(driver));
		driver.back();
		dialog().cancel();
		assertTrue(drawsWhileWaiting(driver));
		driver.back();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertTrue(driver.activity.isFinishing());
	}

	@Test
	public void leavingStopsLoopAndSoundAndComingBackRestartsTheMusic() {
		driver = new Driver();
		driver.waitFrames(10);
		// The array is read once; the later checks see its slot 0 change because it is the same
		// array.
		MediaPlayer[] players = (MediaPlayer[]) get(get(BasicInfo.class, "soundManager"), "sounds");
		assertTrue(players[0].isPlaying());
		int bgm = count(driver, R.raw.bgm2);
		driver.controller.pause().stop();
		// Leaving clears slot 0 and stops drawing; coming back creates a bgm2 player once more and
		// plays it in slot 0.
		assertNull(players[0]);
		assertFalse(drawsWhileWaiting(driver));
		driver.controller.restart().resume();
		driver.waitFrames(10);
		assertEquals(bgm + 1, count(driver, R.raw.bgm2));
		assertNotNull(players[0]);
		assertTrue(players[0].isPlaying());
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneLoop() throws InterruptedException {
		driver = new Driver();
		driver.waitFrames(5);
		// The loop thread from before the pause; the checks below need it to end on its own.
		Thread loop = (Thread) get(driver.activity, "mainThread");
		// The loop is held in a tick, as by a slow frame, while the activity leaves and comes back.
		synchronized (get(driver.activity, "glRender")) {
			Driver.pause(100);
			driver.controller.pause().resume();
		}
		// Within one second the old thread must have ended while drawing still goes on, so only
		// the new loop is left.
		loop.join(1000);
		assertFalse(loop.isAlive());
		assertTrue(drawsWhileWaiting(driver));
	}

	@Test
	public void askingForTheMusicThatPlaysStillLetsTheOtherTracksPlay() {
		driver = new Driver();
		driver.waitFrames(10);
		SoundManager sounds = (SoundManager) get(BasicInfo.class, "soundManager");
		// After BGM3 is asked for and a bomb effect played, bgm2 has still been created only once
		// and se2 once.
		sounds.playSound(SoundManager.TRACK_BGM, SoundManager.BGM3, true);
		sounds.playSound(SoundManager.TRACK_SE, SoundManager.SE_BOMB);
		driver.waitFrames(10);
		assertEquals(1, count(driver, R.raw.bgm2));
		assertEquals(1, count(driver, R.raw.se2));
	}

	@Test
	public void theLoopOpensRequestedUrlsAndFinishesOnRequest() {
		driver = new Driver();
		driver.waitFrames(5);
		CommonHelper.setOpenUrl("http://example.com/news");
		// The URL is picked up in the next frame; the idle then runs the start that was posted to
		// the main looper.
		driver.waitFrames(1);
		driver.idle();
		Intent intent = shadowOf(driver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news", intent.getDataString());

		// A full leave and return runs first, so finishFlag is read by the new loop.
		driver.controller.pause().stop().restart().resume();
		CommonHelper.finishFlag = true;
		driver.waitFrames(5);
		assertTrue(driver.activity.isFinishing());
	}
}
