/*
 * Writes SDK messages at info, warning or error level under one tag; String.valueOf turns a null
 * message into the text "null".
 */
package rentebex.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class ZLog {

	private static final String TAG = "KengSDK";

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warring(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
