/*
 * Holds the running application in a static field for code that has no Context, starts WorkManager
 * in onCreate, and reads the saved night-mode flag, which is off when unset.
 */
package com.torrilia.flightboard;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.torrilia.flightboard.utils.SharedPrefUtil;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other startup work, so SharedPrefUtil.getInstance and ExampleRequest can
        // reach the application from here on.
        instance = this;
        // No manifest merging brings WorkManager's own initializer, so it is started here.
        WorkManager.initialize(this, new Configuration.Builder().build());
    }

    public boolean isNightModeEnabled() {
        return SharedPrefUtil.getInstance().getBoolean("nightMode", false);
    }
}
