package com.quarino.blowskirt;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import com.quarino.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVibrator;
import org.xwalk.core.XWalkView;

import java.time.Duration;
import java.util.Arrays;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two web games: the page's bridge calls and what the phone does in answer (no toy connected). */
@RunWith(RobolectricTestRunner.class)
public class WebGamesTest {

    private final ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
            .getSystemService(Context.VIBRATOR_SERVICE));

    @BeforeClass
    public static void startServer() {
        System.setProperty("server.url", ApiServer.start());
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aLoudBlowPlaysTheStrongAnimationAndVibrates() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) -6000);
                return size;
            }
        });
        ActivityController<ActBlowGame> game = start(ActBlowGame.class);
        bridge(game, "BlowForJS").invoke("init", "[]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        WebView web = web(game);
        for (long end = System.currentTimeMillis() + 5000; !shadowOf(web).getLastLoadedUrl().startsWith("javascript")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:try{play(100)}catch(error){console.error(error.message);}", shadowOf(web).getLastLoadedUrl());
        assertTrue(vibrator.isVibrating());

        bridge(game, "BlowForJS").invoke("finish", "[]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(vibrator.isVibrating());
        game.pause().stop().destroy();
    }

    @Test
    public void eachZhuaJJBridgeCallIsAShortPulse() throws Exception {
        ActivityController<ActZhuaJJGame> game = start(ActZhuaJJGame.class);
        bridge(game, "JSBridge").invoke("callHandler", "[\"grab\",\"1\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator.isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(vibrator.isVibrating());
        game.pause().stop().destroy();
    }

    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), game).putExtra("url", "http://127.0.0.1/game");
        ActivityController<T> controller = Robolectric.buildActivity(game, intent).setup();
        assertEquals("http://127.0.0.1/game", shadowOf(web(controller)).getLastLoadedUrl());
        return controller;
    }

    private static WebView web(ActivityController<?> game) {
        return (WebView) ((XWalkView) game.get().findViewById(R.id.webview)).getChildAt(0);
    }

    /** What a page reaches as window[name]. */
    private static XWalkView.Bridge bridge(ActivityController<?> game, String name) {
        return (XWalkView.Bridge) shadowOf(web(game)).getJavascriptInterface("xwalk_" + name);
    }
}
