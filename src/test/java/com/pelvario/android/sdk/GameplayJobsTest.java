/*
 * Exercises the SDK singleton end to end against the server at standInURL. Each test opens what it
 * needs (content app, player, gameplay) through the shared helpers and waits for the handler event
 * that confirms each step. It then checks either the returned PelvarioResponse values or the JSON
 * that a send carried. events holds the handler calls in arrival order, with failures written as
 * "name:message", so clearing it between steps keeps later assertions to the step under test.
 */
package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/*
 * Jobs 10 to 14: gameplays, recording a game and sending the rawdata
 * of games, ebooks and videos; the checks made before anything is sent.
 */
public class GameplayJobsTest extends SdkTestCase {

	private static final PelvarioResponse VALID = PelvarioResponse.Valid;

	/**
	 * Brings the SDK to an open gameplay on "subcontent-1" for TUTOR_PLAYER. Each await holds the
	 * next step until the previous request has answered, because createGameplay fails with "Player
	 * not selected yet." before that. Clearing events keeps the setup messages out of the
	 * assertions.
	 */
	private void gameplayOpen() throws Exception {
		withContentApp();
		sdk.setPlayerUUID(TUTOR_PLAYER);
		await("onSuccessGetPlayerByUUID");
		sdk.createGameplay("subcontent-1");
		await("onSuccessCreateGameplay");
		events.clear();
	}

	private JSONObject sentGame() throws Exception {
		// Sends the current record, waits for onSuccessGameRawData, and returns the JSON the send
		// carried.
		return sentRawdata(sdk::sendGameRawData, "onSuccessGameRawData");
	}

	@Test
	public void gameplays() throws Exception {
		gameplayOpen();
		sdk.createGameplay("subcontent-2");
		// Read with remove(0) rather than await, because the refusal is already in events when
		// createGameplay returns.
		assertEquals("onFailureCreateGameplay:Error: A Gameplay is alredy open. Please, close it before opening more gameplays.", events.remove(0));
		sdk.closeGameplay();
		await("onSuccessCloseGameplay");

		sdk.setContentUUID("content-1");
		// The no-argument form works once setContentUUID has been called.
		sdk.createGameplay();
		await("onSuccessCreateGameplay");
		events.clear();
		sdk.closeGameplay();
		await("onSuccessCloseGameplay");
		events.clear();

		// the connection fails: the gameplay is not left open
		sdk.setBasicURL("http://127.0.0.1:1");
		// Nothing listens on port 1, so the request fails. The next createGameplay on the restored
		// URL succeeds, which shows that no gameplay was left marked open.
		sdk.createGameplay();
		assertEquals("onFailureCreateGameplay:Error: Exception when connecting the server. Please, try again later.", await("onFailureCreateGameplay"));
		sdk.setBasicURL(standInURL);
		sdk.createGameplay();
		await("onSuccessCreateGameplay");
	}

	@Test
	public void recordAGame() throws Exception {
		gameplayOpen();
		DynamicField level = new DynamicField("level", "int", "3", new ArrayList<DynamicField>(), null, null);
		List<Integer> middle = Arrays.asList(400, 300);
		assertEquals(VALID, sdk.startPlaying());
		assertEquals(VALID, sdk.setSuccesses(2));
		assertEquals(VALID, sdk.setFailures(1));
		assertEquals(VALID, sdk.addElements(Arrays.asList(element("Cat", 10, 10), element("Box", 700, 500))));
		assertEquals(VALID, sdk.addSounds(Collections.singletonList(new Sound("Meow", "animal", "cat", new ArrayList<DynamicField>()))));
		assertEquals(VALID, sdk.addDynamicFields(Collections.singletonList(level)));
		assertEquals(VALID, sdk.addFixedAnimations(Collections.singletonList(
				new Animation("cat", "meow", middle, Arrays.asList(10, 10), "SPIN", 500, 0, 0, new ArrayList<DynamicField>()))));
		// Started and ended on "box", this pair becomes the second animations entry beside the
		// fixed one, hence the length of 2 below.
		assertEquals(VALID, sdk.startAnimation("box", middle, "FADE_IN"));
		assertEquals(VALID, sdk.endAnimation("box", "meow", Arrays.asList(700, 500)));
		assertEquals(VALID, sdk.setTargets(Collections.singletonList(new Target("cat", "box"))));
		// "CAT" is stored as "cat", as the evaluate check below shows.
		assertEquals(VALID, sdk.setEvaluate(Arrays.asList("CAT")));
		// "Cat" matches the element added as "Cat" because ids are compared lower-cased, and it is
		// stored as "cat".
		assertEquals(VALID, sdk.tapOnObjects("Cat", "success", "meow"));
		assertEquals(VALID, sdk.tapNoObjects(middle, "none"));
		assertEquals(VALID, sdk.startDragging("cat", Arrays.asList(10, 10)));
		assertEquals(VALID, sdk.finishDragging(Arrays.asList(700, 500), "success", "meow", 600, 400));
		// a list with a wrong element: a later single add takes its own time
		assertEquals(PelvarioResponse.InvalidElementPosition, sdk.addElements(Arrays.asList(element("dog", 10, 10), element("far", 801, 10))));
		// The 20 ms pause makes "ball" appear strictly later than "dog", which the rejected list
		// still recorded at index 2.
		Thread.sleep(20);
		assertEquals(VALID, sdk.addElement(element("ball", 10, 10)));

		JSONObject data = sentGame().getJSONObject("data");
		assertEquals("box", data.getJSONArray("elements").getJSONObject(1).getString("id"));
		assertEquals("meow", data.getJSONArray("sounds").getJSONObject(0).getString("id"));
		assertEquals("level", data.getJSONArray("dynamic_fields").getJSONObject(0).getString("name"));
		JSONArray elements = data.getJSONArray("elements");
		// Index 2 is "dog", kept from the rejected list, and index 3 is "ball".
		assertTrue(elements.getJSONObject(3).getLong("appears") > elements.getJSONObject(2).getLong("appears"));
		assertEquals(2, data.getJSONArray("animations").length());
		assertEquals("meow", data.getJSONArray("animations").getJSONObject(0).getString("sound_id"));
		assertEquals("box", data.getJSONArray("targets").getJSONObject(0).getString("goal"));
		assertEquals("cat", data.getJSONArray("evaluate").getString(0));
		assertEquals("cat", data.getJSONArray("taps_on_objects").getJSONObject(0).getString("element_id"));
		assertEquals(400, data.getJSONArray("taps_no_objects").getJSONObject(0).getInt("x_pos"));
		JSONObject dragging = data.getJSONArray("draggings").getJSONObject(0);
		assertEquals(700, dragging.getInt("end_x"));
		assertEquals(600, dragging.getInt("max_x"));
	}

