package jp.co.renvolin.madomagihomuraTPS.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper service: it keeps the size of the bitmap that was set last.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	private static int width;
	private static int height;
	private static int count;

	/**
	 * Unlike WallpaperManager, this sets no wallpaper and never throws IOException.
	 */
	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		count++;
	}

	/** How many wallpapers have been set. */
	public static int count() {
		return count;
	}

	/** The size of the wallpaper set last, as "WxH". */
	public static String size() {
		return width + "x" + height;
	}
}
