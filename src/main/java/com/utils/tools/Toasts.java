package com.utils.tools;

import android.os.Looper;
import android.widget.Toast;

import com.utils.app.BaseApp;

/**
 * Toasts with the application context, callable from any thread: off the main thread the toast
 * is posted to the main looper.
 */
public class Toasts {

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.getContext(), msg, duration).show();
        } else {
            UiThreadHandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApp.getContext(), msg, duration).show();
                }
            });
        }
    }
}
