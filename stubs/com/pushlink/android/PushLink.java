package com.pushlink.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the PushLink app-update delivery service, which is not served here. It only logs
 * what the app hands it: no update is ever looked for or installed.
 */
public class PushLink {

	private static final String TAG = "PushLink";

	public static void start(Context context, int icon, String apiKey, String deviceId) {
		Log.i(TAG, "start " + context.getPackageName() + " device " + deviceId);
	}

	public static void addMetadata(String key, String value) {
		Log.i(TAG, key + "=" + value);
	}
}
