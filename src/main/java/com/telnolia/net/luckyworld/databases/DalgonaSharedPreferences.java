/*
 * Keeps string and long settings in one private SharedPreferences file, reached through a lazily
 * made process-wide instance. Each put writes at once with commit, so the value is stored before
 * put returns, and each getValue gives back the supplied default when the key is absent.
 */
package com.telnolia.net.luckyworld.databases;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file for the whole process.
 */
public class DalgonaSharedPreferences {
    private static DalgonaSharedPreferences instance;
    private final SharedPreferences pref;

    private DalgonaSharedPreferences(Context context) {
        // Holding the application context keeps the shared instance from pinning whichever
        // Activity asked for it first.
        pref = context.getApplicationContext().getSharedPreferences("DalgonaSharedPreferences", Context.MODE_PRIVATE);
    }

    public static synchronized DalgonaSharedPreferences getInstanceOf(Context context) {
        if (instance == null) instance = new DalgonaSharedPreferences(context);
        return instance;
    }

    public void put(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public void put(String key, long value) {
        pref.edit().putLong(key, value).commit();
    }

    public String getValue(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public long getValue(String key, long defValue) {
        return pref.getLong(key, defValue);
    }
}
