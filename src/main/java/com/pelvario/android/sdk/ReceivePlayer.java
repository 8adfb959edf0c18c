/*
 * Passes the player identifier from the "PlayerPelvario" broadcast extra to the shared
 * Pelvario_SDK instance, logging the outcome when debug output is on.
 */
package com.pelvario.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvario.android.sdk.constants.Dbg;

public class ReceivePlayer extends BroadcastReceiver {
private static final String LOG_TAG = "PelvarioReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String playerUUID = intent.getStringExtra("PlayerPelvario");
		
		// Rejects a missing or empty value and the text "null" in any letter case; only other
		// values reach the SDK.
		if (!(playerUUID == null) && !(playerUUID.isEmpty()) && !(playerUUID.equalsIgnoreCase("null"))) {
			Pelvario_SDK sdk = Pelvario_SDK.getPelvario_SDK();
			if (Dbg.D) {
				Log.i(LOG_TAG, "PlayerUUID received from the App: " + playerUUID);
			}
			sdk.setPlayerUUID(playerUUID);
		} else {
			if (Dbg.D) {
				Log.w(LOG_TAG, "Invalid playerUUID received from the App: " + playerUUID);
			}
		}
	}
}
