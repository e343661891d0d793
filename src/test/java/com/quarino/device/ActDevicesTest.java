/*
 * Robolectric tests for the ActDevices screen, run against the local ApiServer whose URL the
 * static initializer puts in a system property before any activity is built. The first test checks
 * the header label with no Bluetooth link. It then fakes a scanned toy, connects it and registers
 * it as a connected GATT device, and checks the label and the intent opened by the first article
 * row. The second test plants a record that makes the article request fail during a pull-up, and
 * checks the indicator, the toast and the page counter. It then builds and destroys an activity
 * while offline and checks its list is still hidden after two seconds of looper time. tips waits
 * on the main looper until the list header holding the label exists.
 */
package com.quarino.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarino.R;
import com.quarino.daren.ActDarenAriticle;
import com.quarino.ui.view.PullToRefreshRecyclerView;
import com.utils.tools.FakeToy;
import com.utils.tools.MyBluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The devices screen: the connected toy's name by its id, and the instruction articles opening without share. */
@RunWith(RobolectricTestRunner.class)
public class ActDevicesTest {

    static {
        // Set once when the class loads, so every activity built by these tests sends its requests
        // to the started ApiServer.
        System.setProperty("server.url", ApiServer.start());
    }

    @Test
    public void labelNamesTheConnectedToyAndARowOpensItsInstruction() throws Exception {
        // A static flag that outlives each activity, so it is reset for the first screen to see no
        // connection whatever ran before.
        MyBluetoothManager.isBluetoothConnected = false;
        assertEquals("未连接设备", tips(Robolectric.buildActivity(ActDevices.class).setup().get()));

        // Scan callbacks are posted through a handler on the main looper, so later looper idles
        // deliver them.
        FakeToy.scanning(new Handler(Looper.getMainLooper()));
        BluetoothDevice toy = FakeToy.advertise("SMART_AIR", "00:11:22:33:44:07");
        // The first UUID is passed as the service and the second as the characteristic.
        FakeToy.connect(toy, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // The shadow manager now lists the toy as connected on the GATT profile, which an activity
        // built afterwards can find.
        shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, toy);
        ActDevices devices = Robolectric.buildActivity(ActDevices.class).setup().get();
        // The label shows a display name rather than the advertised name SMART_AIR.
        assertEquals("已连接\nZINI智能Bra", tips(devices));

        RecyclerView list = ((PullToRefreshRecyclerView) devices.findViewById(R.id.pull_recycle)).getRefreshableView();
        // Polls for at most ten seconds of wall time, running the main looper each turn, until the
        // header and at least two rows are attached.
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Child 0 is the header that holds the label, so child 1 is the first article row.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(ActDarenAriticle.class.getName(), opened.getComponent().getClassName());
        assertEquals("402", opened.getStringExtra("aid"));
        assertEquals("自嗨模式使用说明", opened.getStringExtra("title"));
        // The default is true, so a missing extra fails this check as well.
        assertFalse(opened.getBooleanExtra("shareOn", true));
    }

    @Test
    public void aFailedPullUpEndsTheRefreshAndAClosedOfflineScreenStopsPolling() throws Exception {
        ActDevices devices = Robolectric.buildActivity(ActDevices.class).setup().get();
        // Waits for the first page, so the pull-up below starts from a loaded list.
        tips(devices);
        PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) devices.findViewById(R.id.pull_recycle);
        JsonObject broken = new JsonObject();
        broken.addProperty("channelId", 4);
        // A record carrying only channelId 4 is added to the server's article list so that the
        // next page request fails.
        Store.list("article").add(broken);
        try {
            long now = SystemClock.uptimeMillis();
            // A drag from y 300 up to 100 and a release there: a 200 pixel pull-up.
            for (int[] at : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(now, now, at[0], 10, at[1], 0));
            }
            // The test takes the pull view's last child to be the loading indicator, which must
            // show while the request runs.
            View indicator = pull.getChildAt(pull.getChildCount() - 1);
            assertEquals(View.VISIBLE, indicator.getVisibility());
            // Runs the looper until the failure toast appears, for at most ten seconds.
            for (long end = System.currentTimeMillis() + 10000; !"请稍后重试".equals(ShadowToast.getTextOfLatestToast())
                    && System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, indicator.getVisibility());
            Field page = ActDevices.class.getDeclaredField("page");
            page.setAccessible(true);
            // The page counter stays at 0 after the failure, so the next pull-up asks for the same
            // page.
            assertEquals(0, page.getInt(devices));
        } finally {
            // Removed in finally so later tests get normal articles even if an assertion above
            // fails.
            Store.list("article").remove(broken);
        }

        ConnectivityManager connectivity = (ConnectivityManager) devices.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the next activity starts offline; the online info is kept to
        // restore it afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<ActDevices> offline = Robolectric.buildActivity(ActDevices.class).setup();
        // Destroyed before the network comes back, so any work it had scheduled finds the screen
        // gone.
        offline.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Two seconds of looper time lets any delayed retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, offline.get().findViewById(R.id.pull_recycle).getVisibility());
    }

    /** The label sits in the list's header, which the list shows once the first page has come. */
    private static String tips(ActDevices devices) throws InterruptedException {
        // Each turn advances the looper 20 ms, for at most ten seconds of wall time, until the
        // header with the label is attached.
        for (long end = System.currentTimeMillis() + 10000;
             devices.findViewById(R.id.txt_tips) == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return ((TextView) devices.findViewById(R.id.txt_tips)).getText().toString();
    }
}
