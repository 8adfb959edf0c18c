/*
 * Sample of an app's full session against a server started separately: load the content app, log
 * in, make sure a player exists, select the first one, create a gameplay, and record a tap and a
 * drag. It then sends the game rawdata, closes the gameplay and logs out. The system properties
 * pelvario.url, pelvario.user and pelvario.password override the defaults. Each asynchronous step
 * waits for its callback through waitFor, and any failure callback ends the run with an
 * AssertionError.
 */
package com.pelvario.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelvario.android.sdk.DynamicField;
import com.pelvario.android.sdk.Element;
import com.pelvario.android.sdk.PelvarioAsyncResponseHandler;
import com.pelvario.android.sdk.Pelvario_SDK;
import com.pelvario.android.sdk.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/*
 * An app's use of the SDK, run in Robolectric against the web API's stand-in:
 *   node stubs/pelvario-api.js 8000
 *   mvn -B test -Dtest=PelvarioExample -Dpelvario.url=http://127.0.0.1:8000
 */
@RunWith(RobolectricTestRunner.class)
public class PelvarioExample {

	/**
	 * answers holds the callbacks that waitFor has not yet consumed; players holds the last list
	 * received.
	 */
	private final List<String> answers = new ArrayList<String>();
	private List<Player> players = new ArrayList<Player>();

	/*
	 * The app's handler: it prints each callback
	 */
	private class ExampleHandler extends PelvarioAsyncResponseHandler {
		/**
		 * Prints the callback and also queues it in answers for waitFor to consume.
		 */
		private void print(String callback) {
			System.out.println("callback: " + callback);
			answers.add(callback);
		}
		@Override public void onSuccessContentApp() { print("onSuccessContentApp"); }
		@Override public void onFailureContentApp(String message) { print("onFailureContentApp " + message); }
		@Override public void onSuccessLogin() { print("onSuccessLogin"); }
		@Override public void onFailureLogin(String message) { print("onFailureLogin " + message); }
		@Override public void onSuccessPlayerList(List<Player> list) { players = list; print("onSuccessPlayerList " + list.size()); }
		@Override public void onFailurePlayerList(String message) { print("onFailurePlayerList " + message); }
		@Override public void onSuccessNewPlayer() { print("onSuccessNewPlayer"); }
		@Override public void onFailureNewPlayer(String message) { print("onFailureNewPlayer " + message); }
		@Override public void onSuccessCreateGameplay() { print("onSuccessCreateGameplay"); }
		@Override public void onFailureCreateGameplay(String message) { print("onFailureCreateGameplay " + message); }
		@Override public void onSuccessGameRawData() { print("onSuccessGameRawData"); }
		@Override public void onFailureGameRawdata(String message) { print("onFailureGameRawdata " + message); }
		@Override public void onSuccessCloseGameplay() { print("onSuccessCloseGameplay"); }
		@Override public void onFailureCloseGameplay(String message) { print("onFailureCloseGameplay " + message); }
		@Override public void onSuccessLogout() { print("onSuccessLogout"); }
		@Override public void onFailureLogout(String message) { print("onFailureLogout " + message); }
	}

	/*
	 * Runs the main looper until the callback has come; stops at a failure
	 */
	private void waitFor(String callback) throws InterruptedException {
		// Runs for up to 20 seconds; any failure still in answers throws at once, even one
		// unrelated to the callback awaited.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String answer : answers) {
				if (answer.startsWith("onFailure")) throw new AssertionError(answer);
			}
			// Callbacks that carry data are recorded as "name detail", so an exact match or a
			// prefix followed by a space both count; removal lets the same name be awaited again
			// later.
			if (answers.remove(callback) || answers.removeIf(answer -> answer.startsWith(callback + " "))) return;
			Thread.sleep(10);
		}
		throw new AssertionError("No " + callback + " came");
	}

	private static Element element(String id, int x, int y) {
		return new Element(id, "static_object", "draw_object", "2D", Arrays.asList(80, 80), "green", "animal", "dog",
				Arrays.asList(x, y), true, 1.0, new ArrayList<DynamicField>());
	}

	@Test
	public void playsTheApp() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Pelvario_SDK sdk = Pelvario_SDK.getPelvario_SDK(activity);
		sdk.onResumePelvario();
		sdk.setBasicURL(System.getProperty("pelvario.url", "http://127.0.0.1:8000"));
		sdk.setDeveloperCredentials("pelvario_dev", "3f503d37f4f73ea3231987e70498a673");
		sdk.setDeveloperHandler(new ExampleHandler());
		sdk.setDeviceInfo(1280, 800);
		sdk.setContentAppUUID("b1a7e3c09d2f4e6a8c5b7d1f3e9a2c41");
		waitFor("onSuccessContentApp");

		sdk.login(System.getProperty("pelvario.user", "tutor1"), System.getProperty("pelvario.password", "tutor1-pass"));
		waitFor("onSuccessLogin");
		waitFor("onSuccessPlayerList");
		// With no players, one is created; the list that follows onSuccessNewPlayer replaces
		// players before the selection.
		if (players.isEmpty()) {
			sdk.newPlayer("Example", 48);
			waitFor("onSuccessNewPlayer");
			waitFor("onSuccessPlayerList");
		}
		// The first player in the list becomes the selected one.
		sdk.selectPlayer(players.get(0).getUUID());
		System.out.println("player: " + sdk.getSelectedPlayer().getNickname());

		// createGameplay is asynchronous, so startPlaying waits until onSuccessCreateGameplay has
		// come.
		sdk.createGameplay("example-subcontent");
		waitFor("onSuccessCreateGameplay");
		sdk.startPlaying();
		// Return codes are printed, not checked; the device is 1280 by 800, so kennel at 900,600
		// lies inside it.
		System.out.println("addElements: " + sdk.addElements(Arrays.asList(element("dog", 100, 100), element("kennel", 900, 600))));
		System.out.println("tapOnObjects: " + sdk.tapOnObjects("dog", "success"));
		System.out.println("startDragging: " + sdk.startDragging("dog", Arrays.asList(100, 100)));
		System.out.println("finishDragging: " + sdk.finishDragging(Arrays.asList(900, 600), "success"));
		// The counts are set before sendGameRawData, after all the recorded actions.
		sdk.setSuccesses(1);
		sdk.setFailures(0);
		sdk.sendGameRawData();
		waitFor("onSuccessGameRawData");
		// The gameplay closes only after the rawdata send has succeeded, and logout only after the
		// close.
		sdk.closeGameplay();
		waitFor("onSuccessCloseGameplay");
		sdk.logout();
		waitFor("onSuccessLogout");
	}
}
