/*
 * Draws onto Image bitmaps through Graphics and checks pixels, with Robolectric's native graphics
 * so drawing really changes the bitmap.
 */
package jp.co.renvolin.madomagihomuraTPS.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.renvolin.madomagihomuraTPS.system.CommonHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	@Test
	public void shapesImagesAndTextDrawOntoTheBitmap() {
		Image tile = Image.createImage(8, 8);
		Graphics tileGraphics = tile.getGraphics();
		// The pixel checks show both halves drawn fully opaque, as Color.RED and Color.BLUE,
		// whatever the colour's top byte.
		tileGraphics.setColor(0x80ff0000);
		tileGraphics.fillRect(0, 0, 8, 4);
		tileGraphics.setColor(0x0000ff);
		tileGraphics.fillRect(0, 4, 8, 4);

		Image image = Image.createImage(64, 32);
		Graphics g = image.getGraphics();
		g.drawImage(tile, 0, 0);
		// Copies only the tile's lower half, rows 4 to 7, to (10, 20): (12, 21) is blue and (12,
		// 25) stays 0.
		g.drawImage(tile, 10, 20, 0, 4, 8, 4);
		assertEquals(Color.RED, image.bitmap.getPixel(2, 1));
		assertEquals(Color.BLUE, image.bitmap.getPixel(2, 6));
		assertEquals(Color.BLUE, image.bitmap.getPixel(12, 21));
		assertEquals(0, image.bitmap.getPixel(12, 25));
		// With the vertical flip, the tile drawn at x = 40 shows blue on top and red below.
		g.setFlipMode(g.FLIP_VERTICAL);
		g.drawImage(tile, 40, 0);
		g.setFlipMode(g.FLIP_NONE);
		assertEquals(Color.BLUE, image.bitmap.getPixel(42, 1));
		assertEquals(Color.RED, image.bitmap.getPixel(42, 6));

		// Anchored right and top at x = 63, so the text reaches left from the bitmap's right edge;
		// some green pixel has to fall in x 30 to 63.
		CommonHelper.drawText(g, "WW", 63, 0, CommonHelper.ANC_RIGHT | CommonHelper.ANC_TOP, 0x00ff00, 20);
		boolean green = false;
		for (int x = 30; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				green |= image.bitmap.getPixel(x, y) == Color.GREEN;
			}
		}
		assertTrue(green);
	}
}
