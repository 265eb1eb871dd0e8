/*
 * Stores ints, longs and strings under string keys in the private "xsbusi_data" SharedPreferences
 * file. The file is reached through XSBusi.context, which must be set before any call;
 * ValreRaApplication sets it first thing in onCreate.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * Key-value storage over one SharedPreferences file.
 */
public class DataCenter {
    /**
     * Looked up on every call; SharedPreferences returns the same instance for the same name.
     */
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences("xsbusi_data", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        // apply() updates the in-memory values at once, so a get right after sees the new value,
        // but the write to disk happens in the background.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
