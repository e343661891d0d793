/*
 * Robolectric tests drive MyBluetoothManager through the FakeToy helpers: a manager starts
 * scanning with a home Handler, fake devices advertise a name and address, and the shadow device
 * and GATT record connections and written bytes. The home Handler only records each message's what
 * code, so the tests check the order of signals sent home. Main-looper time is advanced by hand so
 * that the delayed rescan after a disconnect can run.
 */
package com.utils.tools;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarino.javabean.DevicesListBean;
import com.utils.app.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-connect: scan, match by advertised name, connect, discover, ZINI init, and rescan on disconnect. */
@RunWith(RobolectricTestRunner.class)
public class MyBluetoothManagerTest {

    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private final List<Integer> homeMessages = new ArrayList<>();
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * homeMessages; messages arrive only as the main looper runs.
     */
    private final Handler home = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            homeMessages.add(msg.what);
        }
    };

    @Test
    public void listedNameConnectsInitsTheZiniToyAndRescansAfterADisconnect() throws Exception {
        MyBluetoothManager manager = FakeToy.scanning(home);
        final List<Object> matched = new ArrayList<>();
        manager.addBlueDeviceMatchedListener("test", new MyBluetoothManager.OnBlueDeviceMatchedListener() {
            @Override
            public void onBlueDeviceMatched(int deviceId, BluetoothGatt gatt) {
                matched.add(deviceId);
                matched.add(gatt);
            }
        });
        assertEquals(0, (int) homeMessages.get(0));

        BluetoothDevice stranger = FakeToy.advertise("NOT_A_TOY", "00:11:22:33:44:00");
        // A name that is not a toy's must not open any GATT connection.
        assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());

        BluetoothDevice toy = FakeToy.advertise("SMART_AIR", "00:11:22:33:44:07");
        BluetoothGatt gatt = FakeToy.connect(toy, FFF0, FFF2);
        // The last write on the GATT must be exactly these four init bytes, sent once the FFF0
        // service with FFF2 is found.
        assertArrayEquals(new byte[]{0x04, 0x61, 0x31, 0x54}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(MyBluetoothManager.isBluetoothConnected);
        // The toy at address ...:07 must give id 7 in the saved preferences, in the listener call
        // and in the current GATT.
        assertEquals(7, SharePreferenceMy.getDeviceId(BaseApp.getContext()));
        assertEquals(7, matched.get(0));
        assertSame(gatt, matched.get(1));
        assertSame(gatt, manager.getCurBluetoothGatt());
        // Scanning stops once a toy is matched, so no scan callbacks remain.
        assertTrue(FakeToy.scanCallbacks().isEmpty());
        assertEquals(5, (int) homeMessages.get(homeMessages.size() - 1));

        // The static connected flag clears as soon as the disconnect is reported, before any
        // looper time passes.
        shadowOf(toy).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(MyBluetoothManager.isBluetoothConnected);
        // Cleared first so that index 0 is the first message from the rescan.
        homeMessages.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, (int) homeMessages.get(0));
        // Exactly one scan callback shows the rescan registered a single scan.
        assertEquals(1, FakeToy.scanCallbacks().size());
    }

    @Test
    public void afterDestroyALateRescanIsQuietAndTheSameToyConnectsAgain() throws Exception {
        MyBluetoothManager manager = FakeToy.scanning(home);
        BluetoothDevice toy = FakeToy.advertise("SMART_AIR", "00:11:22:33:44:07");
        // Taken before connecting so the same bean can be handed back to refreshLocBlueDevices
        // after destroy.
        DevicesListBean.BodyBean bean = manager.findCurDevice(toy);
        FakeToy.connect(toy, FFF0, FFF2);
        manager.destroy();
        // A disconnect that comes after destroy, as a late event would; the 3 s idle runs any
        // rescan it schedules, and the single scan callback counted later shows that it started no
        // extra scan.
        manager.stateChangeListener.onDisConnected(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The handler is set again so that the refresh has somewhere to report to.
        manager.setHomeHandler(home);
        manager.refreshLocBlueDevices(Collections.singletonList(bean));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FakeToy.scanCallbacks().size());
        BluetoothDevice again = FakeToy.advertise("SMART_AIR", "00:11:22:33:44:07");
        // The same address must connect again after destroy: one GATT on the new advertisement.
        assertEquals(1, shadowOf(again).getBluetoothGatts().size());
    }
}
