package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network SDK's promotion view: the layout that holds the promotion page.
 */
public class AppDriverPromotionLayout extends FrameLayout {
	public AppDriverPromotionLayout(Context context) {
		super(context);
	}

	/** Takes the layout off its parent, closing the promotion page. */
	public static void closeLayout(AppDriverPromotionLayout layout) {
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}
	}

	public static Context getLayoutContext(AppDriverPromotionLayout layout) {
		return layout.getContext();
	}
}
