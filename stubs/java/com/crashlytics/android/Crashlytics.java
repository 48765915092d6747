// Stand-in for the Crashlytics SDK, which no registry serves here: the two static calls the app
// makes, written to the device log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
