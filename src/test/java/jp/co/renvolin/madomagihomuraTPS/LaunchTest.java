/*
 * Starts the app, runs 20 frames and checks that the logo, copy and title button images were drawn
 * and a bgm2 player was created; the activity is then taken down through destroy.
 */
package jp.co.renvolin.madomagihomuraTPS;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.renvolin.madomagihomuraTPS.start.Driver;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void titleSceneDrawsAndPlaysTitleMusic() {
		Driver driver = new Driver();
		driver.waitFrames(20);
		List<String> frame = driver.gl.lastFrame();
		// The frame list is the failure message, so a miss shows what was drawn.
		assertTrue(frame.toString(), frame.containsAll(List.of("logo", "copy", "title_button")));
		synchronized (driver.sounds) {
			assertTrue(driver.sounds.toString(), driver.sounds.contains(driver.sound(R.raw.bgm2)));
		}
		driver.controller.pause().stop().destroy();
	}
}
