package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad network SDK's session storage, in the app's private files:
 * appdriver_session.list lists the pending session ids, one a line, and each session's JSON
 * is kept in a file of its own until it has been sent.
 */
final class LogEventStorage {
	private static final String SESSION_LIST = "appdriver_session.list";
	private static final String LAST_IP = "appdriver_ip";

	private LogEventStorage() {
	}

	private static String sessionFile(String sessionId) {
		return "appdriver_session_" + sessionId + ".json";
	}

	private static String read(Context context, String name) {
		try (FileInputStream in = context.openFileInput(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(Context context, String name, String text) {
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			AppDriverUtils.logException("LogEventStorage", "write " + name, e);
		}
	}

	static void saveSessionInfo(Context context, JSONObject sessionInfo, String sessionId) {
		write(context, sessionFile(sessionId), sessionInfo.toString());
	}

	static String loadSessionJson(Context context, String sessionId) {
		return read(context, sessionFile(sessionId));
	}

	static List loadPendingSessionIds(Context context) {
		List ids = new ArrayList();
		String list = read(context, SESSION_LIST);
		if (list != null) {
			for (String id : list.split("\n")) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	static void saveSessionList(Context context, List sessionIds) {
		StringBuilder list = new StringBuilder();
		for (Object id : sessionIds) {
			if (id != null) {
				list.append(id).append('\n');
			}
		}
		write(context, SESSION_LIST, list.toString());
	}

	static void saveSentSessionIds(Context context, List sentIds) {
		List pending = loadPendingSessionIds(context);
		pending.removeAll(sentIds);
		saveSessionList(context, pending);
		for (Object id : sentIds) {
			context.deleteFile(sessionFile((String) id));
		}
	}

	static void handleResponse(Context context, String response, JSONObject sessionInfo)
			throws JSONException {
		JSONObject answer = new JSONObject(response);
		if (answer.has("ip")) {
			String ip = answer.getString("ip");
			write(context, LAST_IP, ip);
			sessionInfo.put("ip", ip);
		}
	}

	static String getLastIp(Context context) {
		return read(context, LAST_IP);
	}
}
