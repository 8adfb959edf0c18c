/*
 * Serializes the HTTP requests: save() appends a QueuedObject, and AquireQueueAccess() sends the
 * head through the SDK singleton's GET or POST method with a JsonHttpResponseHandler. When the
 * answer or the error arrives, the handler takes the request out, routes the result by its
 * PelvarioQueueMethods value to the matching SDK callback, and calls AquireQueueAccess again, so
 * the list drains one request at a time. save alone sends nothing; a send starts only from
 * AquireQueueAccess or onResume.
 */
package com.pelvario.android.sdk;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelvario.android.sdk.constants.PelvarioQueueMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * The request queue of the SDK, kept in memory. It sends one request at a
 * time, in the order they were saved, and passes each answer to the SDK's
 * callback of its queue method before it sends the next one.
 */
class Queue {

	/**
	 * The head is the request being sent, or the next one to send; it stays in the list until its
	 * answer comes.
	 */
	private final List<QueuedObject> objects = new ArrayList<QueuedObject>();
	private boolean suspended = false;
	/**
	 * True from a send until its answer arrives, so a second AquireQueueAccess cannot start a
	 * parallel request.
	 */
	private boolean inFlight = false;

	Queue(Context context) {
		//The queue is kept in memory: it needs nothing of the context
	}

	/*
	 * Appends a request to the queue
	 */
	void save(String url, String method, String request, PelvarioQueueMethods queueMethod) {
		objects.add(new QueuedObject(url, method, request, queueMethod));
	}

	/*
	 * Sends the oldest request, unless the queue is suspended,
	 * empty or already waiting for an answer
	 */
	void AquireQueueAccess() {
		if (suspended || inFlight || objects.isEmpty()) {
			return;
		}
		inFlight = true;
		// Read without removing, so anything saved during the wait lines up behind it, and done()
		// later takes out this exact object.
		final QueuedObject qObj = objects.get(0);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				// done() runs before the callback, so inFlight is already false. If the callback
				// itself starts a send, the trailing AquireQueueAccess finds inFlight set and
				// returns.
				done(qObj);
				callSuccess(qObj, statusCode, json);
				AquireQueueAccess();
			}

			@Override
			public void onFailure(Throwable error, JSONObject content) {
				done(qObj);
				// A failure with no JSON body becomes an empty object, so failure callbacks never
				// receive null content.
				callFailure(qObj, error, (content == null) ? new JSONObject() : content);
				AquireQueueAccess();
			}

			/*
			 * A body that is not JSON (a text page)
			 */
			@Override
			public void onFailure(Throwable error, String content) {
				// The cast picks the JSONObject overload above, so failures with a text body take
				// the same path with null content.
				onFailure(error, (JSONObject) null);
			}
		};
		// Any method other than exactly "GET" is posted.
		if (qObj.getMethod().equals("GET")) {
			Pelvario_SDK.getPelvario_SDK().sendApiGetMessage(qObj, handler);
		} else {
			Pelvario_SDK.getPelvario_SDK().sendApiPostMessage(qObj, handler);
		}
	}

	/*
	 * Takes the answered request out of the queue
	 */
	private void done(QueuedObject qObj) {
		// QueuedObject does not override equals, so this removes by identity: the one object that
		// was sent.
		objects.remove(qObj);
		inFlight = false;
	}

	/*
	 * Stops sending: a request already sent still gets its answer
	 */
	void onSuspend() {
		suspended = true;
	}

	/*
	 * Sends what waits
	 */
	void onResume() {
		suspended = false;
		AquireQueueAccess();
	}

	/*
	 * Passes an answer to the SDK's success callback of its queue method
	 */
	private void callSuccess(QueuedObject qObj, int statusCode, JSONObject json) {
		Pelvario_SDK sdk = Pelvario_SDK.getPelvario_SDK();
		switch (qObj.getQueueMethod()) {
			case ContentAppByUUID: sdk.onSuccesGetContentAppByUUID(statusCode, json); break;
			case PlayerByUUID: sdk.onSuccessGetPlayerByUUID(statusCode, json); break;
			// Only TutorByID also receives the saved request content, so its callback sees what
			// was sent.
			case TutorByID: sdk.onSuccessGetTutorById(statusCode, json, qObj.getRequest()); break;
			case NewPlayer: sdk.onSuccessNewPlayer(statusCode, json); break;
			case NewAnonymousPlayer: sdk.onSuccessNewAnonymousPlayer(statusCode, json); break;
			case RefreshPlayers: sdk.onSuccessRefreshPlayerList(statusCode, json); break;
			case CreateGameplay: sdk.onSuccessCreateFinalGameplay(statusCode, json); break;
			case CloseGameplay: sdk.onSuccessCloseGameplay(statusCode, json); break;
			case Login: sdk.onSuccessLogin(statusCode, json); break;
			case Logout: sdk.onSuccessLogout(statusCode, json); break;
			case SendVideoRawdata: sdk.onSuccesSendVideoRawData(statusCode, json); break;
			case SendEbookRawdata: sdk.onSuccessSendEbookRawData(statusCode, json); break;
			case SendGameRawdata: sdk.onSuccessSendGameRawData(statusCode, json); break;
		}
	}

	/*
	 * Passes an error to the SDK's failure callback of its queue method
	 */
	private void callFailure(QueuedObject qObj, Throwable error, JSONObject content) {
		Pelvario_SDK sdk = Pelvario_SDK.getPelvario_SDK();
		switch (qObj.getQueueMethod()) {
			case ContentAppByUUID: sdk.onFailureGetContentAppByUUID(error, content); break;
			case PlayerByUUID: sdk.onFailureGetPlayerByUUID(error, content); break;
			case TutorByID: sdk.onFailureGetTutorById(error, content, qObj.getRequest()); break;
			case NewPlayer: sdk.onFailureNewPlayer(error, content); break;
			case NewAnonymousPlayer: sdk.onFailureNewAnonymousPlayer(error, content); break;
			case RefreshPlayers: sdk.onFailureRefreshPlayerList(error, content); break;
			case CreateGameplay: sdk.onFailureCreateFinalGameplay(error, content); break;
			case CloseGameplay: sdk.onFailureCloseGameplay(error, content); break;
			case Login: sdk.onFailureLogin(error, content); break;
			case Logout: sdk.onFailureLogout(error, content); break;
			case SendVideoRawdata: sdk.onFailureSendVideoRawData(error, content); break;
			case SendEbookRawdata: sdk.onFailureSendEbookRawData(error, content); break;
			case SendGameRawdata: sdk.onFailureSendGameRawData(error, content); break;
		}
	}
}
