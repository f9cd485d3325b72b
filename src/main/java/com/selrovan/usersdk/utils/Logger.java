/*
 * Thin wrapper over logcat: info, error, warn and log always write, while debug and verbose write
 * only when debugModel is true. Messages pass through String.valueOf, so a null message prints as
 * "null".
 */
package com.selrovan.usersdk.utils;

import android.util.Log;

/**
 * SDK 日志，写到 logcat。debug、verbose 只在调试模式（YYHSDKAPI.setDebugModel(true)）下输出。
 */
public class Logger {
	private static final String TAG = "YYHSDK";

	/**
	 * Set through YYHSDKAPI.setDebugModel; false until then.
	 */
	public static boolean debugModel;

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (debugModel) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String msg) {
		if (debugModel) {
			Log.v(TAG, String.valueOf(msg));
		}
	}
}
