/*
 * Wraps the app's default SharedPreferences in static getters and setters for the user token, the
 * last news date, the Sv5 flag, and a few string settings keyed by the Setting enum. initialize
 * must run before the first read or write, because getPreferences builds the preferences from the
 * stored context on first use and caches them. Every write goes through apply, so the in-memory
 * values change at once and are saved to disk in the background.
 */
package nl.almelin.eetmeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class UserSettings {

    public enum Setting {
        ExerciseUnitsChecksum,
        NutrientType,
        NewFunctionalityShownForVersion
    }

    private static SharedPreferences mPreferences;
    private static Context mContext;

    public static void initialize(Context context) {
        // Only the first context is kept, and later calls are ignored.
        if (mContext == null) {
            mContext = context;
        }
    }

    public static SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return mPreferences;
    }

    public static void clearSettings() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Removes every key, including the user token and all Setting values.
        editor.clear();
        editor.apply();
    }

    public static void clearUserToken() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("UserToken");
        editor.apply();
    }


    public static Date getLastNewsDate() {
        // The time in epoch milliseconds used when no news date has been stored yet.
        long defaultTime = 1451606400000L;
        return new Date(getPreferences().getLong("LastNewsDate", defaultTime));
    }

    public static void setLastNewsDate(Date date) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("LastNewsDate", date.getTime());
        editor.apply();
    }


    public static String getUserToken() {
        // Returns an empty string when no token is stored; use hasUserToken to tell an absent
        // token from a stored empty one.
        return getPreferences().getString("UserToken", "");
    }

    public static Boolean hasUserToken() {
        try {
            // Checks only whether the key exists, so a stored empty token still counts; any
            // exception is logged and reported as no token.
            return getPreferences().contains("UserToken");
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }

        return false;
    }

    public static void storeUserToken(String userToken) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("UserToken", userToken);
        editor.apply();
    }

    public static Boolean getSv5Enabled() {
        // Defaults to enabled when nothing has been stored.
        Boolean result = getPreferences().getBoolean("Sv5Enabled", true);
        return result;
    }

    public static void storeSv5Enabled(Boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("Sv5Enabled", enabled);
        editor.apply();
    }

    public static Boolean getNewFunctionalityShown(String version) {
        // With nothing stored, the value compared is an empty string, so the result is false for
        // any non-empty version.
        Boolean result = getSetting(Setting.NewFunctionalityShownForVersion).equals(version);
        return (result);
    }

    public static void storeNewFunctionalityShown(String version) {
        saveSetting(Setting.NewFunctionalityShownForVersion, version);
    }

    public static void deleteSetting(Setting setting) {
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = getSettingKey(setting);
        // A null key means the constant has no mapping, and then nothing is removed.
        if (key != null) {
            editor.remove(key);
            editor.apply();
        }
    }


    public static String getSetting(Setting setting) {
        SharedPreferences preferences = getPreferences();
        String key = getSettingKey(setting);

        // For an unmapped constant this returns an empty string, the same as an unset value.
        if (key != null) {
            return preferences.getString(key, "");
        }
        return "";
    }

    public static void saveSetting(Setting setting, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = getSettingKey(setting);

        if (key != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Maps each constant to a key equal to its name; a new constant needs a case here, or its
     * reads return empty and its writes are dropped.
     */
    private static String getSettingKey(Setting setting) {
        switch (setting) {
            case ExerciseUnitsChecksum:
                return "ExerciseUnitsChecksum";
            case NutrientType:
                return "NutrientType";
            case NewFunctionalityShownForVersion:
                return "NewFunctionalityShownForVersion";
        }
        return null;
    }
}
