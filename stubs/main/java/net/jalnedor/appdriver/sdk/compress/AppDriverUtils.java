package net.jalnedor.appdriver.sdk.compress;

import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the ad network SDK's helpers, written from what SdkConfig, SessionLogger and
 * PromotionWebViewClient call. The log server's base URL comes from the system property
 * appdriver.baseUrl, by default a server on this machine.
 */
public final class AppDriverUtils {
	private static boolean logEnabled = false;
	private static boolean verboseLog = false;

	private AppDriverUtils() {
	}

	static void enableLog(Boolean enabled) {
		logEnabled = enabled;
	}

	static void enableVerboseLog(Boolean verbose) {
		verboseLog = verbose;
	}

	static void log(String tag, String message) {
		if (logEnabled && verboseLog) {
			Log.d(tag, message);
		}
	}

	static void logWarn(String tag, String message) {
		if (logEnabled) {
			Log.w(tag, message);
		}
	}

	static void logException(String tag, String message, Throwable e) {
		if (logEnabled) {
			Log.e(tag, message, e);
		}
	}

	static String normalize(String text) {
		return text == null ? "" : text.trim();
	}

	/** SHA-1 of the UTF-8 text as lowercase hex; null gives "". */
	static String hash(String text) {
		if (text == null) {
			return "";
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String getDeviceKey(TelephonyManager phoneMgr) {
		return phoneMgr.getDeviceId();
	}

	static String getAppName() {
		if (SdkConfig.appName == null) {
			SdkConfig.appName = String.valueOf(SdkConfig.context.getApplicationInfo()
					.loadLabel(SdkConfig.context.getPackageManager()));
		}
		return SdkConfig.appName;
	}

	static String generateSessionId() {
		return UUID.randomUUID().toString();
	}

	static boolean isPrivilegedUser() {
		return (SdkConfig.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	static String getBaseUrl() {
		return System.getProperty("appdriver.baseUrl", "http://localhost:8088/");
	}
}
