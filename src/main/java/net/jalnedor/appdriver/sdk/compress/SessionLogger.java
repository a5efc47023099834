/*
 * Records analytics events for one app session and uploads stored sessions to the SDK server.
 * startSession builds a singleton from SdkConfig, so SdkConfig.init must run first. It then
 * appends a new session id to the session list file and logs a start event. After each new event,
 * the whole session JSON is saved through LogEventStorage. startSession and stopSession both load
 * up to ten pending sessions and post them on one background thread. On success, the server's
 * response goes to LogEventStorage and the ids that were sent are saved. While no session is
 * running, the static logging methods only log a warning.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionLogger {
	/**
	 * Null between stopSession and the next startSession; startSession does nothing while an
	 * instance exists.
	 */
	private static SessionLogger instance = null;
	/** Posts the batches one after another, off the thread that starts or stops the session. */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private Context context;
	private String appKey;
	private int siteId;
	private String sessionId;
	private JSONObject sessionInfo;
	/**
	 * The same array object that sessionInfo holds under "event", so adding to it also changes the
	 * session JSON that gets saved.
	 */
	private JSONArray events;
	private String lastIp;
	/**
	 * Ids loaded for sending, handed to LogEventStorage after a successful post and cleared when
	 * the session finishes.
	 */
	private List sentSessionIds;

	private SessionLogger() {
		this.sentSessionIds = new ArrayList();
	}

	public static void startSession() {
		if (instance == null) {
			AppDriverUtils.log("AppDriverISLogEvent", "start session.");
			// instance is set before setup, so even when setup throws, later startSession calls
			// find a session and only warn.
			instance = new SessionLogger();
			try {
				instance.context = SdkConfig.context;
				instance.siteId = SdkConfig.siteId;
				instance.appKey = SdkConfig.appKey;
				instance.lastIp = LogEventStorage.getLastIp(instance.context);
				instance.initSession();
				AppDriverUtils.log("AppDriverISLogEvent", "lastIp: "
						+ instance.lastIp);
				// This saves the new session's JSON before pending sessions are loaded; if that
				// session is among the ones loaded, sendData marks it is_incompleted because it is
				// still open.
				logEvent("Session Start");
				instance.loadPendingSessions();
			} catch (SessionException e) {
				AppDriverUtils.logException("AppDriverISLogEvent",
						"startSession failed.", e);
			}
		} else {
			AppDriverUtils.logWarn("AppDriverISLogEvent",
					"session is already started.");
		}
	}

	public static void logEvent(String eventName) {
		SessionLogger.addEvent(eventName, null);
	}

	public static void logError(String errId, String message, Throwable e) {
		if (instance != null) {
			Map mapError = new HashMap();
			mapError.put("errID", errId);
			mapError.put("message", message);
			// e must not be null, because its toString and message become the name and reason
			// fields.
			mapError.put("name", e.toString());
			mapError.put("reason", e.getMessage());
			SessionLogger.addEvent("Error", mapError);
			// add session error, to be sent to server.
			AppDriverUtils.logException("AppDriverISLogEvent", "logError", e);
		} else {
			AppDriverUtils.logWarn("AppDriverISLogEvent",
					"The session is not yet started.");
		}
	}

	public static void addEvent(String eventName, Map eventInfo) {
		if (instance != null) {
			try {
				instance.addEventIntrnl(eventName, eventInfo);
			} catch (SessionException e) {
				AppDriverUtils.logException("AppDriverISLogEvent",
						"The session is not yet started.", e);
			}
		} else {
			AppDriverUtils.logWarn("AppDriverISLogEvent",
					"The session is not yet started.");
		}
	}

	private void initSession() throws SessionException {
		this.sessionId = AppDriverUtils.generateSessionId();
		// append the new session id to the session list file
		try {
			// MODE_APPEND keeps the earlier ids, one per line. A write failure is only logged, and
			// the session still starts.
			FileOutputStream stream = context.openFileOutput(
					"appdriver_session.list", Context.MODE_APPEND);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream,
					"UTF-8"));
			writer.append(sessionId + "\n");
			writer.close();
			stream.close();
		} catch (UnsupportedEncodingException e) {
			AppDriverUtils.logException("LogEventFileUtils", "appendSessionId", e);
		} catch (FileNotFoundException e) {
			AppDriverUtils.logException("LogEventFileUtils", "appendSessionId", e);
		} catch (IOException e) {
			AppDriverUtils.logException("LogEventFileUtils", "appendSessionId", e);
		}
		events = new JSONArray();
		TelephonyManager phoneMgr = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = AppDriverUtils.normalize(phoneMgr.getDeviceId());
		this.sessionInfo = new JSONObject();
		try {
			this.sessionInfo.put("session_id", sessionId);
			this.sessionInfo.put("SITE_ID".toLowerCase(), siteId);
			// The session records a hash of the normalized device id, never the raw id.
			this.sessionInfo.put("user", AppDriverUtils.hash(deviceId));
			this.sessionInfo.put("model", Build.MODEL);
			this.sessionInfo.put("system", Build.VERSION.RELEASE);
			this.sessionInfo.put("ip", lastIp);
			this.sessionInfo.put("version", "3.2");
			this.sessionInfo.put("sdk", "4.0.0");
			this.sessionInfo.put("app", AppDriverUtils.getAppName());
			this.sessionInfo.put("locale", Locale.getDefault().toString());
			this.sessionInfo.put("event", events);
			if (AppDriverUtils.isPrivilegedUser()) {
				this.sessionInfo.put("privileged", "1");
			}
		} catch (JSONException e) {
			throw new SessionException(e);
		}
	}

	private void addEventIntrnl(String eventName, Map eventInfo)
			throws SessionException {
		Date today = new Date();
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
				.format(today);
		JSONObject event = new JSONObject();
		try {
			event.put("event", eventName);
			event.put("timestamp", timestamp);
			AppDriverUtils.log("AppDriverISLogEvent", "event: " + eventName);
			AppDriverUtils.log("AppDriverISLogEvent", "timestamp: " + timestamp);
			if (eventInfo != null) {
				JSONObject jsonObjectMap = new JSONObject(eventInfo);
				event.put("info", jsonObjectMap);
			}
			events.put(event);
			AppDriverUtils.log("AppDriverISLogEvent", "eventListNow: " + events);
			// The whole session is rewritten on every call, so the saved copy holds every event
			// added so far.
			LogEventStorage.saveSessionInfo(context, sessionInfo, sessionId);
		} catch (JSONException e) {
			throw new SessionException(e);
		}
	}

	public static void stopSession() {
		if (instance != null) {
			// The stop event is added while sessionId is still set, so it is saved with this
			// session before finishSession clears the id.
			SessionLogger.addEvent("Session Stop", null);
			try {
				instance.finishSession();
				instance.loadPendingSessions();
				// instance is cleared only when finishing and loading both succeed; after a
				// failure it stays, and later startSession calls only warn.
				instance = null;
			} catch (SessionException e) {
				AppDriverUtils.logException("AppDriverISLogEvent",
						"stopSession", e);
			}
		} else {
			AppDriverUtils.logWarn("AppDriverISLogEvent",
					"session is not yet started.");
		}
	}

	private void finishSession() throws SessionException {
		try {
			JSONArray names = sessionInfo.names();
			for (int i = 0; i < names.length(); i++) {
				String str = (String) names.get(i);
				sessionInfo.get(str);
			}
			// With sessionId cleared, the loadPendingSessions call that follows no longer marks
			// this session incomplete, and sendData no longer leaves it out of the saved sent
			// list.
			sessionId = null;
			events = null;
			lastIp = null;
			sentSessionIds.clear();
		} catch (JSONException e) {
			throw new SessionException(e);
		}
	}

	private void loadPendingSessions() throws SessionException {
		List sessionIdList = LogEventStorage.loadPendingSessionIds(context);
		int num = sessionIdList.size();
		List storedSessionIds = new ArrayList();
		List sessions = new ArrayList();
		// At most ten sessions go out per call. For example, with 14 pending ids only the first
		// ten are loaded, and the other four wait for a later call.
		if (num > 10) {
			num = 10;
		}
		int error = 0;
		for (int i = 0; i < num; i++) {
			String sid = (String) sessionIdList.get(i);
			String json = LogEventStorage.loadSessionJson(context, sid);
			if (json == null) {
				error++;
			} else {
				storedSessionIds.add(sid);
				try {
					// A stored session that is not valid JSON throws, which ends this call before
					// anything is posted.
					JSONObject sessInfo = new JSONObject(json);
					String sessionId = sessInfo.getString("session_id");
					// The digest is the hash of the session id and the app key joined by a comma,
					// and it is computed again each time the session is sent.
					sessInfo.put(
							"digest",
							AppDriverUtils.hash(sessionId + "," + this.appKey));
					sessions.add(sessInfo);
					AppDriverUtils.log("AppDriverISLogEvent", "addSessionItem "
							+ sessionId);
					this.sentSessionIds.add(sessionId);
				} catch (JSONException e) {
					throw new SessionException(e);
				}
			}
		}
		// If any id had no stored JSON, the list is rewritten to only the ids that had data, plus
		// the ids past the first ten, the current session's among them.
		if (error > 0) {
			storedSessionIds.addAll(sessionIdList.subList(num, sessionIdList.size()));
			LogEventStorage.saveSessionList(context, storedSessionIds);
		}
		sessionIdList.clear();
		// The POST runs on the sender thread, so a call from the UI thread never waits on the
		// network.
		sender.execute(new Runnable() {
			@Override
			public void run() {
				sendData(sessions);
			}
		});
	}

	private void sendData(List values) {
		// Every session is sent in one form post as a repeated "data" field, to the base URL
		// followed by "r?".
		StringBuilder url = new StringBuilder(AppDriverUtils.getBaseUrl());
		url.append("r?");
		ArrayList formFields = new ArrayList();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			JSONObject session = (JSONObject) iterator.next();
			try {
				String sessID = session.getString("session_id");
				if ((this.sessionId != null)
						&& (this.sessionId.equals(sessID))) {
					// The flag goes only into this parsed copy, not into the stored session JSON.
					session.put("is_incompleted", "1");
				}
			} catch (JSONException e) {
				AppDriverUtils.logException("AppDriverISLogEvent",
						"doInBackground", e);
			}
			AppDriverUtils.log("AppDriverISLogEvent",
					"send data: " + session.toString());
			formFields.add(new BasicNameValuePair("data", session
					.toString()));
		}
		AppDriverUtils.log("AppDriverISLogEvent",
				"postData: " + url.toString());
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// The connection and each socket read are each allowed 10 seconds.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpPost postMethod = new HttpPost(url.toString());
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(formFields,
						"UTF-8"));
				try {
					HttpResponse response = client
							.execute(postMethod);
					int statusCode = response.getStatusLine()
							.getStatusCode();
					AppDriverUtils.log("AppDriverISLogEvent", "send status: "
							+ statusCode);
					// On a non-200 status only a warning is logged, and neither the response nor
					// the sent ids are stored.
					if (statusCode != HttpStatus.SC_OK) {
						AppDriverUtils.logWarn("AppDriverISLogEvent",
								"send data failed.");
					} else {
						String str = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						AppDriverUtils.log("AppDriverISLogEvent",
								"send data succeed. response: " + str);
						LogEventStorage.handleResponse(this.context, str,
								this.sessionInfo);

						AppDriverUtils.log("AppDriverISLogEvent",
								"sidSendList size is " + this.sentSessionIds.size());
						// While a session is open, its own id is removed before the sent list is
						// saved, so it is sent again once finished.
						if (this.sessionId != null) {
							this.sentSessionIds.remove(this.sessionId);
						}
						LogEventStorage.saveSentSessionIds(this.context,
								this.sentSessionIds);
					}
				} catch (ClientProtocolException e) {
					throw new SessionException(e);
				} catch (IOException e) {
					throw new SessionException(e);
				} catch (JSONException e) {
					throw new SessionException(e);
				}
			} catch (UnsupportedEncodingException e) {
				throw new SessionException(e);
			}
		} catch (SessionException e) {
			AppDriverUtils.logException("AppDriverISLogEvent", "doInBackground",
					e);
		}
		// values is the list built for this batch in loadPendingSessions, so clearing it affects
		// no other state.
		values.clear();
	}
}
