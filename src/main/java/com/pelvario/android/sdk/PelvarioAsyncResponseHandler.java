/*
 * Gives each asynchronous request a success and a failure callback. Every default body only writes
 * to the Android log under one tag, so a subclass overrides the callbacks it needs and keeps
 * logging for the rest. Failure callbacks receive the error text built for that request, such as
 * "Error: Player not selected yet." in the test.
 */
package com.pelvario.android.sdk;

import android.util.Log;

import java.util.List;

/*
 * Receives the answers of the SDK's requests. An application extends it
 * and passes it to setDeveloperHandler(); when none is given, this one
 * writes each answer to the log (failures with their message).
 */
public class PelvarioAsyncResponseHandler {

	/**
	 * A single tag for every message lets them all be filtered together in logcat.
	 */
	private static final String LOG_TAG = "PelvarioHandler";

	public void onSuccessContentApp() {
		Log.i(LOG_TAG, "ContentApp found.");
	}

	public void onFailureContentApp(String message) {
		Log.e(LOG_TAG, "ContentApp failure: " + message);
	}

	public void onSuccessLogin() {
		Log.i(LOG_TAG, "Tutor logged in.");
	}

	public void onFailureLogin(String message) {
		Log.e(LOG_TAG, "Login failure: " + message);
	}

	public void onSuccessLogout() {
		Log.i(LOG_TAG, "Tutor logged out.");
	}

	public void onFailureLogout(String message) {
		Log.e(LOG_TAG, "Logout failure: " + message);
	}

	/**
	 * The log line reads players.size(), so this default expects a non-null list.
	 */
	public void onSuccessPlayerList(List<Player> players) {
		Log.i(LOG_TAG, "Player list received: " + players.size() + " players.");
	}

	public void onFailurePlayerList(String message) {
		Log.e(LOG_TAG, "Player list failure: " + message);
	}

	public void onSuccessNewPlayer() {
		Log.i(LOG_TAG, "New player created.");
	}

	public void onFailureNewPlayer(String message) {
		Log.e(LOG_TAG, "New player failure: " + message);
	}

	/**
	 * Unlike onSuccessNewPlayer, this receives the created Player; the default logs its UUID.
	 */
	public void onSuccessNewAnonymousPlayer(Player player) {
		Log.i(LOG_TAG, "New anonymous player created: " + player.getUUID());
	}

	public void onFailureNewAnonymousPlayer(String message) {
		Log.e(LOG_TAG, "New anonymous player failure: " + message);
	}

	public void onSuccessGetPlayerByUUID() {
		Log.i(LOG_TAG, "Player set.");
	}

	public void onFailureGetPlayerByUUID(String message) {
		Log.e(LOG_TAG, "Player failure: " + message);
	}

	public void onSuccessCreateGameplay() {
		Log.i(LOG_TAG, "Gameplay created.");
	}

	public void onFailureCreateGameplay(String message) {
		Log.e(LOG_TAG, "Create gameplay failure: " + message);
	}

	public void onSuccessCloseGameplay() {
		Log.i(LOG_TAG, "Gameplay closed.");
	}

	public void onFailureCloseGameplay(String message) {
		Log.e(LOG_TAG, "Close gameplay failure: " + message);
	}

	public void onSuccessGameRawData() {
		Log.i(LOG_TAG, "Game rawdata sent.");
	}

	/**
	 * An override has to match this spelling, with a lower-case d in Rawdata unlike
	 * onSuccessGameRawData. A differently spelled method is only a new method, and the logging
	 * here keeps running.
	 */
	public void onFailureGameRawdata(String message) {
		Log.e(LOG_TAG, "Game rawdata failure: " + message);
	}

	public void onSuccessEbookRawData() {
		Log.i(LOG_TAG, "Ebook rawdata sent.");
	}

	public void onFailureEbookRawData(String message) {
		Log.e(LOG_TAG, "Ebook rawdata failure: " + message);
	}

	public void onSuccessVideoRawData() {
		Log.i(LOG_TAG, "Video rawdata sent.");
	}

	public void onFailureVideoRawData(String message) {
		Log.e(LOG_TAG, "Video rawdata failure: " + message);
	}
}
