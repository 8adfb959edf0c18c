/*
 * Collects one gameplay's record in memory. The SDK's setters fill counters, JSON arrays and ebook
 * fields; packGame or packEbook builds the data object from them; and getData returns the last
 * build. legacy and the device size survive resetData, which empties everything else.
 */
package com.pelvario.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * The record of one gameplay: what the rawdata methods of the SDK add,
 * packed into the "data" object that sendGameRawData() and
 * sendEbookRawData() send.
 */
class Rawdata {

	private String legacy;
	private int w, h;
	/**
	 * Boxed so that null can mean never set; packGame leaves a null counter out of the data.
	 */
	private Integer successes, fails;
	/**
	 * Package-private, unlike the other fields; resetData zeroes it and packGame writes it as it
	 * is.
	 */
	long elapsed_time;
	private JSONArray elements, sounds, dynamic_fields, animations, targets, evaluate, taps_on_objects, taps_no_objects, draggings;
	private int ebookNumPage;
	private boolean ebookText, ebookReadMySelf;
	/**
	 * Null until the first pack; each packGame replaces it with a new object.
	 */
	private JSONObject data;

	Rawdata(String legacy) {
		this.legacy = legacy;
		resetData();
	}

	/*
	 * Empties what was recorded, keeping the legacy and the device size
	 */
	void resetData() {
		successes = null;
		fails = null;
		elapsed_time = 0;
		elements = new JSONArray();
		sounds = new JSONArray();
		dynamic_fields = new JSONArray();
		animations = new JSONArray();
		targets = new JSONArray();
		evaluate = new JSONArray();
		taps_on_objects = new JSONArray();
		taps_no_objects = new JSONArray();
		draggings = new JSONArray();
		ebookNumPage = 0;
		ebookText = false;
		ebookReadMySelf = false;
	}

	int getW() {
		return w;
	}

	void setW(int w) {
		this.w = w;
	}

	int getH() {
		return h;
	}

	void setH(int h) {
		this.h = h;
	}

	void setSuccesses(int successes) {
		this.successes = successes;
	}

	void setFails(int fails) {
		this.fails = fails;
	}

	void setElement(JSONObject element) {
		elements.put(element);
	}

	void setSound(JSONObject sound) {
		sounds.put(sound);
	}

	void addDynamicField(JSONObject d_field) {
		dynamic_fields.put(d_field);
	}

	void setAnimation(JSONObject animation) {
		animations.put(animation);
	}

	void setTarget(JSONObject target) {
		targets.put(target);
	}

	/**
	 * Replaces the whole array, unlike the other adders, which append one entry each.
	 */
	void setEvaluate(JSONArray evaluate) {
		this.evaluate = evaluate;
	}

	void setTapOO(JSONObject tap) {
		taps_on_objects.put(tap);
	}

	void setTapNO(JSONObject tap) {
		taps_no_objects.put(tap);
	}

	void setDraggrings(JSONObject dragging) {
		draggings.put(dragging);
	}

	void setEbookNumPage(int numPage) {
		ebookNumPage = numPage;
	}

	void setEbookText(boolean text) {
		ebookText = text;
	}

	void setEbookReadMySelf(boolean readMySelf) {
		ebookReadMySelf = readMySelf;
	}

	/*
	 * Builds the data of a game. Returns a note when the successes or the
	 * failures were never set (they are left out), else null.
	 */
	String packGame() throws JSONException {
		String message = null;
		data = new JSONObject();
		data.put("legacy", legacy);
		JSONObject device = new JSONObject();
		device.put("w", w);
		device.put("h", h);
		data.put("device", device);
		data.put("elapsed_time", elapsed_time);
		// Example: successes set to 3 with fails never set gives "successes": 3 and no "failures"
		// key, and the note is returned instead of null.
		if (successes == null || fails == null) {
			message = "Successes or failures not set: what is not set is not sent.";
		}
		if (successes != null) data.put("successes", successes.intValue());
		if (fails != null) data.put("failures", fails.intValue());
		data.put("elements", elements);
		data.put("sounds", sounds);
		data.put("dynamic_fields", dynamic_fields);
		data.put("animations", animations);
		data.put("targets", targets);
		data.put("evaluate", evaluate);
		data.put("taps_on_objects", taps_on_objects);
		data.put("taps_no_objects", taps_no_objects);
		data.put("draggings", draggings);
		return message;
	}

	/*
	 * Builds the data of an ebook page: the game's data and the page's
	 */
	String packEbook() throws JSONException {
		// packGame runs first so the page fields land on the same fresh data object; they are
		// written even when never set, as 0 and false.
		String message = packGame();
		data.put("num_page", ebookNumPage);
		data.put("text", ebookText);
		data.put("read_to_me", ebookReadMySelf);
		return message;
	}

	JSONObject getData() {
		return data;
	}
}
