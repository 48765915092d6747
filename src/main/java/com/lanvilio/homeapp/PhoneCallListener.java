package com.lanvilio.homeapp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Follows the call that Contacts starts with its call button: ringing, off hook while the call
 * is on, and idle again once it has ended. The listener has no context of its own, so it only
 * logs; when the call ends the system closes the in-call screen and the app's screen below it
 * comes back.
 */
public class PhoneCallListener extends PhoneStateListener {

	private static final String LOG_TAG = "PhoneCallListener";
	/**
	 * Set on off hook and cleared on the next idle, so the end of each call is logged once.
	 */
	private boolean isPhoneCalling = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// The states exclude each other, so at most one of these blocks runs per change.
		if (TelephonyManager.CALL_STATE_RINGING == state) {
			// phone ringing
			Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
		}

		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			// active call
			Log.i(LOG_TAG, "OFFHOOK");
			isPhoneCalling = true;
		}

		if (TelephonyManager.CALL_STATE_IDLE == state) {
			// IDLE is also reported once when the listener is registered, so only an idle
			// state after a call counts as the end of the call.
			Log.i(LOG_TAG, "IDLE");
			if (isPhoneCalling) {
				Log.i(LOG_TAG, "call ended, back to the app");
				isPhoneCalling = false;
			}
		}
	}
}
