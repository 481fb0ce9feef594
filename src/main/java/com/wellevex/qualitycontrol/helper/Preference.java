/*
 * Thin wrappers over named, app-private SharedPreferences files. Each call opens the file named by
 * the caller, such as LOGIN_FILE or TEMP_FILE, and reads, writes or removes one key. These files
 * are separate from the default preferences Helper uses, so a key written here is not visible
 * there. Getters fall back to fixed defaults when a key is absent, and setters save with apply().
 */
package com.wellevex.qualitycontrol.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private static String MY_STRING_PREF = "mystringpref";
    public static String LOGIN_FILE = "login_prefs";
    public static String TEMP_FILE = "temp_prefs";
    public static String KEY_CUSTOMER_NAME = "cus_name";
    public static String KEY_CUSTOMER_ID = "cus_id";
    public static String KEY_PIN_CODE = "pin_code";
    public static String KEY_USER_IS_MASTER = "user_is_master";
    /**
     * MODE_PRIVATE limits the file to this app, and the same name opens the same file on every
     * call.
     */
    public static SharedPreferences getPrefs(String file, Context context) {
        return context.getSharedPreferences(file, PREFERENCE_MODE_PRIVATE);
    }

    public static boolean containsKey(String file, String key, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        return preference.contains(key);
    }

    /**
     * An absent key returns the literal "default", which callers cannot tell from a stored
     * "default" without containsKey.
     */
    public static String getMyStringPref(String file, String key, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        return preference.getString(key, "default");
    }

    /**
     * An absent key gives false here and 0 in the int and long getters, the same as a stored false
     * or zero. Use containsKey to tell them apart.
     */
    public static boolean getMyBooleanPref(String file, String key, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        return preference.getBoolean(key, false);
    }

    public static int getMyIntPref(String file, String key, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        return preference.getInt(key, 0);
    }

    public static long getMyLongPref(String file, String key, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        return preference.getLong(key, 0L);
    }

    /**
     * apply() updates the in-memory map at once, so an immediate get sees the new value, while the
     * disk write happens in the background.
     */
    public static void setMyLongPref(String file, String key, Context context, long val) {
        SharedPreferences preference = getPrefs(file, context);
        preference.edit().putLong(key, val).apply();
    }

    public static void setMyStringPref(String file, String key, Context context, String val) {
        SharedPreferences preference = getPrefs(file, context);
        preference.edit().putString(key, val).apply();
    }

    public static void setMyBooleanPref(String file, String key, Context context, boolean val) {
        SharedPreferences preference = getPrefs(file, context);
        preference.edit().putBoolean(key, val).apply();
    }

    public static void setMyIntPref(String file, String key, Context context, int val) {
        SharedPreferences preference = getPrefs(file, context);
        preference.edit().putInt(key, val).apply();
    }

    public static void remove(String file, String key, Context context) {
        if (context == null)
            return;
        SharedPreferences preference = getPrefs(file, context);
        if (preference.contains(key))
            preference.edit().remove(key).apply();
    }

    /**
     * Clears every key in the named file only. Other files and the default preferences keep their
     * values.
     */
    public static void removeAll(String file, Context context) {
        SharedPreferences preference = getPrefs(file, context);
        preference.edit().clear().apply();
    }
}
