/*
 * Typed getters and setters over one private preferences file, where each key is read and written
 * only through its own pair. Strings go through getString and setString. deviceId, level and
 * environment use the int and boolean calls directly, each with its own default.
 */
package com.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and the app's settings, in one preferences file that
 * SharePreferenceUtil.clear wipes on sign-out.
 */
public class SharePreferenceMy {

    /**
     * Package-private so SharePreferenceUtil.clear can open the same file by name; renaming it
     * here also renames the file that sign-out wipes.
     */
    static final String FILE_NAME = "quarino_user";

    /**
     * The file is looked up by name on every call, so any context of the app reaches the same
     * preferences.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A key that was never written reads as an empty string, not null, so callers test for
        // emptiness rather than null.
        return sp(context).getString(key, "");
    }

    private static void setString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getUserId(Context context) {
        return getString(context, "userId");
    }

    public static void setUserId(Context context, String userId) {
        setString(context, "userId", userId);
    }

    public static String getUserName(Context context) {
        return getString(context, "userName");
    }

    public static void setUserName(Context context, String userName) {
        setString(context, "userName", userName);
    }

    public static String getAvatarUrl(Context context) {
        return getString(context, "avatarUrl");
    }

    public static void setAvatarUrl(Context context, String avatarUrl) {
        setString(context, "avatarUrl", avatarUrl);
    }

    /**
     * The id of the login session, used in the sign-out URL.
     */
    public static String getUserLoginId(Context context) {
        return getString(context, "userLoginId");
    }

    public static void setUserLoginId(Context context, String userLoginId) {
        setString(context, "userLoginId", userLoginId);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, "phoneNumber");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        setString(context, "phoneNumber", phoneNumber);
    }

    /**
     * The MD5 of the password.
     */
    public static String getPSD(Context context) {
        // Stored as given, since setPSD hashes nothing; callers pass the output of MD5.encrypt, as
        // StartApp does.
        return getString(context, "psd");
    }

    public static void setPSD(Context context, String psd) {
        setString(context, "psd", psd);
    }

    public static String getAccessToken(Context context) {
        return getString(context, "accessToken");
    }

    public static void setAccessToken(Context context, String accessToken) {
        setString(context, "accessToken", accessToken);
    }

    /**
     * The id of the last SMS code sent.
     */
    public static String getAuthId(Context context) {
        return getString(context, "authId");
    }

    public static void setAuthId(Context context, String authId) {
        setString(context, "authId", authId);
    }

    public static String getGameId(Context context) {
        return getString(context, "gameId");
    }

    public static void setGameId(Context context, String gameId) {
        setString(context, "gameId", gameId);
    }

    /**
     * The matched device's id; 0 when none was matched.
     */
    public static int getDeviceId(Context context) {
        // The value is stored as an int, so it must only be written through setDeviceId; reading a
        // key stored under another type throws ClassCastException.
        return sp(context).getInt("deviceId", 0);
    }

    public static void setDeviceId(Context context, int deviceId) {
        sp(context).edit().putInt("deviceId", deviceId).apply();
    }

    /**
     * The intensity seek bar's progress, 0 to 100.
     */
    public static int getLevel(Context context) {
        return sp(context).getInt("level", 0);
    }

    public static void setLevel(Context context, int level) {
        // There is no range check here, so keeping the value between 0 and 100 is the caller's
        // job.
        sp(context).edit().putInt("level", level).apply();
    }

    /**
     * true selects the test server, false (the default) the production server.
     */
    public static boolean getEnvironment(Context context) {
        return sp(context).getBoolean("environment", false);
    }

    public static void setEnvironment(Context context, boolean environment) {
        sp(context).edit().putBoolean("environment", environment).apply();
    }
}
