/*
 * Logs integration-check messages under the KSDK tag. init sets isDebug from the app's debuggable
 * flag; log and error write whatever that flag holds.
 */
package rentebex.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 接入检查日志（调试包输出）
 */
public class KSDK {

	public static boolean isDebug = false;

	private static final String TAG = "KSDK";

	public static void init() {
		// 调试包（debuggable）才输出接入检查信息
		isDebug = (Utils.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(int code, String msg, String tips) {
		Log.e(TAG, "[" + code + "]" + msg + " " + tips);
	}
}
