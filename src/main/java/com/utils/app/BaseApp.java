package com.utils.app;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: keeps the application context for the helpers that take none, and sets up
 * Fresco for the SimpleDraweeViews.
 */
public class BaseApp extends Application {

    public static Context context;
    /**
     * true after a phone-number login; the chat login then uses the stored password instead of
     * the access token. Kept in memory only.
     */
    public static boolean isPhonenumberLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: AppURL and the tools read it when they load.
        context = getApplicationContext();
        Fresco.initialize(this);
        // The outside SDKs (chat, push, analytics, share) are set up here.
    }

    public static Context getContext() {
        return context;
    }
}
