/*
 * Static wrapper over one private preferences file that stores and reads string values by key.
 * init must run before either accessor, because both use the preferences object it opens.
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储
 */
public class SharedObject {

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		mPreferences = context.getSharedPreferences("rentebex_shared", Context.MODE_PRIVATE);
	}

	public static void updateKey(String key, String value) {
		// commit writes synchronously, so the value is on disk when this call returns.
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 不存在时返回null
	 */
	public static String getString(String key) {
		return mPreferences.getString(key, null);
	}
}
