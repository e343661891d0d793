/*
 * Robolectric tests of the blow game and the grab game with no toy connected. They call the Java
 * bridges a page would reach, then check the phone's vibration, the sound pools, the JavaScript
 * sent back to the page and the play-time reports the local server stores. The helpers build a
 * game on a fixed URL, find its WebView and bridges, and feed the fake microphone a loud signal.
 */
package com.quarino.blowskirt;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quarino.R;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;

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
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two web games: the page's bridge calls and what the phone does in answer (no toy connected). */
@RunWith(RobolectricTestRunner.class)
public class WebGamesTest {

    /**
     * The shadow of the application's vibrator service, which each test reads to see whether the
     * phone is vibrating.
     */
    private final ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
            .getSystemService(Context.VIBRATOR_SERVICE));

    @BeforeClass
    public static void startServer() {
        System.setProperty("server.url", ApiServer.start());
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
        MyBluetoothManager.isBluetoothConnected = false;
    }

    @Test
    public void aLoudBlowPlaysTheStrongAnimationAndVibrates() throws Exception {
        ActivityController<ActBlowGame> game = start(ActBlowGame.class);
        // Bridge methods are invoked by name, with their arguments passed as a JSON array string,
        // empty here.
        bridge(game, "BlowForJS").invoke("init", "[]");
        loudBlowAfterEntrance(game);
        assertTrue(vibrator.isVibrating());

        bridge(game, "BlowForJS").invoke("finish", "[]");
        // 500 ms of looper time after finish must be enough for the vibration to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(vibrator.isVibrating());
        game.pause().stop().destroy();
    }

    /** Left and back (with the toy's flag up, so time counts): the game reacts again, on new sounds, and reports only new time. */
    @Test
    public void aBlowGamePausedAndResumedGoesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A user id is set and the toy flag raised, so time counts and the pause has a user to
        // report it for.
        SharePreferenceMy.setUserId(app, "4002");
        MyBluetoothManager.isBluetoothConnected = true;
        ActivityController<ActBlowGame> game = start(ActBlowGame.class);
        bridge(game, "BlowForJS").invoke("init", "[]");
        // 1.5 s of looper time plus 1 s of real time give the game some played time to report when
        // it pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(1000);
        List<JsonObject> kept = Store.list("gametime");
        int before = kept.size();
        // The pool in use before the pause, kept to prove that resume builds a new pool rather
        // than reusing the released one.
        Object released = ReflectionHelpers.getField(game.get(), "mSoundPool");
        game.pause();
        // Waits in real time, up to 10 s, idling the looper every 20 ms, until the server stores
        // the pause's report; exactly one new record is expected.
        for (long end = System.currentTimeMillis() + 10000; kept.size() == before && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, kept.size());
        // The second pause follows its resume within a second, which the later assertion expects
        // to add no report.
        game.resume().pause().resume();

        loudBlowAfterEntrance(game);
        SoundPool pool = ReflectionHelpers.getField(game.get(), "mSoundPool");
        assertNotSame(released, pool);
        // Polls in real time, up to 2 s, with the sleep as the loop's only step, until the new
        // pool has played motion3.
        for (long end = System.currentTimeMillis() + 2000; !shadowOf(pool).wasResourcePlayed(R.raw.motion3)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.motion3));
        assertEquals("a pause within a second of the resume reports nothing", before + 1, kept.size());
        game.pause().stop().destroy();
    }

    @Test
    public void eachZhuaJJBridgeCallIsAShortPulse() throws Exception {
        ActivityController<ActZhuaJJGame> game = start(ActZhuaJJGame.class);
        bridge(game, "JSBridge").invoke("callHandler", "[\"grab\",\"1\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator.isVibrating());
        // 200 ms of looper time ends the vibration, so each bridge call gives only a short pulse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(vibrator.isVibrating());

        Object released = ReflectionHelpers.getField(game.get(), "mSoundPool");
        // pause and resume must swap in a new SoundPool, and the next grab must still play its
        // sound through it.
        game.pause().resume();
        bridge(game, "JSBridge").invoke("callHandler", "[\"grab\",\"1\"]");
        shadowOf(Looper.getMainLooper()).idle();
        SoundPool pool = ReflectionHelpers.getField(game.get(), "mSoundPool");
        assertNotSame(released, pool);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.zhuajiji));
        game.pause().stop().destroy();
        // After destroy, 1.5 s of looper time drains pending posts. A zero next-task time means
        // nothing is left scheduled, so no repeating post outlives the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("the entrance loop ends with the game", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** A steady loud blow once the entrance opens the volume window: the page plays the strong animation. */
    private static void loudBlowAfterEntrance(ActivityController<ActBlowGame> game) throws InterruptedException {
        // Every read fills the requested span with -6000, a steady loud signal, and reports the
        // full size as read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) -6000);
                return size;
            }
        });
        // 2.2 s of looper time lets the entrance finish and open the volume window before the loud
        // input counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        WebView web = web(game);
        // Polls for up to 5 s of real time until the WebView's last load is a javascript: URL, the
        // game's call back into the page.
        for (long end = System.currentTimeMillis() + 5000; !shadowOf(web).getLastLoadedUrl().startsWith("javascript")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:try{play(100)}catch(error){console.error(error.message);}", shadowOf(web).getLastLoadedUrl());
    }

    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), game).putExtra("url", "http://127.0.0.1/game");
        ActivityController<T> controller = Robolectric.buildActivity(game, intent).setup();
        assertEquals("http://127.0.0.1/game", shadowOf(web(controller)).getLastLoadedUrl());
        return controller;
    }

    private static WebView web(ActivityController<?> game) {
        // The XWalkView holds a WebView as its first child, and tests read loads and interfaces
        // from that WebView.
        return (WebView) ((XWalkView) game.get().findViewById(R.id.webview)).getChildAt(0);
    }

    /** What a page reaches as window[name]. */
    private static XWalkView.Bridge bridge(ActivityController<?> game, String name) {
        // Interfaces are registered with an xwalk_ prefix, so BlowForJS is found as
        // xwalk_BlowForJS.
        return (XWalkView.Bridge) shadowOf(web(game)).getJavascriptInterface("xwalk_" + name);
    }
}
