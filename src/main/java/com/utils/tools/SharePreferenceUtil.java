package com.utils.tools;

import android.content.Context;

public class SharePreferenceUtil {

    /**
     * Wipes everything SharePreferenceMy keeps, which signs the user out.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(SharePreferenceMy.FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
