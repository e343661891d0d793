/*
 * Reads and writes float settings in the "config" preferences file, apart from the session file
 * that sign-out clears.
 */
package com.utils.tools;

import android.content.Context;

/**
 * Settings that outlive a sign-out, in their own preferences file.
 */
public class PrefUtils {

    /**
     * This name differs from SharePreferenceMy's file, so SharePreferenceUtil.clear leaves these
     * values in place.
     */
    private static final String FILE_NAME = "config";

    public static float getFloat(Context context, String key, float defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }
}
