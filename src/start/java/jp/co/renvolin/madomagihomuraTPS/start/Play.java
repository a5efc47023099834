/*
 * Plays the game by hand from standard input, one command per line, using the real activity under
 * Robolectric. main runs Session as a JUnit test, which builds a Driver, reads lines until quit,
 * end of input or the activity finishing, and maps each word onto a Driver touch, key, dialog
 * button or lifecycle step. After each command it prints only what changed since the last one:
 * dialogs, toasts, started activities, wallpapers and the images of the last frame. The app's
 * files are copied in before the activity starts and copied back after every command, so a later
 * run carries on from the same save.
 */
package jp.co.renvolin.madomagihomuraTPS.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import jp.co.renvolin.madomagihomuraTPS.host.ShadowWallpaperManager;

/**
 * The start: runs the game in Robolectric and plays it from standard input, one command a line.
 * The app's private files are kept in run/files between runs.
 */
public class Play {
	public static void main(String[] args) {
		// Session needs the Robolectric runner, so it runs through JUnitCore and not as a plain
		// call.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			// Failures are only printed; the exit code below shows whether the session passed.
			System.out.println(failure.getTrace());
		}
		// The game's loop and sound threads are not daemons, so the start ends the JVM itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		/**
		 * Relative to the working directory; it is created on the first copy back.
		 */
		private static final File SAVED = new File("run/files");
		private Driver driver;
		private Dialog dialog;
		private Toast toast;
		private int wallpapers;

		@Test
		public void play() throws IOException {
			// The saved files have to be in place before the Driver builds the activity, which
			// reads them while it starts.
			copy(SAVED, RuntimeEnvironment.getApplication().getFilesDir());
			driver = new Driver();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while (!driver.activity.isFinishing() && (line = in.readLine()) != null) {
				// A blank line splits into one empty word, so it runs no command but still reports
				// and saves.
				String[] word = line.trim().split("\\s+");
				if (word[0].equals("quit")) {
					break;
				}
				// An unknown command skips the report and the copy back.
				if (!word[0].isEmpty() && !command(word)) {
					System.out.println("unknown command: " + line.trim());
					continue;
				}
				report();
				// Copied after every command so a save made by that command outlives the JVM,
				// which System.exit ends.
				copy(driver.activity.getFilesDir(), SAVED);
			}
			// Only a finishing activity prints this; quit and end of input leave quietly.
			if (driver.activity.isFinishing()) {
				System.out.println("finished");
			}
		}

		private boolean command(String[] word) {
			// x and y are read only when two more words follow the command; otherwise both are 0.
			// "wait" reads its count from word[1] on its own.
			int x = word.length > 2 ? Integer.parseInt(word[1]) : 0;
			int y = word.length > 2 ? Integer.parseInt(word[2]) : 0;
			switch (word[0]) {
			case "tap": driver.tap(x, y); break;
			case "down": driver.touch(MotionEvent.ACTION_DOWN, 0, x, y); break;
			case "move": driver.touch(MotionEvent.ACTION_MOVE, 0, x, y); break;
			case "up": driver.touch(MotionEvent.ACTION_UP, 0, x, y); break;
			case "down2": driver.touch(MotionEvent.ACTION_DOWN, 1, x, y); break;
			case "up2": driver.touch(MotionEvent.ACTION_UP, 1, x, y); break;
			case "back": driver.back(); break;
			case "yes": press(DialogInterface.BUTTON_POSITIVE); break;
			case "no": press(DialogInterface.BUTTON_NEGATIVE); break;
			// pause and resume follow the activity lifecycle order: pause then stop, restart then
			// resume.
			case "pause": driver.controller.pause().stop(); break;
			case "resume": driver.controller.restart().resume(); break;
			case "wait": driver.waitFrames(Integer.parseInt(word[1])); break;
			default: return false;
			}
			// Each command is followed by one frame, so the report shows its effect.
			driver.waitFrames(1);
			return true;
		}

		private void press(int button) {
			Dialog latest = ShadowDialog.getLatestDialog();
			// Does nothing unless the latest dialog is an AlertDialog that is still showing.
			if (latest instanceof AlertDialog && latest.isShowing()) {
				((AlertDialog) latest).getButton(button).performClick();
				// Runs what the button's click posts, such as closing the dialog.
				driver.idle();
			}
		}

		private void report() {
			Dialog latestDialog = ShadowDialog.getLatestDialog();
			// Compares by identity, so a dialog is printed once, when it first becomes the latest.
			if (latestDialog != dialog && latestDialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) latestDialog).getMessage());
			}
			// Updated even for a dialog that isn't an AlertDialog, so that one is never printed
			// later.
			dialog = latestDialog;
			Toast latestToast = ShadowToast.getLatestToast();
			if (latestToast != toast) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			toast = latestToast;
			Intent started;
			// getNextStartedActivity takes each intent off the queue, so every start is printed
			// exactly once.
			while ((started = shadowOf(driver.activity).getNextStartedActivity()) != null) {
				System.out.println("activity started: " + started.getAction() + " " + started.getData());
			}
			// Compares against the count seen at the last report; each change prints the size of
			// the wallpaper.
			if (ShadowWallpaperManager.count() != wallpapers) {
				wallpapers = ShadowWallpaperManager.count();
				System.out.println("wallpaper set: " + ShadowWallpaperManager.size());
			}
			StringBuilder frame = new StringBuilder("frame " + driver.gl.frames() + ":");
			List<String> images = driver.gl.lastFrame();
			for (int i = 0; i < images.size(); i++) {
				// Repeated image names in a row are printed once: [bg, bg, logo, bg] prints "bg
				// logo bg".
				if (i == 0 || !images.get(i).equals(images.get(i - 1))) {
					frame.append(' ').append(images.get(i));
				}
			}
			System.out.println(frame);
		}

		private static void copy(File from, File to) throws IOException {
			// A missing directory gives null and copies nothing, though the target is still
			// created.
			File[] files = from.listFiles();
			to.mkdirs();
			for (File file : files == null ? new File[0] : files) {
				// Only plain files are copied; subdirectories are skipped.
				if (file.isFile()) {
					Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
