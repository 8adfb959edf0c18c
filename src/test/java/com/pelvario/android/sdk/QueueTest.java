/*
 * Checks the SDK's request queue and the messages that HTTP and connection failures are turned
 * into. Requests go out one at a time, in the order they were made, and nothing is sent while the
 * SDK is paused. Each kind of failure maps to a fixed message, which reaches the matching
 * onFailure callback.
 */
package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

/*
 * The request queue, and the messages that HTTP errors map to.
 */
public class QueueTest extends SdkTestCase {

	@Test
	public void oneRequestAtATimeInTheOrderMade() throws Exception {
		// All three calls are queued before the looper runs; the player list fetch that login
		// triggers joins the queue after logout, so it finishes last.
		sdk.setContentAppUUID(CONTENT_APP);
		sdk.login("tutor1", "tutor1-pass");
		sdk.logout();
		await("onSuccessPlayerList");
		// login asks for the player list after the logout that was already waiting
		assertEquals("[onSuccessContentApp, onSuccessLogin, onSuccessLogout, onSuccessPlayerList]", events.toString());
	}

	@Test
	public void nothingIsSentWhileSuspended() throws Exception {
		sdk.onPausePelvario();
		// served grows with each line the stub server prints, so an unchanged size after about
		// half a second of idling shows that no request reached it.
		int before = served.size();
		sdk.setContentAppUUID(CONTENT_APP);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(before, served.size());
		assertTrue(events.isEmpty());
		sdk.onResumePelvario();
		await("onSuccessContentApp");
	}

	@Test
	public void httpErrorsBecomeMessages() throws Exception {
		sdk.setDeveloperCredentials(API_USER, "wrong");
		sdk.setContentAppUUID(CONTENT_APP);
		assertEquals("onFailureContentApp:Error: The api username or api_key may be incorrect.", await("onFailureContentApp"));
		events.clear();

		// A path the server does not route gives the wrong-URL message.
		sdk.setBasicURL(standInURL + "/nowhere");
		sdk.setContentAppUUID(CONTENT_APP);
		assertEquals("onFailureContentApp:Error: Wrong URL.", await("onFailureContentApp"));
		events.clear();

		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// connection is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		sdk.setBasicURL("http://127.0.0.1:" + closed);
		sdk.setContentAppUUID(CONTENT_APP);
		assertEquals("onFailureContentApp:Error: Exception when connecting the server. Please, try again later.", await("onFailureContentApp"));
		events.clear();

		// a server error whose body is a text page, not JSON
		HttpServer textPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		textPage.createContext("/", exchange -> {
			byte[] page = "<html>Internal Server Error</html>".getBytes();
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		textPage.start();
		sdk.setBasicURL("http://127.0.0.1:" + textPage.getAddress().getPort());
		sdk.setContentAppUUID(CONTENT_APP);
		try {
			assertEquals("onFailureContentApp:Internal Error: Please, try again later.", await("onFailureContentApp"));
		} finally {
			textPage.stop(0);
		}
	}
}
