package net.jalnedor.appdriver.sdk;

import android.content.Context;

import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.SessionLogger;

/**
 * Stand-in for the ad network SDK's entry point (the SDK itself is not part of this project).
 * It joins the SDK files that the game ships: configuration first, then the session log.
 */
public final class AppDriverTracker {
	private AppDriverTracker() {
	}

	public static void requestAppDriver(Context context, int siteId, String appKey) {
		SdkConfig.init(siteId, appKey, context);
		SessionLogger.startSession();
	}
}
