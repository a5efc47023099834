package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

@RunWith(RobolectricTestRunner.class)
public class PromotionWebViewClientTest {
	@Test
	public void linksCloseTheLayoutOpenABrowserOrStayInTheView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout needs a parent, because closing it shows only as the parent's child count
		// dropping to zero.
		FrameLayout parent = new FrameLayout(activity);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(activity);
		parent.addView(layout);
		PromotionWebViewClient client = new PromotionWebViewClient(layout);

		assertTrue(client.shouldOverrideUrlLoading(null, "appdriver://example.com/a"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/a", intent.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(null, "appdrivers://example.com/b"));
		assertEquals("https://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());

		assertFalse(client.shouldOverrideUrlLoading(null, "http://example.com/c"));
		// getNextStartedActivity removes each intent it returns, so null here means the http link
		// started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, parent.getChildCount());

		assertTrue(client.shouldOverrideUrlLoading(null, "command://exit"));
		assertEquals(0, parent.getChildCount());
	}
}
