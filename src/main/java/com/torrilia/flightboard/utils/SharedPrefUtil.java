/*
 * Thin wrapper over the app's private "flightboard" preferences, reached through App's static
 * instance; strings read as empty when unset.
 */
package com.torrilia.flightboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrilia.flightboard.App;

public class SharedPrefUtil {

    private final SharedPreferences preferences;

    private SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences("flightboard", Context.MODE_PRIVATE);
    }

    // The application's context keeps the preferences themselves, so this wrapper holds no state of its own.
    public static SharedPrefUtil getInstance() {
        return new SharedPrefUtil(App.getInstance());
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
