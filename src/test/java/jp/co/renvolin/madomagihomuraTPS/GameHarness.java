package jp.co.renvolin.madomagihomuraTPS;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

import jp.co.renvolin.madomagihomuraTPS.gamescene.GameScene;
import jp.co.renvolin.madomagihomuraTPS.host.ShadowGLSurfaceView;
import jp.co.renvolin.madomagihomuraTPS.host.StandInGL;
import jp.co.renvolin.madomagihomuraTPS.scene.SceneBase;
import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

/**
 * Steps GLRender frame by frame as AppliActivity's loop does (run, then a render request), on
 * an 800x480 view drawn with the stand-in GL.
 */
public class GameHarness {
	public final GLRender render;
	public final StandInGL gl;
	private final GLSurfaceView view;

	public GameHarness() {
		CommonHelper.setContext(RuntimeEnvironment.getApplication());
		render = new GLRender();
		view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		// The layout has to come before setRenderer so the renderer sees an 800x480 surface.
		view.layout(0, 0, 800, 480);
		view.setRenderer(render);
		gl = ((ShadowGLSurfaceView) Shadow.extract(view)).getStandInGL();
		// Two frames before the constructor returns, so the first scene is set up before any test
		// touches it.
		frames(2);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// The game's state steps first; the render request then draws it, so the frame shows
			// this step.
			render.run();
			view.requestRender();
		}
	}

	public static Object get(Object owner, String name) {
		try {
			// A Class owner means a static field, read with a null target; any other owner is read
			// on that instance.
			Field field = field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> owner, String name, Object value) {
		try {
			field(owner, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// Walks up from the class to Object, so fields declared in a superclass are found too.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	public Object scene() {
		// Reads GLRender's current scene each time, so it follows scene changes.
		return get(render, "currentScene");
	}

	/** Starts the game scene at a stage and difficulty, as the title scene hands it on. */
	public GameScene startGame(int stage, int difficulty, boolean singleStage) {
		set(SceneBase.class, "currentStage", stage);
		set(SceneBase.class, "difficulty", difficulty);
		set(SceneBase.class, "singleStage", singleStage);
		// The statics are set before the change is asked for, since the game scene reads them
		// while it starts.
		SceneBase.setNextScene(SceneBase.SCENE_GAME);
		// Three frames let the scene change happen; the cast fails if the new scene isn't a
		// GameScene.
		frames(3);
		return (GameScene) scene();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		render.touchEvent(event);
		event.recycle();
	}

	/** A tap held for two frames, then the frames that a selection takes to be reported. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The finger is down for two frames before it lifts.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		// Twelve frames after the lift, so the tap's result is visible when this returns.
		frames(12);
	}
}
