/*
 * Exercises the SDK's player flows against the local node stub server set up by the base class. It
 * covers loading the content app, logging a tutor in and out, listing, selecting and creating
 * players, and fetching a player by UUID. It also covers asking the companion app for its player
 * through a started service and an answering broadcast, and handing control back to that app. Each
 * test makes an asynchronous call, then uses await to run the main looper until the recorded
 * callback arrives. It then checks events, playerList or the SDK's selected player. Indexes into
 * events assume the SDK runs its requests one at a time, in call order.
 */
package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/*
 * Jobs 1 to 9 and 15: setting up, the content app, the tutor, the players
 * and the return to the Pelvario App.
 */
public class PlayerJobsTest extends SdkTestCase {

	/**
	 * The SDK's ReceivePlayer is registered under this action, and the SDK passes the same action
	 * to the service as the broadcast to answer with; both receiverRegistered and
	 * playerFromThePelvarioApp match on it.
	 */
	private static final String RECEIVER_ACTION = "com.pelvario.android.sdk.ReceivePlayer";

	/**
	 * True only when the application's Robolectric shadow holds a ReceivePlayer whose filter has
	 * RECEIVER_ACTION, so pause, resume and clearReceivers can be seen registering or removing it.
	 */
	private boolean receiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver() instanceof ReceivePlayer && r.getIntentFilter().hasAction(RECEIVER_ACTION));
	}

	@Test
	public void startAndSetUp() throws Exception {
		// newSdk clears the singleton field and then calls getPelvario_SDK once, so a second call
		// must hand back that same instance.
		assertSame(sdk, Pelvario_SDK.getPelvario_SDK(activity));
		// The onResumePelvario call in newSdk is what registered the receiver.
		assertTrue(receiverRegistered());
		try {
			// Only IllegalArgumentException is caught, so any other exception, or no exception at
			// all, fails the test.
			sdk.setDeviceInfo(0, 600);
			fail("a width of 0 was taken");
		} catch (IllegalArgumentException expected) {
		}
		// A pause unregisters the receiver and a resume registers it again; clearReceivers removes
		// it without a pause.
		sdk.onPausePelvario();
		assertFalse(receiverRegistered());
		sdk.onResumePelvario();
		sdk.clearReceivers();
		assertFalse(receiverRegistered());
	}

	@Test
	public void contentApp() throws Exception {
		withContentApp();
		// This UUID is expected to end in a JSON parse failure rather than in a success.
		sdk.setContentAppUUID("00000000000000000000000000000000");
		assertEquals("onFailureContentApp:JSONError when parsing the content app.", await("onFailureContentApp"));
	}

	@Test
	public void login() throws Exception {
		withContentApp();
		sdk.login("tutor1", "tutor1-pass");
		// Login is followed by a player list fetch, so waiting for the list means both callbacks
		// have come; index 0 holds onSuccessContentApp from withContentApp, which leaves the login
		// at index 1.
		await("onSuccessPlayerList");
		assertEquals("onSuccessLogin", events.get(1));
		assertEquals(TUTOR_PLAYER, playerList.get(0).getUUID());

		// The server's message reaches onFailureLogin unchanged after the "onFailureLogin:" prefix
		// that Recorder adds.
		sdk.login("tutor1", "wrong");
		assertEquals("onFailureLogin:Error: The username and password do not match in the database.", await("onFailureLogin"));
	}

	@Test
	public void tutorsPlayers() throws Exception {
		// Before any login there is no list, and selectPlayer rejects every UUID.
		assertNull(sdk.getPlayerList());
		try {
			sdk.selectPlayer(TUTOR_PLAYER);
			fail("a player was selected before login");
		} catch (IllegalArgumentException expected) {
		}
		loggedIn();
		try {
			// selectPlayer accepts only UUIDs from the logged-in tutor's list, and DEFAULT_PLAYER
			// is not among them.
			sdk.selectPlayer(DEFAULT_PLAYER);
			fail("a player of another tutor was selected");
		} catch (IllegalArgumentException expected) {
		}
		sdk.selectPlayer(TUTOR_PLAYER);
		assertEquals("Lucia", sdk.getSelectedPlayer().getNickname());
		// The result is read through getPlayerList rather than from the list handed to the
		// callback.
		sdk.refreshPlayerList();
		await("onSuccessPlayerList");
		assertEquals(TUTOR_PLAYER, sdk.getPlayerList().get(0).getUUID());
	}

	@Test
	public void newPlayerForTheTutor() throws Exception {
		sdk.newPlayer("Nuria", 30);
		// No await precedes this read, so the failure for a missing content app is recorded before
		// newPlayer returns.
		assertEquals("onFailureNewPlayer:Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler", events.remove(0));
		withContentApp();
		sdk.newPlayer("Nuria", 30);
		// Index 1 is used because index 0 holds onSuccessContentApp; startsWith allows extra text
		// after the message.
		assertTrue(events.remove(1).startsWith("onFailureNewPlayer:Error: Cannot create a player without a tutor."));
		loggedIn();
		// A null nickname, zero months and a sex outside U, B or G are each rejected before the
		// call returns, and are recorded in call order.
		sdk.newPlayer(null, 30);
		sdk.newPlayer("Nuria", 0);
		sdk.newPlayer("Nuria", 30, "X");
		assertEquals("[onFailureNewPlayer:Error: Nickname cannot be empty., onFailureNewPlayer:Error: Months cannot be negative or 0., "
				+ "onFailureNewPlayer:Error: Sex can only be U, B or G.]", events.toString());
		events.clear();

		// The list that follows a successful creation holds the tutor's existing player first and
		// the new player second.
		sdk.newPlayer("Nuria", 30, "G");
		await("onSuccessPlayerList");
		assertEquals("onSuccessNewPlayer", events.get(0));
		assertEquals(2, playerList.size());
		assertEquals("Nuria", playerList.get(1).getNickname());
		events.clear();
		// A non-ASCII nickname must come back unchanged, as the third player.
		sdk.newPlayer("Лючия", 30);
		await("onSuccessPlayerList");
		assertEquals("Лючия", playerList.get(2).getNickname());
		sdk.newPlayer("Nuria", 30);
		// Reusing a nickname already held under this tutor fails with the server's duplicate
		// message.
		assertEquals("onFailureNewPlayer:Error: The nickname of the player already exists for the given parent/teacher", await("onFailureNewPlayer"));
	}

	@Test
	public void newAnonymousPlayer() throws Exception {
		withContentApp();
		sdk.newAnonymousPlayer("Guest", 40, "B");
		// No login is needed: onSuccessNewAnonymousPlayer comes second, after onSuccessContentApp,
		// and the fetch by UUID that selects the new player comes last.
		await("onSuccessGetPlayerByUUID");
		assertEquals("onSuccessNewAnonymousPlayer", events.get(1));
		assertEquals("Guest", anonymousPlayer.getNickname());
		assertEquals(32, sdk.getSelectedPlayer().getUUID().length());

		// the tutor's request fails: the failure goes to the anonymous player's callback
		sdk.newAnonymousPlayer("Guest", 40);
		// The request made on the line before is still waiting in the queue when the credentials
		// change, so it goes out with the wrong key.
		sdk.setDeveloperCredentials(API_USER, "wrong");
		assertEquals("onFailureNewAnonymousPlayer:Error: The api username or api_key may be incorrect.", await("onFailureNewAnonymousPlayer"));
	}

	@Test
	public void playerByUUID() throws Exception {
		withContentApp();
		// setPlayerUUID fetches the player and selects it once the fetch succeeds; the months
		// value comes from the server's record.
		sdk.setPlayerUUID(TUTOR_PLAYER);
		await("onSuccessGetPlayerByUUID");
		assertEquals("Lucia", sdk.getSelectedPlayer().getNickname());
		assertEquals(60, sdk.getSelectedPlayer().getMonths());
	}

	@Test
	public void playerFromThePelvarioApp() throws Exception {
		withContentApp();
		// The service is started in the companion package, and the extra names the broadcast the
		// companion app should answer with.
		sdk.getPlayerUUIDFromApp();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.xamarin.ServicePelvario", service.getAction());
		assertEquals("pelvario.Monodroid", service.getPackage());
		assertEquals(RECEIVER_ACTION, service.getStringExtra("BroadCastToPelvario"));

		// the Pelvario App answers with its player
		activity.sendBroadcast(new Intent(service.getStringExtra("BroadCastToPelvario")).putExtra("PlayerPelvario", TUTOR_PLAYER));
		await("onSuccessGetPlayerByUUID");
		assertEquals("Lucia", sdk.getSelectedPlayer().getNickname());
		// Idling past the ten-second fallback checks that the answer cancelled it:
		// onSuccessGetPlayerByUUID must be recorded exactly once, not a second time for the
		// default player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, events.stream().filter(e -> e.equals("onSuccessGetPlayerByUUID")).count());
	}

	@Test
	public void defaultPlayerWhenThePelvarioAppDoesNotAnswer() throws Exception {
		withContentApp();
		sdk.getPlayerUUIDFromApp();
		// With no answer, nothing happens at 9 seconds; one more second, reaching 10, triggers the
		// fallback that selects DEFAULT_PLAYER.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(events.contains("onSuccessGetPlayerByUUID"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(events.contains("onSuccessGetPlayerByUUID"));
		assertEquals(DEFAULT_PLAYER, sdk.getSelectedPlayer().getUUID());
	}

	@Test
	public void logout() throws Exception {
		loggedIn();
		sdk.selectPlayer(TUTOR_PLAYER);
		// After logout both the list and the selection are null, and selectPlayer throws once
		// more.
		sdk.logout();
		await("onSuccessLogout");
		assertNull(sdk.getPlayerList());
		assertNull(sdk.getSelectedPlayer());
		try {
			sdk.selectPlayer(TUTOR_PLAYER);
			fail("a player was selected after logout");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void returnToThePelvarioApp() {
		// With no companion app installed, the method returns false and moves this task to the
		// back instead.
		assertFalse(sdk.returnToPelvarioApp(activity));
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		// Registering an activity in package pelvario.Monodroid with a MAIN/LAUNCHER filter makes
		// the launch resolvable, so the method returns true and starts that activity.
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName main = new ComponentName("pelvario.Monodroid", "pelvario.Monodroid.MainActivity");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		assertTrue(sdk.returnToPelvarioApp(activity));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
