package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionWebViewClient extends WebViewClient {
	 /**
     * The {@link AppDriverPromotionLayout} that uses this client.
     */
	private AppDriverPromotionLayout layout;

	public PromotionWebViewClient(AppDriverPromotionLayout promotionLayout) {
		this.layout = promotionLayout;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;

		if (url.equals("command://exit")) {
			AppDriverPromotionLayout.closeLayout(layout);
			ret = true;
		} else if (url.startsWith("appdriver://")
				|| url.startsWith("appdrivers://")) {
			String convUrl = null;
			if (url.startsWith("appdriver://")) {
				// replace rewrites every occurrence in the URL, not just the prefix.
				convUrl = url.replace("appdriver://", "http://");
			} else if (url.startsWith("appdrivers://")) {
				convUrl = url.replace("appdrivers://", "https://");
			} else {
				AppDriverUtils.logWarn("Invalid URL: ", url);
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(convUrl));
			AppDriverPromotionLayout.getLayoutContext(layout).startActivity(intent);

			ret = true;
		}
		return ret;
	}
}
