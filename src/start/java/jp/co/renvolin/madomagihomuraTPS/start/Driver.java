package jp.co.renvolin.madomagihomuraTPS.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import jp.co.renvolin.madomagihomuraTPS.AppliActivity;
import jp.co.renvolin.madomagihomuraTPS.host.ShadowGLSurfaceView;
import jp.co.renvolin.madomagihomuraTPS.host.StandInGL;

/**
 * Runs AppliActivity in Robolectric as a device would: its own loop thread ticks the game in
 * real time, while this driver idles the main looper and hands it touches and keys.
 */
public class Driver {
	/** The sounds that players were created for, in order. */
	public final List<DataSource> sounds = new ArrayList<>();
	/**
	 * Tests drive lifecycle steps through this, such as pause().stop() and restart().resume(), in
	 * that order.
	 */
	public final ActivityController<AppliActivity> controller;
	public final AppliActivity activity;
	public final StandInGL gl;

	public Driver() {
		// The provider has to be in place before the activity is built, because setup already
		// creates players; sounds is locked because players can be created from the game's own
		// threads, so readers must lock it too.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			synchronized (sounds) {
				sounds.add(source);
			}
			// Every player reports a 60000 ms duration and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		controller = Robolectric.buildActivity(AppliActivity.class).setup();
		activity = controller.get();
		// The cast chain needs the content view's first child to be a ViewGroup whose first child
		// is the GL surface view; another layout makes it throw.
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup base = (ViewGroup) content.getChildAt(0);
		gl = ((ShadowGLSurfaceView) Shadow.extract(base.getChildAt(0))).getStandInGL();
	}

	/** The data source of a raw resource, as MediaPlayer.create gives it. */
	public DataSource sound(int resId) {
		return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + resId);
	}

	/**
	 * Idles the main looper until n more frames have been drawn, the activity finishes, or three
	 * times the frames' time has passed (the loop is stopped while a dialog is open).
	 */
	public void waitFrames(int n) {
		// Frames are counted from now: if 40 frames are drawn and n is 3, the wait ends at 43.
		int target = gl.frames() + n;
		// For n = 3 the deadline is 1000 + 300 = 1300 ms of real time.
		long deadline = System.currentTimeMillis() + 1000 + n * 100L;
		// An open dialog stops the loop, so without the deadline this would spin forever;
		// isFinishing ends it early once the activity is closing.
		while (gl.frames() < target && !activity.isFinishing() && System.currentTimeMillis() < deadline) {
			idle();
			pause(2);
		}
		// One more idle runs anything the last counted frame posted to the main looper.
		idle();
	}

	/** Sleeps in real time: the game's loop thread counts real milliseconds. */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	public void idle() {
		// Runs the tasks already due on the main looper; work that other threads post is only
		// handled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger event; pointer 1 is a second finger, given as ACTION_POINTER_DOWN/UP. */
	public void touch(int action, int pointer, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event;
		if (pointer == 0) {
			event = MotionEvent.obtain(now, now, action, x, y, 0);
		} else {
			// Any action other than ACTION_DOWN is sent as ACTION_POINTER_UP for the second
			// finger.
			int masked = action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP;
			// The second finger, id 1 at (x, y), is pointer index 1, next to a first finger with
			// id 0 at (0, 0).
			event = fingers(masked, 1, new int[] { 0, 0, 0 }, new int[] { 1, x, y });
		}
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch of the fingers {id, x, y}; a pointer action is for the finger at index. */
	public static MotionEvent fingers(int action, int index, int[]... fingers) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = fingers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][1];
			coords[i].y = fingers[i][2];
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index goes into the action bits: ACTION_POINTER_DOWN (5) at index 1 becomes
		// 5 | 1 << 8 = 0x105. After the arrays come meta and button state 0, x and y precision 1,
		// and device, edge flags, source and flags 0.
		return MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				fingers.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger down, held for a few frames, and up again. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, 0, x, y);
		// Holding for three frames means the loop thread sees the finger down before it lifts.
		waitFrames(3);
		touch(MotionEvent.ACTION_UP, 0, x, y);
		waitFrames(3);
	}

	public void back() {
		// The key goes down and then up, as one press, before idle lets any dialog it opens show.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
