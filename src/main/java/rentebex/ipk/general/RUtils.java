/*
 * Keeps the older plugin call signatures and returns whatever Utils returns for the same request.
 */
package rentebex.ipk.general;

import android.content.Context;

import rentebex.utils.Utils;

/**
 * 旧版插件工具类，由 rentebex.utils.Utils 提供
 */
public class RUtils {

	public static String getMetaDataKey(Context context, String key) {
		return Utils.getMetaDataKey(key);
	}

	public static Context getContext() {
		return Utils.getContext();
	}

	public static boolean getIsLandScape() {
		return Utils.getIsLandScape();
	}

	public static String getDeviceId(Context context) {
		return Utils.getDeviceId();
	}
}
