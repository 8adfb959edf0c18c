/*
 * Shared base for the SDK tests. Once per test class it starts the node stub server on a free
 * port, waits for its "listening" line, and starts a daemon thread that copies each later output
 * line into served. Before each test it clears the SDK singleton by reflection, then builds a
 * fresh instance set up with the server URL, credentials, a Recorder and an 800 by 600 device.
 * Recorder appends each callback to events and keeps list and player arguments. await, loggedIn
 * and sentRawdata build on that record.
 */
package com.pelvario.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * What every test class shares: the stand-in of the web API (started from
 * stubs/ on a free port, its output kept), a fresh SDK singleton pointed at
 * it, and a handler that records each callback as "name" or "name:message".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/**
	 * Fixed credentials and identifiers the stub server's data is expected to know; tests compare
	 * the UUIDs they get back against DEFAULT_PLAYER and TUTOR_PLAYER.
	 */
	static final String API_USER = "pelvario_dev";
	static final String API_KEY = "3f503d37f4f73ea3231987e70498a673";
	static final String CONTENT_APP = "b1a7e3c09d2f4e6a8c5b7d1f3e9a2c41";
	static final String DEFAULT_PLAYER = "728bd4a018454777ba2e01a504ab7ad7";
	static final String TUTOR_PLAYER = "0d6e2c8a4b1f4f9e8a7c3d5b2e1f6a98";

	static Process standIn;
	static String standInURL;
	/**
	 * Static because one server process serves the whole class; synchronized because the reader
	 * thread adds lines while tests read them.
	 */
	static final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	Activity activity;
	Pelvario_SDK sdk;
	/**
	 * Iteration in await and storedRawdata holds the list's lock, so callbacks added from another
	 * thread cannot break the loop.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	List<Player> playerList;
	Player anonymousPlayer;

	@BeforeClass
	public static void startStandIn() throws Exception {
		int port;
		// Port 0 lets the operating system pick a free port; the socket is closed so node can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		standIn = new ProcessBuilder("node", "stubs/pelvario-api.js", String.valueOf(port)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Blocks until node prints its first line; the assertion fails if the process ends first
		// (null) or prints something else.
		String first = out.readLine();
		assertTrue("stand-in did not start: " + first, first != null && first.contains("listening"));
		// As a daemon, the reader does not keep the JVM alive; its loop ends when the process
		// output closes.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null; ) served.add(line);
			} catch (Exception e) {
				// the stand-in ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		standInURL = "http://127.0.0.1:" + port;
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	@Before
	public void newSdk() throws Exception {
		// Clearing the private static field makes getPelvario_SDK build a new instance, so no
		// state carries over from earlier tests.
		Field singleton = Pelvario_SDK.class.getDeclaredField("pelvario_SDK");
		singleton.setAccessible(true);
		singleton.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = Pelvario_SDK.getPelvario_SDK(activity);
		// The SDK is resumed before anything is queued, since a paused SDK sends nothing, as
		// nothingIsSentWhileSuspended shows.
		sdk.onResumePelvario();
		sdk.setBasicURL(standInURL);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(new Recorder());
		sdk.setDeviceInfo(800, 600);
	}

	/*
	 * Runs the main looper until the event (or an event that starts with it) has come
	 */
	String await(String event) throws InterruptedException {
		// Runs for up to 20 seconds, idling the main looper so posted callbacks run, then scanning
		// events; a prefix match lets "onFailureX" find "onFailureX:message", which is returned
		// whole.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (events) {
				for (String e : events) {
					if (e.startsWith(event)) return e;
				}
			}
			Thread.sleep(5);
		}
		fail("No " + event + " came; events: " + events);
		return null;
	}

	void withContentApp() throws InterruptedException {
		sdk.setContentAppUUID(CONTENT_APP);
		await("onSuccessContentApp");
	}

	/**
	 * Clears events after login so each test counts and indexes its own callbacks from zero.
	 */
	void loggedIn() throws InterruptedException {
		withContentApp();
		sdk.login("tutor1", "tutor1-pass");
		await("onSuccessPlayerList");
		events.clear();
	}

	static Element element(String id, int x, int y) {
		return new Element(id, "static_object", "photo_object", "2D", Arrays.asList(50, 50), "red", "animal", "cat",
				Arrays.asList(x, y), true, 1.0, new ArrayList<DynamicField>());
	}

	/*
	 * Each rawdata that the stand-in stored
	 */
	List<JSONObject> storedRawdata() throws Exception {
		// The server prints each stored rawdata as "RAWDATA " followed by JSON; substring(8)
		// strips that eight-character prefix.
		List<JSONObject> stored = new ArrayList<JSONObject>();
		synchronized (served) {
			for (String line : served) {
				if (line.startsWith("RAWDATA ")) stored.add(new JSONObject(line.substring(8)));
			}
		}
		return stored;
	}

	/*
	 * Sends with the given call and returns what the stand-in stored of it
	 */
	JSONObject sentRawdata(Runnable send, String success) throws Exception {
		// The count taken before sending means the entry at that index is the one this call
		// stored; after the success callback it polls up to 500 times at 10 ms, about 5 seconds,
		// since the log line can trail the callback.
		int before = storedRawdata().size();
		send.run();
		await(success);
		events.clear();
		for (int wait = 0; wait < 500; wait++) {
			List<JSONObject> stored = storedRawdata();
			if (stored.size() > before) return stored.get(before);
			Thread.sleep(10);
		}
		throw new AssertionError("the stand-in stored no rawdata");
	}

	/**
	 * Each override records its callback name, adding ":" and the message on failure;
	 * onSuccessPlayerList and onSuccessNewAnonymousPlayer also keep their arguments in playerList
	 * and anonymousPlayer.
	 */
	class Recorder extends PelvarioAsyncResponseHandler {
		@Override public void onSuccessContentApp() { events.add("onSuccessContentApp"); }
		@Override public void onFailureContentApp(String message) { events.add("onFailureContentApp:" + message); }
		@Override public void onSuccessLogin() { events.add("onSuccessLogin"); }
		@Override public void onFailureLogin(String message) { events.add("onFailureLogin:" + message); }
		@Override public void onSuccessLogout() { events.add("onSuccessLogout"); }
		@Override public void onFailureLogout(String message) { events.add("onFailureLogout:" + message); }
		@Override public void onSuccessPlayerList(List<Player> players) { playerList = players; events.add("onSuccessPlayerList"); }
		@Override public void onFailurePlayerList(String message) { events.add("onFailurePlayerList:" + message); }
		@Override public void onSuccessNewPlayer() { events.add("onSuccessNewPlayer"); }
		@Override public void onFailureNewPlayer(String message) { events.add("onFailureNewPlayer:" + message); }
		@Override public void onSuccessNewAnonymousPlayer(Player player) { anonymousPlayer = player; events.add("onSuccessNewAnonymousPlayer"); }
		@Override public void onFailureNewAnonymousPlayer(String message) { events.add("onFailureNewAnonymousPlayer:" + message); }
		@Override public void onSuccessGetPlayerByUUID() { events.add("onSuccessGetPlayerByUUID"); }
		@Override public void onFailureGetPlayerByUUID(String message) { events.add("onFailureGetPlayerByUUID:" + message); }
		@Override public void onSuccessCreateGameplay() { events.add("onSuccessCreateGameplay"); }
		@Override public void onFailureCreateGameplay(String message) { events.add("onFailureCreateGameplay:" + message); }
		@Override public void onSuccessCloseGameplay() { events.add("onSuccessCloseGameplay"); }
		@Override public void onFailureCloseGameplay(String message) { events.add("onFailureCloseGameplay:" + message); }
		@Override public void onSuccessGameRawData() { events.add("onSuccessGameRawData"); }
		@Override public void onFailureGameRawdata(String message) { events.add("onFailureGameRawdata:" + message); }
		@Override public void onSuccessEbookRawData() { events.add("onSuccessEbookRawData"); }
		@Override public void onFailureEbookRawData(String message) { events.add("onFailureEbookRawData:" + message); }
		@Override public void onSuccessVideoRawData() { events.add("onSuccessVideoRawData"); }
		@Override public void onFailureVideoRawData(String message) { events.add("onFailureVideoRawData:" + message); }
	}
}
