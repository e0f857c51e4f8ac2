/*
 * Wraps one private SharedPreferences file with a getter and a setter per key. Getters fall back
 * to fixed defaults when a key was never written. Setters use apply, so the new value is readable
 * at once while the disk write finishes in the background.
 */
package com.raltania.wastatus.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    // The app's own version, which checkForUpdate compares the stored latest version with.
    public static final String APP_VERSION = "19";

    private SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        prefs.edit().putBoolean("night_mode", nightMode).apply();
    }

    public int getLastDay() {
        return prefs.getInt("last_day", 0);
    }

    public void setLastDay(int day) {
        prefs.edit().putInt("last_day", day).apply();
    }

    public boolean isUpdateShown() {
        return prefs.getBoolean("update_shown", false);
    }

    public void setUpdateShown(boolean shown) {
        prefs.edit().putBoolean("update_shown", shown).apply();
    }

    public String getUserName() {
        // An unset name reads as the empty string, not null.
        return prefs.getString("user_name", "");
    }

    public void setUserName(String name) {
        prefs.edit().putString("user_name", name).apply();
    }

    public int getRateCount() {
        return prefs.getInt("rate_count", 0);
    }

    public void setRateCount(int count) {
        prefs.edit().putInt("rate_count", count).apply();
    }

    public boolean shouldMoveStatuses() {
        // No setter is shown for this key, so an unwritten key reads true.
        return prefs.getBoolean("move_statuses", true);
    }

    public String getLatestVersion() {
        // With nothing stored the result equals APP_VERSION, so comparing the two finds them
        // equal.
        return prefs.getString("latest_version", APP_VERSION);
    }
}
