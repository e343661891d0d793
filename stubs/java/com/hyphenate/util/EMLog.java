// Plain stand-in for the Hyphenate (Easemob) SDK's log helper: writes to the Android log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
