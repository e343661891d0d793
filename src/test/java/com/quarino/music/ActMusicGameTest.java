/*
 * Drives the music game under Robolectric against the local API server. The select screen launches
 * the game with the tapped track's position. The test then polls the main looper until a grid
 * cell's top image becomes an AnimationDrawable, taps it and checks the score. It sets scores by
 * hand and pauses to read which grade image the score dialog shows, then replays from the last
 * dialog and pauses and resumes the activity. Finally it advances the looper past the registered
 * track length so a new dialog appears. A second test builds game adapters directly and reads the
 * stop bytes each toy id writes to a fake GATT link.
 */
package com.quarino.music;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarino.R;
import com.utils.tools.FakeToy;
import com.utils.tools.MyBluetoothManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.UUID;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a track, hit a lit cell, the score dialog's grade, a replayed round left and resumed that ends in the dialog; the toys' stops. */
@RunWith(RobolectricTestRunner.class)
public class ActMusicGameTest {

    @BeforeClass
    public static void startServer() {
        // Starts the local API server and puts its base address in the server.url system property
        // before any activity of the class runs.
        System.setProperty("server.url", ApiServer.start());
    }

    @After
    public void stopBeats() {
        // Increments the static replayCount of ActMusicGame after every test; because the field is
        // static, the raised value carries into later tests run in the same JVM.
        ActMusicGame.replayCount++;
    }

    @Test
    public void aHitScoresTwentyAndTheGradeFollowsTheScore() throws Exception {
        // Registers the bundled track with Robolectric's MediaPlayer shadow: a 102500 ms duration
        // and no preparation delay. The end-of-track step below advances 103000 ms to pass that
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quarino/" + R.raw.music_qiu),
                new ShadowMediaPlayer.MediaInfo(102500, 0));
        ActMusicSelect select = Robolectric.setupActivity(ActMusicSelect.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recycler);
        // Taps the item at adapter position 3; the started intent must carry that position as
        // iLoc, and the select screen must finish itself.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent game = shadowOf(select).getNextStartedActivity();
        assertEquals(3, game.getIntExtra("iLoc", 0));
        assertTrue(select.isFinishing());

        ActivityController<ActMusicGame> controller = Robolectric.buildActivity(ActMusicGame.class, game).setup();
        ActMusicGame act = controller.get();
        TextView score = (TextView) act.findViewById(R.id.tvScore);
        View lit = null;
        // Beats light cells on real time, so this polls for up to 5 s in 20 ms sleeps and drains
        // the main looper each round. A cell counts as lit once its ivTop background is an
        // AnimationDrawable; if several are lit, the last one found in a pass is used.
        for (long end = System.currentTimeMillis() + 5000; lit == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup grid = (ViewGroup) act.findViewById(R.id.gv);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i).findViewById(R.id.ivTop);
                if (cell.getBackground() instanceof AnimationDrawable) {
                    lit = cell;
                }
            }
        }
        assertNotNull("no beat lit a cell", lit);
        lit.performClick();
        // One hit takes the score text from 0 to 20, and the cell stops being clickable so it
        // cannot score twice.
        assertEquals("20", score.getText().toString());
        assertFalse("a hit bubble takes no second tap", lit.isClickable());

        // Scores of 20, 4500 and 9000 map to grades c, b and a; each call pauses the game and
        // opens a fresh score dialog.
        assertEquals(R.drawable.level_c, gradeAfterPause(act, "20"));
        assertEquals(R.drawable.level_b, gradeAfterPause(act, "4500"));
        assertEquals(R.drawable.level_a, gradeAfterPause(act, "9000"));

        Dialog last = ShadowDialog.getLatestDialog();
        // Replay from the most recent score dialog must reset the score, and the pause/resume
        // cycle then leaves and re-enters the screen mid-round.
        last.findViewById(R.id.replay).performClick();
        assertEquals("0", score.getText().toString());
        controller.pause().resume();
        // Advancing 103000 ms, just past the 102500 ms track, lets the track's end open a new
        // dialog; with the score still 0, its grade is c, the same as at 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(103000));
        assertNotSame("the replayed track's end shows its score", last, ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.level_c, shadowOf(ShadowDialog.getLatestDialog().findViewById(R.id.img_defen).getBackground())
                .getCreatedFromResId());
    }

    /** A stop before any toy matched crashes nothing; the REALOV_VIBE (2) and ELFGAME (3) toys get their own stop. */
    @Test
    public void eachToyGetsItsOwnStop() throws Exception {
        // Any exception thrown on another thread is caught into crash[0] by a temporary default
        // handler, so the test can assert none occurred; the finally block restores the previous
        // handler.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            FakeToy.scanning(new Handler(Looper.getMainLooper()));
            // Stop for device id 4 while no toy is connected; with no gatt to read, only the
            // absence of a crash is checked.
            stop(4, null);
            assertNull(crash[0]);

            BluetoothDevice toy = FakeToy.advertise("ELFGAME", "00:11:22:33:44:03");
            // The ELFGAME toy gets an ffe0/ffe1 writable service in addition to the fff0/fff2 one
            // that connect adds, so the link offers both.
            BluetoothGattService ffe0 = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ffe0.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(shadowOf(toy).getBluetoothGatts().get(0)).addDiscoverableService(ffe0);
            BluetoothGatt gatt = FakeToy.connect(toy, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            // The same link receives different stop bytes for device ids 2 and 3; each call
            // returns only the bytes written last.
            assertArrayEquals(new byte[]{0x04, 0x08, 0x00, 0x30}, stop(2, gatt));
            assertArrayEquals(new byte[]{0x04, 0x74, 0x30, 0x40}, stop(3, gatt));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // Resets the static connected flag so later tests start without a connected toy.
            MyBluetoothManager.isBluetoothConnected = false;
        }
    }

    /** The game's stop for the toy deviceId; returns what the toy got last. */
    private static byte[] stop(int deviceId, BluetoothGatt gatt) throws InterruptedException {
        // Builds an adapter with only a context and the device id set, then calls
        // bluetoothMoveAno(true), the path this test treats as the toy's stop.
        new AdapterMusicGame(RuntimeEnvironment.getApplication(), null, null, deviceId, null).bluetoothMoveAno(true);
        // The 300 ms sleep gives a write issued from another thread time to reach the gatt shadow
        // before it is read.
        Thread.sleep(300);
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Pauses with the score given and returns the grade image the score dialog shows. */
    private int gradeAfterPause(ActMusicGame act, String score) {
        ((TextView) act.findViewById(R.id.tvScore)).setText(score);
        // The start button pauses the game and shows the score dialog, whose score text must match
        // the value just set.
        act.findViewById(R.id.start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(score, ((TextView) dialog.findViewById(R.id.score)).getText().toString());
        // Returns the drawable resource id that the dialog's img_defen background was created
        // from.
        return shadowOf(dialog.findViewById(R.id.img_defen).getBackground()).getCreatedFromResId();
    }
}
