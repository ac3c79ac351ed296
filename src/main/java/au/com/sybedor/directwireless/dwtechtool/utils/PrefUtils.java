package au.com.sybedor.directwireless.dwtechtool.utils;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;

/**
 * Reads and writes the app's saved values in AppConfig.prefs, which AppConfig.onCreate sets up
 * before any activity starts.
 */
public class PrefUtils {

    /**
     * A null value removes the key, so a later read gets the default.
     */
    public static void saveToPrefs(String key, String value) {
        AppConfig.prefs.edit().putString(key, value).apply();
    }

    public static void saveToPrefs(String key, boolean value) {
        AppConfig.prefs.edit().putBoolean(key, value).apply();
    }

    public static String getFromPrefs(String key, String defaultValue) {
        return AppConfig.prefs.getString(key, defaultValue);
    }

    public static boolean getFromPrefs(String key, boolean defaultValue) {
        return AppConfig.prefs.getBoolean(key, defaultValue);
    }

    /**
     * Removes every saved value: credentials, token and the logged user's details.
     */
    public static void clearPrefs() {
        AppConfig.prefs.edit().clear().apply();
    }
}
