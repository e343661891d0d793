/*
 * Records a short rhythm on the ActDrum pads, checks the sounds played and the JSON file saved,
 * then replays it in a new activity. The first activity is paused and resumed before recording,
 * and the test checks that this replaces its SoundPool and that the new pool still plays. Replay
 * is watched by stepping the main looper 5 ms at a time and noting each pad whose background turns
 * to its DARK image. pad finds a pad by its index, and hit presses and releases it with real
 * sleeps around the release.
 */
package com.quarino.drum;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarino.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record a rhythm on the pads (after leaving and coming back: they still sound), and replay it from the saved file. */
@RunWith(RobolectricTestRunner.class)
public class ActDrumTest {

    /**
     * Entry i is the drawable that marks pad i as played during replay; pads share images in pairs
     * except pad 8.
     */
    private static final int[] DARK = {R.drawable.ico_one1, R.drawable.ico_one1, R.drawable.ico_one2, R.drawable.ico_one2,
            R.drawable.ico_one3, R.drawable.ico_one3, R.drawable.ico_one4, R.drawable.ico_one4, R.drawable.ico_one5};

    @BeforeClass
    public static void startServer() {
        // The server URL is set before any activity is built.
        System.setProperty("server.url", ApiServer.start());
    }

    @Test
    public void aRecordedRhythmIsSavedAndReplayedInOrder() throws Exception {
        ActivityController<ActDrum> drum = Robolectric.buildActivity(ActDrum.class).setup();
        ActDrum act = drum.get();
        // The pool is read before the pause and resume, so the check after recording can tell that
        // resume built a new one.
        Object released = ReflectionHelpers.getField(act, "mSoundPool");
        drum.pause().resume();
        act.findViewById(R.id.rl_indicator).performClick();
        // With nothing recorded yet, replay is refused with a toast.
        assertEquals("暂无可回放资源，请点击左侧红点录制！", ShadowToast.getTextOfLatestToast());

        // The same button starts recording here and stops and saves it on the second click.
        act.findViewById(R.id.rl_record).performClick();
        hit(pad(act, 8));
        hit(pad(act, 4));
        act.findViewById(R.id.rl_record).performClick();
        SoundPool pool = ReflectionHelpers.getField(act, "mSoundPool");
        assertNotSame(released, pool);
        // Pad 8 sounds drum5 and pad 4 sounds drum1, in the pool made on resume.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.drum5) && shadowOf(pool).wasResourcePlayed(R.raw.drum1));
        String saved = new String(Files.readAllBytes(new File(act.getFilesDir(), "sensory").toPath()), "UTF-8");
        // The file holds one entry per hit in hit order, and the last entry's intervalLength is 0.
        assertTrue(saved, saved.matches("\\[\\{\"buttonTag\":\"8\".*\\},\\{\"buttonTag\":\"4\".*\"intervalLength\":0\\}\\]"));

        // A fresh activity must read the rhythm back from the saved file.
        ActDrum replay = Robolectric.setupActivity(ActDrum.class);
        replay.findViewById(R.id.rl_indicator).performClick();
        List<Integer> played = new ArrayList<>();
        // Steps two seconds of looper time in 5 ms slices; a pad index is noted when its image is
        // dark, unless it repeats the last index noted, so one long light counts once.
        for (int ms = 0; ms < 2000; ms += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            for (int i = 0; i < 9; i++) {
                int image = shadowOf(pad(replay, i).getBackground()).getCreatedFromResId();
                if (image == DARK[i] && (played.isEmpty() || played.get(played.size() - 1) != i)) {
                    played.add(i);
                }
            }
        }
        assertEquals(Arrays.asList(8, 4), played);
        // When replay ends, the indicator goes back to the play icon.
        assertEquals(R.drawable.icon_drum_play, shadowOf(replay.findViewById(R.id.img_indicator).getBackground()).getCreatedFromResId());
    }

    private static View pad(ActDrum act, int tag) {
        // The pads are the children of ll_start's first child, in index order.
        return ((ViewGroup) ((ViewGroup) act.findViewById(R.id.ll_start)).getChildAt(0)).getChildAt(tag);
    }

    /** Holds the pad a moment, then waits a moment. */
    private static void hit(View pad) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Thread.sleep moves real time, not the paused looper clock, so time passes between the
        // press and release on the wall clock.
        Thread.sleep(40);
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(40);
    }
}
