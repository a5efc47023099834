/*
 * Runs SessionLogger against a local HttpServer, which the appdriver.baseUrl property makes the
 * log server. Each post is a form body of data fields, and every field is decoded into one list
 * per post in posts. The tests then check what each post carries and which session ids stay
 * listed. Posts go out on SessionLogger's sender executor, so every start and stop waits in sent()
 * before anything is asserted. The status, answer and hold fields let a test make the server fail,
 * answer with an address, or stall.
 */
package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.jalnedor.appdriver.sdk.AppDriverTracker;

/** The session log, posted to a log server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoggerTest {
	private static final String KEY = "site-key";
	private final Context context = RuntimeEnvironment.getApplication();
	/** Each post's sessions, in order. */
	private final List<List<JSONObject>> posts = new ArrayList<>();
	private HttpServer server;
	private int status = 200;
	private String answer = "{}";
	/** While set, the server holds each answer until it is counted down. */
	private CountDownLatch hold;
	/**
	 * The server thread increments this while the test thread reads it, hence volatile. It counts
	 * answers sent, not requests received.
	 */
	private volatile int answered;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			List<JSONObject> sessions = new ArrayList<>();
			// A field not named data raises AssertionError, which is an Error, not an Exception.
			// The catch below does not take it, so it escapes the handler.
			for (String field : body.split("&")) {
				String[] pair = field.split("=", 2);
				try {
					assertEquals("data", pair[0]);
					sessions.add(new JSONObject(URLDecoder.decode(pair[1], "UTF-8")));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			synchronized (posts) {
				posts.add(sessions);
			}
			try {
				// With hold set, the handler waits up to five seconds before it counts and
				// answers. This is how a test shows that start and stop return first.
				if (hold != null) {
					hold.await(5, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			answered++;
			byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		// This is set before the stop below, so a leftover session's final post reaches this
		// server. The clears that follow keep that post out of every test's counts.
		System.setProperty("appdriver.baseUrl", "http://localhost:" + server.getAddress().getPort() + "/");
		// A session left by an earlier test in this class loader ends first.
		stop();
		posts.clear();
		answered = 0;
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("appdriver.baseUrl");
	}

	/** Waits until the posts queued so far have been answered and handled. */
	private static void sent() throws Exception {
		// Waiting on an empty task covers the posts queued before it only if sender runs its tasks
		// in order, one at a time. The wait gives up after 20 seconds.
		Field sender = SessionLogger.class.getDeclaredField("sender");
		sender.setAccessible(true);
		((ExecutorService) sender.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
	}

	private void start() throws Exception {
		AppDriverTracker.requestAppDriver(context, 7, KEY);
		sent();
	}

	private static void stop() throws Exception {
		SessionLogger.stopSession();
		sent();
	}

	private List<String> pendingIds() throws Exception {
		File list = new File(context.getFilesDir(), "appdriver_session.list");
		List<String> ids = new ArrayList<>();
		for (String id : list.exists() ? Files.readAllLines(list.toPath()) : List.<String>of()) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String lastEvent(JSONObject session) throws Exception {
		JSONArray events = session.getJSONArray("event");
		return events.getJSONObject(events.length() - 1).getString("event");
	}

	@Test
	public void startPostsTheOpenSessionAndStopPostsItFinished() throws Exception {
		start();
		assertEquals(1, posts.size());
		JSONObject open = posts.get(0).get(0);
		String id = open.getString("session_id");
		assertEquals("Session Start", lastEvent(open));
		assertEquals("1", open.getString("is_incompleted"));
		assertEquals(sha1(id + "," + KEY), open.getString("digest"));
		assertEquals(7, open.getInt("site_id"));
		assertEquals(List.of(id), pendingIds());

		stop();
		assertEquals(2, posts.size());
		JSONObject finished = posts.get(1).get(0);
		assertEquals(id, finished.getString("session_id"));
		assertEquals("Session Stop", lastEvent(finished));
		assertFalse(finished.has("is_incompleted"));
		assertTrue(pendingIds().isEmpty());
	}

	@Test
	public void theAnsweredAddressIsKeptForTheNextSession() throws Exception {
		answer = "{\"ip\":\"192.0.2.7\"}";
		start();
		stop();
		start();
		// posts.get(2) is the second session's start post, which comes after the first start and
		// stop. It carries the ip from the earlier answer.
		assertEquals("192.0.2.7", posts.get(2).get(0).getString("ip"));
	}

	@Test
	public void aFailedPostKeepsTheSessionForTheNextStart() throws Exception {
		status = 500;
		start();
		stop();
		String first = posts.get(0).get(0).getString("session_id");
		assertEquals(List.of(first), pendingIds());

		// With the server stopped, the second session's posts cannot connect, so that session is
		// listed too, giving two.
		server.stop(0);
		start();
		stop();
		assertEquals(2, pendingIds().size());

		// This opens a new server on a new port, runs stop() and clears posts. So posts.get(0)
		// below is the third session's start post.
		startServer();
		status = 200;
		start();
		// That post carries the two stored sessions, oldest first, plus the new open one, giving
		// 3. The two sent ids leave the list and the open one stays, giving 1.
		List<JSONObject> sent = posts.get(0);
		assertEquals(3, sent.size());
		assertEquals(first, sent.get(0).getString("session_id"));
		assertEquals(1, pendingIds().size());
	}

	@Test
	public void atMostTenStoredSessionsGoInOnePost() throws Exception {
		status = 500;
		for (int i = 0; i < 12; i++) {
			start();
			stop();
		}
		List<String> stored = pendingIds();
		status = 200;
		posts.clear();
		start();
		// One post holds ten sessions, the first being the oldest stored id. The 11th and 12th
		// stored ids stay listed.
		assertEquals(10, posts.get(0).size());
		assertEquals(stored.get(0), posts.get(0).get(0).getString("session_id"));
		assertTrue(pendingIds().containsAll(stored.subList(10, 12)));
	}

	@Test
	public void startAndStopDoNotWaitForTheLogServer() throws Exception {
		// The latch holds every answer back, and the count comes only after the wait, so answered
		// stays 0 while start and stop return.
		hold = new CountDownLatch(1);
		AppDriverTracker.requestAppDriver(context, 7, KEY);
		// stopSession is called directly, because stop() would wait on sender, which is stuck
		// behind the held answer.
		SessionLogger.stopSession();
		assertEquals(0, answered);
		hold.countDown();
		sent();
		assertEquals(2, posts.size());
		assertEquals("Session Stop", lastEvent(posts.get(1).get(0)));
		assertTrue(pendingIds().isEmpty());
	}
}
