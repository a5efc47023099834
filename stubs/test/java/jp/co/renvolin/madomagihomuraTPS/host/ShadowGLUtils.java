package jp.co.renvolin.madomagihomuraTPS.host;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

/**
 * Stand-in for GLUtils' texture upload: it tells the GL stand-in which drawable, by resource
 * entry name, now fills the bound texture.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {
	/**
	 * GLUtils uploads the bitmap's pixels. This ignores target, level and border and uploads
	 * nothing.
	 */
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		int id = ((ShadowBitmap) Shadow.extract(bitmap)).getCreatedFromResId();
		StandInGL.current.get().fillBound(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}
}
