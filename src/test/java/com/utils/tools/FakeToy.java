/*
 * Stands up a fake BLE toy under Robolectric's Bluetooth shadows. scanning resets the
 * MyBluetoothManager singleton, enables the adapter, feeds the manager the server's device list
 * and waits for a scan to start. advertise then delivers a named device to every registered scan
 * callback, and connect completes the link on the gatt already opened for that device. The calls
 * must go in that order: connect reads the device's first gatt, which exists only after something
 * reacted to the advertised result by connecting.
 */
package com.utils.tools;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quarino.javabean.DevicesListBean;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The toy of the tests: a remote BLE device under Robolectric's Bluetooth shadows, advertising a name, offering one
 * service with one writable characteristic, and keeping the bytes written to it.
 */
public final class FakeToy {

    static {
        // Starts the local server as soon as the class loads, so the device-list request in
        // scanning has somewhere to go.
        System.setProperty("server.url", ApiServer.start());
    }

    private FakeToy() {
    }

    /** A new MyBluetoothManager on an enabled adapter, fed GET /device as the home screen does, and scanning. */
    public static MyBluetoothManager scanning(Handler home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares BLE support and switches the default adapter on before the manager is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clears the private static myBluetoothManager by reflection so getInstance builds a fresh
        // manager, carrying nothing from an earlier test; the static connected flag is reset as
        // well.
        Field single = MyBluetoothManager.class.getDeclaredField("myBluetoothManager");
        single.setAccessible(true);
        single.set(null, null);
        MyBluetoothManager.isBluetoothConnected = false;
        final MyBluetoothManager manager = MyBluetoothManager.getInstance();
        manager.setHomeHandler(home);
        // An anonymous HttpUtil requests the device list and passes the reply's body to
        // refreshLocBlueDevices; a failure is ignored, so the loop below then simply times out.
        new HttpUtil(AppURL.deviceList, app, false) {
            @Override
            protected void onUIThread(String data) {
                manager.refreshLocBlueDevices(new Gson().fromJson(data, DevicesListBean.class).getBody());
            }

            @Override
            protected void onFailure() {
            }
        };
        // Polls for up to 10 s until the LE scanner shadow holds a scan callback, draining the
        // looper between tries; it returns the manager even if no scan started.
        long end = System.currentTimeMillis() + 10000;
        while (scanCallbacks().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return manager;
    }

    public static Set<ScanCallback> scanCallbacks() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        return scanner.getScanCallbacks();
    }

    /** Advertises a toy named name to the running scan; returns the toy. */
    public static BluetoothDevice advertise(String name, String address) {
        // Each callback gets a result with RSSI -50, no scan record and timestamp 0, delivered on
        // the calling thread.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        return device;
    }

    /** The link of a toy that was asked to connect comes up, offering service/characteristic; returns its gatt. */
    public static BluetoothGatt connect(BluetoothDevice device, UUID service, UUID characteristic) {
        // Takes the first gatt opened for this device; if none was opened, get(0) throws
        // IndexOutOfBoundsException.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The service is registered as discoverable before the connection comes up.
        shadow.addDiscoverableService(s);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Drains the main looper so callbacks posted by the connection change have run before the
        // gatt is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }
}
