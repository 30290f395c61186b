// Stand-in for the FastSave library (the real one cannot be had here): a small key-value store
// over SharedPreferences. init(Context) must run before getInstance().
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public final class FastSave {

    private static FastSave instance;

    private final SharedPreferences preferences;

    private FastSave(Context context) {
        preferences = context.getSharedPreferences("FastSave", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new FastSave(context.getApplicationContext());
    }

    public static FastSave getInstance() {
        return instance;
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
