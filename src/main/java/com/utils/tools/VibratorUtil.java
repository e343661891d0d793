package com.utils.tools;

import android.content.Context;
import android.os.Vibrator;

import com.utils.app.BaseApp;

/**
 * The phone's own vibration, used when no toy is connected.
 */
public class VibratorUtil {

    private static Vibrator getVibrator() {
        return (Vibrator) BaseApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate(long milliseconds) {
        getVibrator().vibrate(milliseconds);
    }

    /**
     * pattern alternates pause and vibration times in ms; with isRepeat it runs until
     * stopVibrate.
     */
    public static void vibrate(long[] pattern, boolean isRepeat) {
        getVibrator().vibrate(pattern, isRepeat ? 0 : -1);
    }

    public static void stopVibrate() {
        getVibrator().cancel();
    }
}