	@Test
	public void sendAGamesRawdata() throws Exception {
		gameplayOpen();
		sdk.setSuccesses(3);
		sdk.setFailures(0);
		sdk.addElement(element("cat", 10, 10));
		JSONObject sent = sentGame();
		assertEquals(TUTOR_PLAYER, sent.getString("player_uuid"));
		assertEquals("subcontent-1", sent.getString("subcontent_uuid"));
		JSONObject data = sent.getJSONObject("data");
		assertEquals(3, data.getInt("successes"));
		assertEquals(800, data.getJSONObject("device").getInt("w"));
		assertEquals(1, data.getJSONArray("elements").length());

		// the record starts afresh, and the same element can be added again
		data = sentGame().getJSONObject("data");
		// The key is missing rather than 0, because an unset count is left out of the data.
		assertFalse(data.has("successes"));
		assertEquals(0, data.getJSONArray("elements").length());
		assertEquals(VALID, sdk.addElement(element("cat", 10, 10)));
	}

	@Test
	public void sendAnEbooksRawdata() throws Exception {
		gameplayOpen();
		sdk.setContentUUID("ebook-1");
		// The content is set to "ebook-1" first, because an ebook send needs a content uuid; the
		// payload is tagged with content_subtype "ebook".
		JSONObject sent = sentRawdata(() -> sdk.sendEbookRawData(4, true, false), "onSuccessEbookRawData");
		assertEquals("ebook", sent.getString("content_subtype"));
		assertEquals(4, sent.getJSONObject("data").getInt("num_page"));
		assertTrue(sent.getJSONObject("data").getBoolean("text"));
	}

	@Test
	public void sendAVideosRawdata() throws Exception {
		// No gameplay is opened, because a video send needs only a selected player and a content
		// uuid.
		withContentApp();
		sdk.setPlayerUUID(TUTOR_PLAYER);
		await("onSuccessGetPlayerByUUID");
		sdk.setContentUUID("video-1");
		JSONObject sent = sentRawdata(() -> sdk.sendVideoRawdata(120, 2, 1, 0, 1), "onSuccessVideoRawData");
		assertEquals("video-1", sent.getString("content_uuid"));
		assertEquals(120, sent.getJSONObject("data").getInt("view_time"));
	}

	@Test
	public void checksBeforeSending() throws Exception {
		// Nothing is set up here, so each call fails. The events keep the calls' order, and the
		// null subcontent fails on its own check before the player check.
		sdk.createGameplay("subcontent-1");
		sdk.createGameplay(null);
		sdk.createGameplay();
		sdk.closeGameplay();
		sdk.sendGameRawData();
		sdk.sendEbookRawData(1, true, true);
		sdk.sendVideoRawdata(1, 0, 0, 0, 0);
		// Every failure is already recorded with no await, so these checks answer synchronously.
		assertEquals("[onFailureCreateGameplay:Error: Player not selected yet., "
				+ "onFailureCreateGameplay:Error: SubContent UUID not informed yet, "
				+ "onFailureCreateGameplay:Error: Player not selected yet., "
				+ "onFailureCloseGameplay:Error: Gameplay not created., "
				+ "onFailureGameRawdata:Error: gameplay_uuid can not be null, "
				+ "onFailureEbookRawData:Error: gameplay_uuid can not be null, "
				+ "onFailureVideoRawData:Error: The content uuid is not valid.]", events.toString());
		events.clear();

		gameplayOpen();
		// With a gameplay open but no content uuid, the ebook send fails on content_uuid; then
		// page 0 fails because the page must be above 0.
		sdk.sendEbookRawData(1, true, true);
		sdk.setContentUUID("ebook-1");
		sdk.sendEbookRawData(0, true, true);
		sdk.sendVideoRawdata(-1, 0, 0, 0, 0);
		assertEquals("[onFailureEbookRawData:Error: content_uuid can not be null, "
				+ "onFailureEbookRawData:Error: Num page cannot be negative or 0., "
				+ "onFailureVideoRawData:Error: The view_time cannot be negative]", events.toString());
	}
}
