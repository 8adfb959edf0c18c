package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerJobsTest extends SdkTestCase {

	@Test
	public void loginGetsTheTutorAndItsPlayers() throws Exception {
		withContentApp();
		sdk.login("tutor1", "tutor1-pass");
		await("onSuccessPlayerList");
		assertEquals("onSuccessLogin", events.get(1));
		assertEquals(TUTOR_PLAYER, playerList.get(0).getUUID());

		sdk.login("tutor1", "wrong");
		assertEquals("onFailureLogin:Error: The username and password do not match in the database.", await("onFailureLogin"));
	}
}
