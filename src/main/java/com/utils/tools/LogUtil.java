package com.utils.tools;

import android.util.Log;

import com.quarino.BuildConfig;

/**
 * Debug messages are logged only when BuildConfig.LOG_DEBUG is on; errors always.
 */
public class LogUtil {

    private static final String TAG = "quarino";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
