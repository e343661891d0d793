/*
 * Walks the app from its launcher entry against the local API server and reports each screen it
 * reaches. The static block sets server.url and weibo.url before any activity is built. start may
 * first store a phone session. It then loops: build the activity named by the current intent, let
 * settle wait for replies and pop the next started intent, and let show print the visible texts
 * and save a PNG.
 */
package com.quarino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.app.BaseApp;
import com.utils.tools.MD5;
import com.utils.tools.SharePreferenceMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: starts the API server, has Robolectric start the manifest's launcher activity, follows the
 * screens it opens and prints what each one shows, with a screenshot in target/start/. A fresh install leads to
 * pre-login; with -Dstart.session=true a stored phone session (the seed user 13800138000 / 123456) leads to Main.
 * Run: mvn -B test -Dtest=StartApp [-Dstart.session=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static {
        // These are set while the class loads, so both properties are in place before the launcher
        // activity is built.
        System.setProperty("server.url", ApiServer.start());
        System.setProperty("weibo.url", ApiServer.start());
    }

    @Test
    public void start() throws Exception {
        System.out.println("API server: " + ApiServer.start());
        // Granted up front so the app's checks for these three permissions report them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Boolean.getBoolean("start.session")) {
            SharePreferenceMy.setPhoneNumber(BaseApp.getContext(), "13800138000");
            // The password goes in as its MD5, the form that getPSD documents.
            SharePreferenceMy.setPSD(BaseApp.getContext(), MD5.encrypt("123456"));
            System.out.println("Stored session: 13800138000");
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quarino");
        // The walk covers at most five screens. A null intent from settle ends it early: if screen
        // 1 opens nothing within 3 s, only one screen is shown.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Settling before show lets the screen's replies land first, so the texts and
            // screenshot reflect the loaded state; the returned intent picks the next screen.
            intent = settle();
            show(screen, activity);
        }
    }

    /** Lets the screen's requests come back (3 s at most); the next screen it opens, or null. */
    private static Intent settle() throws InterruptedException {
        Intent next = null;
        // Polls in real time for up to 3 s. Each pass runs the main looper's due tasks, pops any
        // started activity, and then sleeps 50 ms so answers from other threads can be posted.
        for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void show(int screen, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + "  " + texts);
        File dir = new File("target/start");
        dir.mkdirs();
        // Files are named by screen number and class: screen 2 of ActLogin gives 2-ActLogin.png,
        // so reruns overwrite the same files.
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // createBitmap rejects a zero width or height, so a decor view that was never laid out
        // still gets a 1 by 1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    /** The texts (or hints of empty fields) of the visible text views and buttons. */
    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so returning here also skips its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText contributes its hint instead. Buttons are TextViews, so their
            // labels are collected here as well.
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
