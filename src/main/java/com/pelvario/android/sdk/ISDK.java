/*
 * Lists every call an application makes: setup (credentials, handler, device size, content ids),
 * player and tutor management, the gameplay lifecycle, and the recording and sending of rawdata.
 * The player, login, gameplay and send calls return void and report later through the handler
 * given to setDeveloperHandler. The record calls return a PelvarioResponse at once. The test's
 * order is setPlayerUUID, wait, createGameplay, wait, then the record calls, then a send.
 */
package com.pelvario.android.sdk;

import android.app.Activity;

import java.util.List;

/*
 * The public interface of the SDK: the calls that an application
 * makes to the Pelvario_SDK singleton.
 */
public interface ISDK {
	Boolean returnToPelvarioApp(Activity activ);
	void setDeviceInfo(int widthPixels, int heightPixels) throws IllegalArgumentException;
	void setDeveloperCredentials(String api_user, String api_key);
	void setDeveloperHandler(PelvarioAsyncResponseHandler handler);
	void setContentAppUUID(String contentapp_uuid);
	void setContentUUID(String content_uuid);
	void setPlayerUUID(String player_uuid);
	void getPlayerUUIDFromApp();
	void newPlayer(String nickname, int months);
	void newPlayer(String nickname, int months, String sex);
	void newAnonymousPlayer(String nickname, int months);
	void newAnonymousPlayer(String nickname, int months, String sex);
	void refreshPlayerList();
	List<Player> getPlayerList();
	Player getSelectedPlayer();
	void selectPlayer(String player_uuid) throws IllegalArgumentException;
	/**
	 * In the test, a null subcontent fails with "SubContent UUID not informed yet" even before a
	 * player is selected, and a second call while a gameplay is open is refused with an
	 * already-open error.
	 */
	void createGameplay(String subcontent_uuid);
	/**
	 * In the test the no-argument form succeeds after setContentUUID, and with no player selected
	 * it fails with "Player not selected yet."
	 */
	void createGameplay();
	void closeGameplay();
	void login(String username, String password);
	void logout();
	PelvarioResponse startPlaying();
	PelvarioResponse setSuccesses(int successes);
	PelvarioResponse setFailures(int fails);
	PelvarioResponse addElement(Element element);
	PelvarioResponse addElements(List<Element> elements);
	PelvarioResponse addSound(Sound sound);
	PelvarioResponse addSounds(List<Sound> sounds);
	PelvarioResponse addDynamicField(DynamicField d_field);
	PelvarioResponse addDynamicFields(List<DynamicField> d_fields);
	PelvarioResponse addFixedAnimation(Animation animation);
	PelvarioResponse addFixedAnimations(List<Animation> animations);
	/**
	 * In the test, startAnimation("box", …) followed by endAnimation("box", "meow", …) yields a
	 * single animations entry beside the fixed one.
	 */
	PelvarioResponse startAnimation(String element_id, List<Integer> st_pos, String type);
	PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos);
	PelvarioResponse endAnimation(String element_id, List<Integer> end_pos);
	PelvarioResponse endAnimation(String element_id);
	PelvarioResponse setTarget(Target target);
	PelvarioResponse setTargets(List<Target> targets);
	PelvarioResponse setEvaluate(List<String> eval);
	PelvarioResponse tapOnObjects(String element_id, String output);
	PelvarioResponse tapOnObjects(String element_id, String output, String sound_id);
	PelvarioResponse tapOnObjects(String element_id, String output, List<DynamicField> extra_fields);
	PelvarioResponse tapOnObjects(String element_id, String output, String sound_id, List<DynamicField> extra_fields);
	PelvarioResponse tapNoObjects(List<Integer> position, String output);
	PelvarioResponse tapNoObjects(List<Integer> position, String output, List<DynamicField> extra_fields);
	PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id);
	PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields);
	PelvarioResponse startDragging(String element_id, List<Integer> position);
	/**
	 * In the test, finishDragging at [700, 500] with 600, 400 records end_x 700 and max_x 600.
	 */
	PelvarioResponse finishDragging(List<Integer> position, String output);
	PelvarioResponse finishDragging(List<Integer> position, String output, List<DynamicField> extra_fields);
	PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id);
	PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields);
	PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y);
	PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y, List<DynamicField> extra_fields);
	PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y);
	PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y, List<DynamicField> extra_fields);
	/**
	 * In the test this needs only a selected player and a content uuid, with no gameplay, and a
	 * view_time of -1 fails.
	 */
	void sendVideoRawdata(int view_time, int pause, int rewind, int forward, int replay);
	/**
	 * Needs an open gameplay, a content uuid and a numPage above 0; otherwise it fails through
	 * onFailureEbookRawData.
	 */
	void sendEbookRawData(int numPage, boolean text, boolean readToMe);
	void sendGameRawData();
}
