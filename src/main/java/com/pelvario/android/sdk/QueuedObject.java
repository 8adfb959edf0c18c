/*
 * An immutable record of one queued request, built by Queue.save and read by Queue when it sends
 * the request and routes the answer.
 */
package com.pelvario.android.sdk;

import com.pelvario.android.sdk.constants.PelvarioQueueMethods;

/*
 * A request that waits in the Queue: its URL, its method ("GET" or
 * "POST"), its content and the queue method that receives its answer.
 */
class QueuedObject {

	private String url;
	private String method;
	private String request;
	private PelvarioQueueMethods queueMethod;

	QueuedObject(String url, String method, String request, PelvarioQueueMethods queueMethod) {
		this.url = url;
		this.method = method;
		this.request = request;
		this.queueMethod = queueMethod;
	}

	String getUrl() {
		return url;
	}

	String getMethod() {
		return method;
	}

	/**
	 * The saved content; Queue also hands it to both TutorByID callbacks.
	 */
	String getRequest() {
		return request;
	}

	PelvarioQueueMethods getQueueMethod() {
		return queueMethod;
	}
}
