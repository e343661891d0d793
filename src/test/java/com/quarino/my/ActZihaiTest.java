/*
 * Tests the self-play screen against a fake SMART_AIR toy. After the toy connects, the test waits
 * by reflection until GameBaseActivity's mStartValue is set. It then taps grid cells and reads the
 * last bytes written to the toy's gatt while advancing the main looper. The writes show that a
 * tapped cell alternates start and stop frames on a timer until it is tapped again. Changing
 * strength through ActLevel's result changes the start bytes. Without a connected toy, the same
 * tap toggles the phone's vibrator instead.
 */
package com.quarino.my;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quarino.R;
import com.quarino.main.GameBaseActivity;
import com.utils.tools.FakeToy;
import com.utils.tools.MyBluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-play: a cell runs its pattern on the toy, or on the phone's vibrator without one; strength from ActLevel. */
@RunWith(RobolectricTestRunner.class)
public class ActZihaiTest {

    /**
     * Service and characteristic the fake toy offers on connect; the screen writes its start and
     * stop frames there.
     */
    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    @Test
    public void cellWritesTheToysStartAndStopAndLevelChangesTheStart() throws Exception {
        FakeToy.scanning(new Handler(Looper.getMainLooper()));
        BluetoothGatt gatt = FakeToy.connect(FakeToy.advertise("SMART_AIR", "00:11:22:33:44:07"), FFF0, FFF2);
        ActZihai zihai = Robolectric.buildActivity(ActZihai.class).setup().get();
        // mStartValue is private to GameBaseActivity, so reflection reads it; null means the start
        // value has not arrived yet, and the loop polls for up to 10 s.
        Field start = GameBaseActivity.class.getDeclaredField("mStartValue");
        start.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (start.get(zihai) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        ImageView cell = cell(zihai, 0);
        tap(cell);
        assertTrue(((AnimationDrawable) cell.getDrawable()).isRunning());
        assertArrayEquals(new byte[]{0x04, 0x63, 0x31, 0x56}, shadowOf(gatt).getLatestWrittenBytes());
        // 500 ms after the tap the stop bytes follow, and 400 ms after that the start bytes again,
        // so the cell keeps alternating while its animation runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertArrayEquals(new byte[]{0x04, 0x63, 0x30, 0x57}, shadowOf(gatt).getLatestWrittenBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertArrayEquals(new byte[]{0x04, 0x63, 0x31, 0x56}, shadowOf(gatt).getLatestWrittenBytes());
        // A second tap writes the stop bytes and replaces the animation with a still drawable.
        tap(cell);
        assertArrayEquals(new byte[]{0x04, 0x63, 0x30, 0x57}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(cell.getDrawable() instanceof AnimationDrawable);

        // The level button opens ActLevel for a result with RC_SET_LEVEL; the test hands
        // ActLevel's result back itself with receiveResult.
        zihai.findViewById(R.id.level).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(zihai).getNextStartedActivityForResult();
        assertEquals(ActZihai.RC_SET_LEVEL, opened.requestCode);
        ActLevel level = Robolectric.buildActivity(ActLevel.class, opened.intent).setup().get();
        ((SeekBar) level.findViewById(R.id.levelline)).setProgress(90);
        level.finish();
        shadowOf(zihai).receiveResult(opened.intent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
        // Progress 90 is level 5 on ActLevel's scale, and a tap on cell 3 now writes start bytes
        // that differ from those at the default strength.
        tap(cell(zihai, 3));
        assertArrayEquals(new byte[]{0x04, 0x63, 0x37, 0x50}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void withoutAToyACellRunsThePhonesVibrator() throws Exception {
        // Clearing the static flag makes the screen see no connected toy.
        MyBluetoothManager.isBluetoothConnected = false;
        ActZihai zihai = Robolectric.buildActivity(ActZihai.class).setup().get();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        tap(cell(zihai, 1));
        assertTrue(shadowOf(vibrator).isVibrating());
        tap(cell(zihai, 1));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /**
     * Clicks, then drains the main looper so posted writes and drawable changes have happened
     * before the caller asserts.
     */
    private static void tap(ImageView cell) {
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getChildAt counts only the grid's laid-out children, so position must be a cell on screen.
     */
    private static ImageView cell(Activity zihai, int position) {
        GridView gv = (GridView) zihai.findViewById(R.id.gv);
        return (ImageView) gv.getChildAt(position).findViewById(R.id.iv_zihai);
    }
}
