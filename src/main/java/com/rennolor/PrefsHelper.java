/*
 * Stores and reads single int, String and boolean values in a named preferences file, one key per
 * call.
 */
package com.rennolor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrappers over SharedPreferences. Every call reopens the named file in MODE_PRIVATE.
 */
class PrefsHelper {

    static void putInt(Context c, String pref_name, String key, int value) {
        SharedPreferences settings = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background,
        // returning nothing, so a failed disk write is not reported to the caller.
        editor.apply();
    }

    static void putString(Context c, String pref_name, String key, String value) {
        SharedPreferences settings = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.apply();
    }

    static void putBoolean(Context c, String pref_name, String key, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored under another type makes the
     * getter throw ClassCastException.
     */
    static int getInt(Context c, String pref_name, String key, int defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    static String getString(Context c, String pref_name, String key, String defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        // A null defaultValue comes back as null for a missing key, so callers passing null must
        // handle it.
        return prefs.getString(key, defaultValue);
    }

    static boolean getBoolean(Context c, String pref_name, String key, boolean defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }


}
