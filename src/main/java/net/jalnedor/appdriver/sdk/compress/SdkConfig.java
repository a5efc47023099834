/*
 * Keeps the SDK's settings in static fields that other classes read directly. init must run before
 * those fields are used. It stores the site id, app key and context, records the carrier names,
 * and sets userId to the hash of the device key. If no promotion URL has been set yet, it also
 * builds one from the app manifest's <data> elements. setPromotionUrl therefore overrides the
 * manifest only when it is called before init.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SdkConfig {
	public static Context context = null;
	public static int siteId = 0;
	public static String appKey = null;
	public static String userId = null;
	static String appName = null;
	static String networkOperator = null;
	static String simOperator = null;
	static int logLevel = 0;
	static String promotionUrl = null;
	
	SdkConfig() {

	}
	
	
	public static void setPromotionUrl(int level, String customPromotionUrl)
	{
		logLevel = level;
		promotionUrl = customPromotionUrl;
	}

	public static void init(int siteIdentifier, String appIdentifier, Context appContext) {
		siteId = siteIdentifier;
		appKey = appIdentifier;
		context = appContext;
		
		AppDriverUtils.getAppName();
		TelephonyManager phoneMgr = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		networkOperator = AppDriverUtils.normalize(
				phoneMgr.getNetworkOperatorName());
		simOperator = AppDriverUtils.normalize(
				phoneMgr.getSimOperatorName());
		userId = AppDriverUtils.hash(AppDriverUtils.getDeviceKey(phoneMgr));
		if (promotionUrl == null) {
			XmlResourceParser parser = null;
			String scheme = null;
			String host = null;
			// read scheme and host of the <data> entries in the manifest
			try {
				parser = appContext
						.createPackageContext( appContext.getPackageName(), 0)
						.getAssets()
						.openXmlResourceParser("AndroidManifest.xml");

				int eventType = parser.getEventType();

				// Every <data> element is scanned, and later values overwrite earlier ones. The
				// result is the last scheme and the last host seen, even when they come from
				// different elements. A parse failure keeps whatever had been read by then.
				while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if ("data".equals(parser.getName())) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {								
								if (parser.getAttributeName(i).equals("scheme")) {
									scheme = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals(
										"host")) {
									host = parser.getAttributeValue(i);
								}
								AppDriverUtils.log("attr", parser.getAttributeName(i));
								AppDriverUtils.log("attr", parser.getAttributeValue(i));
							}

						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			} finally {
				if (parser != null) {
					parser.close();
				}
			}

			if (scheme != null) {
				promotionUrl = scheme + "://"
						+ (host == null ? "undefined" : host)
						+ "/";
			}
		}
	}

	public static void setLogEnabled(Boolean enabled) {
		AppDriverUtils.enableLog(enabled);
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static void setLogVerbose(Boolean verbose) {
		AppDriverUtils.enableVerboseLog(verbose);
	}
}
