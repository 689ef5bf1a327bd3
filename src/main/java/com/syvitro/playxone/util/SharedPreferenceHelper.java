package com.syvitro.playxone.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preferences file kept apart from the default preferences that SettingManager uses.
 * getInstance() takes no Context, so the application is looked up from the running process.
 */
public class SharedPreferenceHelper {
    private static final String PREFERENCES_NAME = "syrevio_helper_preferences";
    /**
     * Built on first use; getInstance is synchronized, so every thread gets the same instance.
     */
    private static SharedPreferenceHelper sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceHelper(getApplication());
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit() writes to disk before it returns, so the value is stored when this call ends,
        // at the cost of blocking the caller.
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * The application of this process, read from ActivityThread.currentApplication(), which is not
     * in the public SDK and so is called by reflection.
     */
    private static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // A reflection failure ends here; a null application instead fails in the constructor.
            // Either way nothing is cached, so the next call tries again.
            throw new IllegalStateException("No application to read preferences from", e);
        }
    }
}
