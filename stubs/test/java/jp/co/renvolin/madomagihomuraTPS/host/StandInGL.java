package jp.co.renvolin.madomagihomuraTPS.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GPU: a GL10 that draws nothing. It hands out texture names, remembers the
 * bound texture, whether texturing is on and which drawable fills each texture, and records the
 * images that each frame draws.
 */
public class StandInGL implements InvocationHandler {
	/** The stand-in whose frame this thread is drawing, for ShadowGLUtils. */
	static final ThreadLocal<StandInGL> current = new ThreadLocal<>();

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, this);
	private final Map<Integer, String> images = new HashMap<>();
	private int nextName = 1;
	private int bound;
	private boolean texturing;
	private List<String> drawing = new ArrayList<>();
	private List<String> lastFrame = new ArrayList<>();
	private int frames;

	synchronized void startFrame() {
		drawing = new ArrayList<>();
	}

	synchronized void endFrame() {
		lastFrame = drawing;
		frames++;
	}

	synchronized void fillBound(String image) {
		images.put(bound, image);
	}

	/** How many frames have been drawn. */
	public synchronized int frames() {
		return frames;
	}

	/** The images that the latest frame drew, in draw order. */
	public synchronized List<String> lastFrame() {
		return new ArrayList<>(lastFrame);
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextName++;
			}
			break;
		// A real GL unbinds a bound texture when it is deleted. Here bound keeps the deleted name.
		case "glDeleteTextures":
			int[] deleted = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				images.remove(deleted[(Integer) args[2] + i]);
			}
			break;
		case "glBindTexture":
			bound = (Integer) args[1];
			break;
		case "glEnable":
		case "glDisable":
			if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
				texturing = method.getName().equals("glEnable");
			}
			break;
		case "glDrawArrays":
		case "glDrawElements":
			if (texturing && images.containsKey(bound)) {
				drawing.add(images.get(bound));
			}
			break;
		default:
			break;
		}
		// Other calls do nothing and return 0, false or null. So glIsTexture gives false and
		// glGetString gives null, unlike a real GL.
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		return type == int.class ? (Object) 0 : null;
	}
}
