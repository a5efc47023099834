package jp.co.renvolin.madomagihomuraTPS.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for GLSurfaceView's GL thread and surface. It keeps the renderer, and each
 * requestRender draws one frame at once on the calling thread, with a StandInGL: the first
 * time, once the view is laid out, it creates the surface with the view's size.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private boolean surfaceCreated;
	private final StandInGL standInGL = new StandInGL();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * GLSurfaceView stores the render mode and redraws on its own when it is continuous. Here the
	 * mode is ignored, and frames come only from requestRender.
	 */
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected synchronized void requestRender() {
		if (renderer == null || view.getWidth() == 0) {
			return;
		}
		StandInGL.current.set(standInGL);
		if (!surfaceCreated) {
			renderer.onSurfaceCreated(standInGL.gl, null);
			renderer.onSurfaceChanged(standInGL.gl, view.getWidth(), view.getHeight());
			surfaceCreated = true;
		}
		standInGL.startFrame();
		renderer.onDrawFrame(standInGL.gl);
		standInGL.endFrame();
	}

	/** The GL stand-in that this view draws with. */
	public StandInGL getStandInGL() {
		return standInGL;
	}
}
