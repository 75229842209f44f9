package com.daldato.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update module's saved state, in the shared preferences file "appupdate".
 */
class PrefStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never stored.
     */
    static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * False when the key was never stored.
     */
    static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * commit writes synchronously. Its success result is not passed back to the caller.
     */
    static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
