/*
 * Stores and reads string and boolean settings in one private SharedPreferences file, so all
 * callers share one key space. A key written with putString should be read back with getString.
 */
package com.selrovan.usersdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceStore {

    private static SharedPreferences getPrefs(final Context con) {
        return con.getSharedPreferences("yyhaccountsystem", Context.MODE_PRIVATE);
    }

    public static void putString(final Context con, final String key, final String value) {
        final SharedPreferences.Editor editor = getPrefs(con).edit();
        editor.putString(key, value);
        commitEdits(editor);
    }

    public static void putBoolean(final Context con, final String key, final boolean value) {
        final SharedPreferences.Editor editor = getPrefs(con).edit();
        editor.putBoolean(key, value);
        commitEdits(editor);
    }

    /**
     * apply queues the disk write and returns at once, while commit writes on the calling thread.
     * Both update the in-memory values immediately, so a get right after a put sees the new value.
     */
    private static void commitEdits(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD /* apply方法在API 9中引入 */) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Gets the specified key from SharedPreferences.
     *
     * @param cx    Context.
     * @param key   Key.
     * @param defaultValue Default value.
     * @return Value at key or default value.
     */
    public static String getString(final Context cx, final String key, final String defaultValue) {
        // Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
        // if the key holds a value that is not a string.
        return getPrefs(cx).getString(key, defaultValue);
    }

    public static boolean getBoolean(final Context cx, final String key, final boolean defaultValue) {
        return getPrefs(cx).getBoolean(key, defaultValue);
    }
}
