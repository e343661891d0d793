package com.utils.tools;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHandlerUtils {

    /**
     * Runs r on the main thread.
     */
    public static boolean post(Runnable r) {
        return new Handler(Looper.getMainLooper()).post(r);
    }
}
