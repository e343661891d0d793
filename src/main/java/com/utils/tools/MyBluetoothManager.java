/*
 * Runs a Bluetooth LE connection loop for a list of known devices. A device list passed to
 * refreshLocBlueDevices queues a scan on the internal handler. Scan results whose advertised name
 * matches a listed device are connected over GATT, and a successful service discovery makes that
 * device current and notifies the registered matched listeners. Progress per address is kept in
 * bluetoothDeviceMap and advanced through stateChangeListener, which blocks repeated steps for a
 * device that is already connecting, connected or matched. Each failure path closes the GATT or
 * calls onDisConnected, which queues a fresh scan three seconds later.
 */
package com.utils.tools;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarino.device.bluetooth.BaseBlueDevice;
import com.quarino.device.bluetooth.BluetoothConnectState;
import com.quarino.device.bluetooth.BluetoothDeviceConnectStateChangeListener;
import com.quarino.device.helper.JingLingDeviceHelper;
import com.quarino.home.FragHome;
import com.quarino.javabean.DevicesListBean;
import com.utils.app.BaseApp;
import com.utils.app.ExitApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class MyBluetoothManager {

    /**
     * Message codes handled by MyHandler below: one starts a scan and one stops it.
     */
    public static final int MSG_WHAT_START_SCAN = 2;
    public static final int MSG_WHAT_STOP_SCAN = 4;
    /**
     * 5 * 60 * 1000 evaluates to 300000, five minutes counted in milliseconds.
     */
    public static final int DEFAULT_SCAN_SECOND = 5 * 60 * 1000;
    /**
     * Delay in milliseconds for a rescheduled scan; disconnects, name mismatches and a missing
     * service list all post MSG_WHAT_START_SCAN with this delay.
     */
    public static final int DELAY_TO_START_SCAN = 3000;
    private static MyBluetoothManager  myBluetoothManager;
    private BluetoothManager       mBluetoothManager;
    private BluetoothAdapter       mBluetoothAdapter;
    private BluetoothDevice        mCurrentBlueDevice;
    private BluetoothGatt          curBluetoothGatt;
    private DevicesListBean.BodyBean curDeviceBean;
    private boolean                isBlueEnable               = false;
    /**
     * Public static flag for outside readers; set true only once services are discovered and the
     * device matched a listed entry, and cleared by onDisConnected, by a failed match and by
     * destroy.
     */
    public static boolean isBluetoothConnected  = false;
    private Handler                homeHandler;
    /**
     * Listeners keyed by a caller tag, so adding with an existing tag replaces the old listener;
     * each one is called from onMatchSuccess.
     */
    private final Map<String, OnBlueDeviceMatchedListener> onBlueDeviceConnectListenerMap                   = new ConcurrentHashMap<String, OnBlueDeviceMatchedListener>();
    /**
     * Devices to look for, keyed by device id; filled by refreshLocBlueDevices and the only source
     * findCurDevice matches names against.
     */
    private       Map<Integer, DevicesListBean.BodyBean> localBluetoothDeviceMap = new ConcurrentHashMap<Integer, DevicesListBean.BodyBean>(8);
    /**
     * Connection progress per device MAC address; stateChangeListener creates and advances the
     * entries, and a disconnect only resets an entry to STATE_DISCONNECT, so a later onConnecting
     * for the same address is accepted again.
     */
    private Map<String, BaseBlueDevice> bluetoothDeviceMap = new ConcurrentHashMap<String, BaseBlueDevice>();
    /**
     * Receives GATT events for every connection opened by doConnect or mLeScanCallback and turns
     * them into state changes on stateChangeListener.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                    "onConnectionStateChange: status=" + status + ",newState=" + newState + ",gatt device=" + deviceToString(gatt.getDevice()));
            // The switch is on status first; newState is only read when status is GATT_SUCCESS, so
            // any other status is handled as a dropped link whatever newState says.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                            "处于连接状态");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                                "最新状态已连接");
                        // onConnectSuccess returns false when the address is already CONNECTED or
                        // MATCHED, which keeps a repeated connected callback from starting a
                        // second service discovery.
                        if (stateChangeListener.onConnectSuccess(gatt)) {
                            LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                                    "最新状态已连接" + " 开始发现服务...");
                            // Pending start and stop messages are dropped so that a delayed rescan
                            // cannot restart scanning while this device is discovering services.
                            mHandler.removeMessages(MSG_WHAT_START_SCAN);
                            mHandler.removeMessages(MSG_WHAT_STOP_SCAN);
                            gatt.discoverServices();
                        } else {
                            LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                                    "最新状态已连接" + " 已处于发现服务状态...");
                        }
                    } else {
                        LogUtil.d("bluetooth====" + "第9步 连接状态发生改变 " +
                                "最新状态已断开" + " 重新开始扫描。。。");
                        // Closing releases this GATT client before onDisConnected marks the
                        // address STATE_DISCONNECT and queues a new scan after
                        // DELAY_TO_START_SCAN.
                        gatt.close();
                        stateChangeListener.onDisConnected(gatt);
                    }
                    break;

                // 0x13 is 19 and 0x85 is 133 in decimal, the values the logs print; both take the
                // same close-and-rescan path as the default branch.
                case 0x13:
                    LogUtil.e("bluetooth====" + "第9步 连接状态发生改变 " +
                            "status=19" + " 开始重新扫描");
                    gatt.close();
                    stateChangeListener.onDisConnected(gatt);
                    break;
                case 0x85:
                    LogUtil.e("bluetooth====" + "第9步 连接状态发生改变 " +
                            "status=133" + " 开始重新扫描" + "  Android 最多支持连接 6 到 7 个左右的蓝牙设备");
                    gatt.close();
                    stateChangeListener.onDisConnected(gatt);
                    break;
                // Congestion leaves the connection, the state map and any pending scan messages
                // untouched.
                case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                    break;

                default:
                    LogUtil.e("bluetooth====" + "第9步 连接状态发生改变 " +
                            "开始重新扫描" + " status=" + status);
                    gatt.close();
                    stateChangeListener.onDisConnected(gatt);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            LogUtil.d("bluetooth====" + "第10步 找到蓝牙设备" + "onServicesDiscovered " +
                    "status=" + status + ",gatt=" + (gatt != null ? deviceToString(gatt.getDevice()) : ""));
            // A failed discovery is treated like a drop: the GATT is closed and a rescan is
            // queued.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d("bluetooth====" + "第10步 蓝牙设备配对失败," +
                        "重新开始连接，" + "gatt=" + deviceToString(gatt.getDevice()));
                gatt.close();
                stateChangeListener.onDisConnected(gatt);
            } else {
                // Matching uses the connected device's name against the local list; a connected
                // device whose name matches no listed entry is closed rather than kept.
                DevicesListBean.BodyBean bodyBean = findCurDevice(gatt);
                if (bodyBean != null) {
                    LogUtil.d("bluetooth====" + "第10步 蓝牙设备配对成功，" + "bodyBean=" + bodyBean);
                    // The stop message is sent at once and any queued rescan is cancelled, since a
                    // listed device is now in use.
                    mHandler.sendEmptyMessage(MSG_WHAT_STOP_SCAN);
                    mHandler.removeMessages(MSG_WHAT_START_SCAN);
                    // curDeviceBean must be set before onMatchSuccess runs, because that method
                    // reads curDeviceBean.getDeviceId() to notify every matched listener.
                    curDeviceBean = bodyBean;
                    SharePreferenceMy.setDeviceId(BaseApp.getContext(), curDeviceBean.getDeviceId());
                    mCurrentBlueDevice = gatt.getDevice();
                    curBluetoothGatt = gatt;
                    isBluetoothConnected = true;
                    // Devices flagged by isZiniDevice get one characteristic write before the
                    // listeners hear of the match; the write result comes back in
                    // onCharacteristicWrite.
                    if (curDeviceBean.isZiniDevice()) {
                        specifiedForZINIBra(gatt);
                    }
                    stateChangeListener.onMatchSuccess(gatt);
                } else {
                    gatt.close();
                    stateChangeListener.onDisConnected(gatt);
                    isBluetoothConnected = false;
                    LogUtil.d("bluetooth====" + "第10步 蓝牙设备配对失败，" + "重新进行连接，" + "gatt=" + deviceToString(gatt.getDevice()));
                }
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reached after writeCharacteristic calls such as the one in specifiedForZINIBra; only
            // the device is logged.
            super.onCharacteristicWrite(gatt, characteristic, status);
            String data = "";
            byte[] realData = characteristic.getValue();
            for (byte i : realData) {
                data += (int) i + " ";
            }
            LogUtil.d("bluetooth===" + "onCharacteristicWrite" + " gatt=" + deviceToString(gatt.getDevice()));
        }
    };
    /**
     * Handles results of the unfiltered BluetoothLeScanner scan started by startScan, so name
     * filtering happens here rather than in the scan itself.
     */
    private ScanCallback                             scanCallback                                           = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            LogUtil.d("bluetooth====" + "第6步" + " scanCallback.onScanResult " +
                    "回调");
            // CALLBACK_TYPE_MATCH_LOST reports a device that is no longer seen, so it is ignored
            // rather than connected.
            if (result == null || result.getDevice() == null || callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                LogUtil.d("bluetooth====" + "第6步" + " scanCallback.onScanResult " +
                        "回调" + " 失败");
                return;
            }
            // Example: with a listed deviceName "A,B", an advertiser named "B" is connected, while
            // one named "C" or one with no name goes to the else branch.
            if (findCurDevice(result.getDevice()) != null) {
                LogUtil.d("bluetooth====" + "第7步" + " 名字匹配成功，" +
                        "开始连接设备" + " devcie=" + deviceToString(result.getDevice()));
                doConnect(result.getDevice());
            } else {
                LogUtil.d("bluetooth====" + "第7步" + " 名字匹配失败" +
                        " 终止连接设备" + " 开始新一轮扫描" + " devcie=" + deviceToString(result.getDevice()));
                // Each mismatch replaces any pending start message with one due in
                // DELAY_TO_START_SCAN ms, so a steady stream of unmatched advertisers keeps
                // pushing the restart back three seconds each time.
                mHandler.removeMessages(MSG_WHAT_START_SCAN);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_SCAN, DELAY_TO_START_SCAN);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtil.d("bluetooth===" + " 扫描到批量设备，开始连接" +
                    " scanCallback.onBatchScanResults results=" + results);
            // Batch results are connected without name matching; doConnect skips only null devices
            // and addresses that onConnecting refuses.
            for (ScanResult result : results) {
                doConnect(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtil.d("bluetooth===" + "扫描失败 onScanFailed ,errorCode=" + errorCode);
            // Passing null skips the per-address bookkeeping in onDisConnected but still clears
            // isBluetoothConnected and queues a rescan.
            stateChangeListener.onDisConnected(null);
        }

        // Shared by both scan result paths; onConnecting both tests and claims the address by
        // setting STATE_CONNECTING, so only the first result for an address opens a GATT until
        // that address is disconnected.
        private void doConnect(BluetoothDevice device) {
            if (device != null) {
                if (stateChangeListener.onConnecting(device)) {
                    LogUtil.d("bluetooth====" + "第8步" + " 名字匹配成功，" +
                            "并且设备没有在连接中，" + "开始连接 devcie=" + deviceToString(device));
                    // With autoConnect true the system connects whenever the device becomes
                    // available instead of making a single direct attempt.
                    device.connectGatt(BaseApp.getContext(), true, mBluetoothGattCallback);
                } else {
                    LogUtil.d ("bluetooth====" + "第8步" + " 名字匹配成功，" +
                            "设备已在连接中，" + "等待... devcie=" + deviceToString(device));
                }
            }
        }
    };

    public void setHomeHandler(Handler homeHandler) {
        this.homeHandler = homeHandler;
    }

    /**
     * Creates the single instance on first use; creation runs checkBlueDevice and builds mHandler,
     * so the first caller's thread must have a Looper and sets the thread MyHandler runs on.
     */
    public static MyBluetoothManager  getInstance() {
        if (myBluetoothManager == null) {
            myBluetoothManager = new MyBluetoothManager();
        }
        return myBluetoothManager;
    }

    /**
     * Private, so getInstance is the only way in; because checkBlueDevice runs here, building the
     * instance can show a toast or open the enable-Bluetooth screen.
     */
    private MyBluetoothManager() {
        checkBlueDevice();
    }

    public BluetoothDevice getmCurrentBlueDevice() {
        return mCurrentBlueDevice;
    }

    public BluetoothGatt getCurBluetoothGatt() {
        return curBluetoothGatt;
    }

    /**
     * A null tag or listener is ignored; a repeated tag overwrites the previous listener.
     */
    public void addBlueDeviceMatchedListener(String keyTag, OnBlueDeviceMatchedListener listener) {
        if (listener == null || keyTag == null) {
            return;
        }
        onBlueDeviceConnectListenerMap.put(keyTag, listener);
    }

    public void removeBlueDeviceMatchedListener(String keyTag) {
        onBlueDeviceConnectListenerMap.remove(keyTag);
    }

    public DevicesListBean.BodyBean getCurDeviceBean() {
        return curDeviceBean;
    }

    public boolean isBlueEnable() {
        return isBlueEnable;
    }

    /**
     * Sets isBlueEnable and the adapter fields; it is called from the constructor and again from
     * startScanBlueDevice while Bluetooth is off or the adapter was cleared.
     */
    public void checkBlueDevice() {
        LogUtil.d("bluetooth====" + "第一步" + " 检测蓝牙权限 " +
                "开始" + " checkBlueDevice");
        boolean isBleAvailable = BaseApp.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        // Without the BLE system feature nothing is initialised, so mBluetoothAdapter keeps its
        // previous value and scanning is refused later.
        if (!isBleAvailable) {
            LogUtil.d("your phone not support blooth");
            Toasts.showLong("您的手机不支持该该蓝牙设备");
            isBlueEnable = false;
        } else {
            // 初始化
            mBluetoothManager = (BluetoothManager) BaseApp.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBluetoothAdapter == null || mBluetoothManager == null) {
                LogUtil.d("蓝牙不存在！");
                Toasts.showLong("蓝牙不存在！");
                isBlueEnable = false;
            } else {
                LogUtil.d("bluetooth====" + "step====1 get bluetooth manager success.");
                if (!mBluetoothAdapter.isEnabled()) {
                    LogUtil.d("bluetooth====" + "step====2 try to force open bluetooth");
                    // enable() reports whether switching on was started, so isBlueEnable can be
                    // true before the radio is actually on.
                    isBlueEnable = mBluetoothAdapter.enable();
                    if (!isBlueEnable) {
                        Toasts.showLong("请打开蓝牙!");
                        LogUtil.d("bluetooth====" + "step====2 try force open bluetooth " +
                                "fail and notify user to open");
                        // When the silent enable is refused, the system enable dialog is launched
                        // from the activity ExitApplication reports as current, and isBlueEnable
                        // stays false until the next check.
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        ExitApplication.getInstance().currentActivity().startActivity(enableIntent);
                    }
                } else {
                    isBlueEnable = true;
                    LogUtil.d("bluetooth====" + "step====2 bluetooth is enable");
                }
            }
        }
        LogUtil.d("bluetooth====" + "第一步" + " 检测蓝牙权限 " +
                "结束" + " checkBlueDevice isBlueEnable=" + isBlueEnable);
    }

    /**
     * A null or empty list returns early and keeps the previous map; otherwise the map is
     * replaced, a duplicate device id keeps the last bean, and a scan starts at once.
     */
    public void refreshLocBlueDevices(List<DevicesListBean.BodyBean> locDeviceList) {
        if (locDeviceList == null || locDeviceList.isEmpty()) {
            return;
        }
        localBluetoothDeviceMap.clear();
        for (DevicesListBean.BodyBean bodyBean : locDeviceList) {
            localBluetoothDeviceMap.put(bodyBean.getDeviceId(), bodyBean);
        }
        if (!localBluetoothDeviceMap.isEmpty()) {
            // Removing first makes the immediate start replace any delayed rescan instead of
            // adding a second one.
            mHandler.removeMessages(MSG_WHAT_START_SCAN);
            mHandler.sendEmptyMessage(MSG_WHAT_START_SCAN);
        }
        LogUtil.d("bluetooth====" + "第二步" + " 从服务器获取设备列表" +
                (localBluetoothDeviceMap.isEmpty() ? "失败" : "成功") + ",localBluetoothDeviceMap=" + localBluetoothDeviceMap);

    }

    /**
     * DevicesListBean.BodyBean.deviceName 可以是逗号相隔的多个名字，匹配其中任意一个即可
     */
    public boolean isEqualsName(String blueDeviceName, String bodyBeanDeviceName) {
        // Matching is exact and case-sensitive with no trimming: for "A, B" the parts are "A" and
        // " B", so a device named "B" does not match; both arguments must be non-null.
        boolean isEqual = false;
        if (bodyBeanDeviceName.contains(",")) {
            String[] bodyBeanDeviceNames = bodyBeanDeviceName.split(",");
            for (String strBodyBeanDeviceName : bodyBeanDeviceNames) {
                if (blueDeviceName.equals(strBodyBeanDeviceName)) {
                    isEqual = true;
                    break;
                }
            }
        } else {
            isEqual = blueDeviceName.equals(bodyBeanDeviceName);
        }
        return isEqual;

    }

    /**
     * Log helper; returns null for a null device, so log lines print null instead of a device
     * summary.
     */
    public String deviceToString(BluetoothDevice device) {
        return device == null ? null : "[" +
                "address=" + device.getAddress() +
                ",name=" + device.getName() +
                ",type=" + device.getType() +
                ",BondState=" + device.getBondState() +
                ",BluetoothClass=" + device.getBluetoothClass() +
                "]";
    }

    /**
     * Runs only after services are discovered for a device flagged by isZiniDevice, and sends a
     * single packed command to it.
     */
    private void specifiedForZINIBra(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        List<BluetoothGattService>  serviceList = gatt.getServices();
        // A null service list is treated as a lost link: the user is told and a scan is queued
        // after DELAY_TO_START_SCAN, without closing the GATT or changing the state map.
        if (serviceList == null) {
            Toasts.showLong("蓝牙连接已经断开,请您重新连接.");
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_SCAN, DELAY_TO_START_SCAN);
            return;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        if (service == null) {
            LogUtil.e("service is null ,uuid " + "current deviceBean=" + gatt);
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString
                ("0000fff2-0000-1000-8000-00805f9b34fb"));
        if (characteristic == null) {
            LogUtil.e("service is null ,device= " + mCurrentBlueDevice);
        } else {
            byte[] bytes={49};
            // JingLingDeviceHelper.GetPackingData builds the outgoing frame from the command byte
            // and payload; the frame is written once, using the characteristic's current write
            // type.
            byte[]    arrayPackData = JingLingDeviceHelper.GetPackingData((byte) 97, bytes);
            characteristic.setValue(arrayPackData);
            gatt.writeCharacteristic(characteristic);
        }

    }

    /**
     * Returns the first listed bean whose deviceName matches the connected device's name;
     * ConcurrentHashMap iteration order is unspecified, so if two beans match one name either may
     * come back. A null or nameless device gives null.
     */
    public DevicesListBean.BodyBean findCurDevice(BluetoothGatt gatt) {
        if (gatt == null || gatt.getDevice() == null) {
            return null;
        }
        String deviceName = gatt.getDevice().getName();
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        for (DevicesListBean.BodyBean bodyBean : localBluetoothDeviceMap.values()) {
            if (isEqualsName(deviceName, bodyBean.getDeviceName())) {
                return bodyBean;
            }
        }
        return null;
    }

    /**
     * Same lookup as the BluetoothGatt overload, used on scan results before any connection
     * exists.
     */
    public DevicesListBean.BodyBean findCurDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        for (DevicesListBean.BodyBean bodyBean : localBluetoothDeviceMap.values()) {
            if (isEqualsName(deviceName, bodyBean.getDeviceName())) {
                return bodyBean;
            }
        }
        return null;
    }

    /**
     * Called for each MSG_WHAT_START_SCAN; it re-checks the adapter first and then picks the
     * scanner API by SDK level.
     */
    public void startScanBlueDevice(final List<DevicesListBean.BodyBean> bodyBeanList) {
        LogUtil.d("bluetooth====" + "第三步" + " 开始扫描蓝牙设备");
        stateChangeListener.onStartScan();
        // checkBlueDevice is retried when not enabled, or when destroy has dropped the adapter.
        if (!isBlueEnable || mBluetoothAdapter == null) {
            checkBlueDevice();
        }
        // If the re-check still fails, no scan starts and nothing is rescheduled here, so scanning
        // resumes only when something else posts MSG_WHAT_START_SCAN.
        if (!isBlueEnable || mBluetoothAdapter == null) {
            LogUtil.e("bluetooth====" + "第三步" + " 未能开始扫描蓝牙设备 ::" +
                    " isBlueEnable=" + isBlueEnable + ",mBluetoothAdapter=" + mBluetoothAdapter);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startScan(bodyBeanList);
        } else {
            startLeScan(bodyBeanList);
        }
    }

    /**
     * Legacy scan filtered by service UUID; only the first comma-separated entry of each bean's
     * getServerUUID is used, and UUID.fromString throws on a value that is not a UUID.
     */
    private void startLeScan(final List<DevicesListBean.BodyBean> bodyBeanList) {
        LogUtil.d("bluetooth====" + "第四步" + " 选择扫描方式" + " " +
                "startLeScan 开始执行");
        if (mBluetoothAdapter == null) {
            LogUtil.e("bluetooth===" + "startLeScan stop ,because mBluetoothAdapter is null");
            return;
        }
        UUID[] devicesUUID = new UUID[bodyBeanList.size()];
        for (int i = 0; i < devicesUUID.length; i++) {
            devicesUUID[i] = UUID.fromString(bodyBeanList.get(i).getServerUUID().split(",")[0]);
        }
        LogUtil.d("bluetooth====" + "第五步" + " " +
                "mBluetoothAdapter.startLeScan 开始执行");
        mBluetoothAdapter.startLeScan(devicesUUID, mLeScanCallback);
    }

    /**
     * Connects every reported device with a non-zero rssi that onConnecting accepts; unlike
     * scanCallback it does no name check, since startLeScan limits the scan to the listed service
     * UUIDs.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.d("bluetooth===" + " 扫描到或断开设备，开始连接" +
                    " mLeScanCallback.onLeScan devcie=" + deviceToString(device) + ",rssi=" + rssi);
            if (rssi != 0 && null != device && stateChangeListener.onConnecting(device)) {
                device.connectGatt(BaseApp.getContext(), true, mBluetoothGattCallback);
            }
        }
    };

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void startScan(final List<DevicesListBean.BodyBean> bodyBeanList) {
        LogUtil.d ("bluetooth====" + "第四步" + " 选择扫描方式" + " " +
                "startScan 开始执行");
        if (bodyBeanList == null || bodyBeanList.isEmpty() || mBluetoothAdapter == null) {
            LogUtil.e("bluetooth====" + "第四步" + " 选择扫描方式" + " " +
                    "startScan 执行失败,because bodyBeanList is null or is empty");
            return;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            startLeScan(bodyBeanList);
        } else {
            LogUtil.d("bluetooth====" + "第五步" + "  scanner.startScan(scanCallback) 开始执行");
            scanner.startScan(scanCallback);
        }
    }

    /**
     * Mirrors the start path: when a BluetoothLeScanner is available that scan is stopped,
     * otherwise the legacy callback is stopped.
     */
    public void stopScanBlueDevice() {
        if (mBluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    LogUtil.d("bluetooth===" + " 停止扫描蓝牙 scanner.stopScan");
                    scanner.stopScan(scanCallback);
                } else {
                    LogUtil.d("bluetooth===" + " 停止扫描蓝牙 stopLeScan");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            } else {
                LogUtil.d("bluetooth===" + " 停止扫描蓝牙 stopLeScan");
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }


    /**
     * Tears down the current connection and queued starts; homeHandler must be non-null on entry,
     * since STOP_FRAME is sent to it unconditionally.
     */
    public void destroy() {
        stopScanBlueDevice();
        if (curBluetoothGatt != null) {
            curBluetoothGatt.disconnect();
            curBluetoothGatt.close();
            bluetoothDeviceMap.remove(curBluetoothGatt.getDevice().getAddress());
        }
        isBluetoothConnected=false;
        curBluetoothGatt = null;
        // Only start messages are removed; a pending MSG_WHAT_STOP_SCAN can still run afterwards,
        // and its homeHandler check covers the null set below.
        mHandler.removeMessages(MSG_WHAT_START_SCAN);
        stopScanBlueDevice();
        homeHandler.sendEmptyMessage(FragHome.STOP_FRAME);
        if (null != mBluetoothAdapter && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // With the adapter null, stopScanBlueDevice does nothing until checkBlueDevice runs again.
        mBluetoothAdapter = null;
        curDeviceBean = null;
        homeHandler = null;
        // bluetoothDeviceMap keeps the other addresses' states; the closed device was removed above
        // so that onConnecting lets it connect again.
        localBluetoothDeviceMap.clear();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the singleton, and all queued scan starts and stops run one at a time on that
     * thread.
     */
    private Handler mHandler = new MyHandler();

    /**
     * An inner class, so handleMessage can reach the manager's scan methods and maps.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_START_SCAN:
                    LogUtil.d("bluetooth===" + "MSG_WHAT_START_SCAN");
                    // homeHandler is null after destroy until setHomeHandler is called again.
                    if (homeHandler != null) homeHandler.sendEmptyMessage(FragHome.START_FRAME);
                    // A copy of the map values is passed, so the scan gets a fixed list even if
                    // refreshLocBlueDevices changes the map meanwhile.
                    startScanBlueDevice(new ArrayList<DevicesListBean.BodyBean>(localBluetoothDeviceMap.values
                            ()));
                    break;
                case MSG_WHAT_STOP_SCAN:
                    LogUtil.d("bluetooth===" + "MSG_WHAT_STOP_SCAN");
                    stopScanBlueDevice();
                    if (homeHandler != null) homeHandler.sendEmptyMessage(FragHome.STOP_FRAME);
                    break;
                default:
                    break;
            }
        }
    }

    // 连接状态：3 连接中，4 发现服务中，5 已断开，6 已连接并发现服务
    public BluetoothDeviceConnectStateChangeListener stateChangeListener = new BluetoothDeviceConnectStateChangeListener() {
        @Override
        public void onStartScan() {
            LogUtil.d("bluetooth===" + "onStartScan===");
        }

        // Guard for opening a connection: returns true only when the address is unknown or in a
        // state other than connecting, connected or matched, and in that case marks it
        // STATE_CONNECTING before returning.
        @Override
        public boolean onConnecting(BluetoothDevice device) {
            if (device == null) {
                LogUtil.e("bluetooth===" + "onConnecting device is null");
                return false;
            }
            boolean continueNextStep = false;
            BaseBlueDevice baseBlueDevice = bluetoothDeviceMap.get(device.getAddress());
            if (baseBlueDevice == null) {
                continueNextStep = true;
                baseBlueDevice = new BaseBlueDevice(device);
                baseBlueDevice.setConnectState(BluetoothConnectState.STATE_CONNECTING);
                bluetoothDeviceMap.put(device.getAddress(), baseBlueDevice);
            } else {
                switch (baseBlueDevice.getConnectState()) {
                    case BluetoothConnectState.STATE_CONNECTING:
                    case BluetoothConnectState.STATE_CONNECTED:
                    case BluetoothConnectState.STATE_MATCHED:
                        continueNextStep = false;
                        break;
                    default:
                        continueNextStep = true;
                        baseBlueDevice.setConnectState(BluetoothConnectState.STATE_CONNECTING);
                        break;
                }
            }

            LogUtil.d("bluetooth===" + "onConnecting，continueNextStep=" + continueNextStep
                    + ",baseBlueDevice=" + baseBlueDevice);
            return continueNextStep;
        }

        // Example: an address marked STATE_CONNECTING by onConnecting moves to STATE_CONNECTED and
        // returns true, so discovery starts; a second connected callback for it then returns
        // false.
        @Override
        public boolean onConnectSuccess(BluetoothGatt gatt) {
            if (gatt == null) {
                LogUtil.e("bluetooth===" + "onConnectSuccess gatt is null");
                return false;
            }
            boolean continueNextStep = false;
            BaseBlueDevice baseBlueDevice = bluetoothDeviceMap.get(gatt.getDevice().getAddress());
            if (baseBlueDevice == null) {
                continueNextStep = true;
                baseBlueDevice = new BaseBlueDevice(gatt);
                baseBlueDevice.setConnectState(BluetoothConnectState.STATE_CONNECTED);
                bluetoothDeviceMap.put(gatt.getDevice().getAddress(), baseBlueDevice);
            } else {
                switch (baseBlueDevice.getConnectState()) {
                    case BluetoothConnectState.STATE_CONNECTED:
                    case BluetoothConnectState.STATE_MATCHED:
                        continueNextStep = false;
                        break;
                    default:
                        continueNextStep = true;
                        baseBlueDevice.setConnectState(BluetoothConnectState.STATE_CONNECTED);
                        break;
                }
            }

            LogUtil.d("bluetooth===" + "onConnectSuccess，continueNextStep=" +
                    continueNextStep + ",baseBlueDevice=" + baseBlueDevice);
            return continueNextStep;
        }

        @Override
        public boolean onMatchSuccess(BluetoothGatt gatt) {
            if (gatt == null) {
                LogUtil.e("bluetooth===" + "onMatchSuccess gatt is null");
                return false;
            }
            boolean continueNextStep = false;
            BaseBlueDevice baseBlueDevice = bluetoothDeviceMap.get(gatt.getDevice().getAddress());
            if (baseBlueDevice == null) {
                continueNextStep = true;
                baseBlueDevice = new BaseBlueDevice(gatt);
                baseBlueDevice.setConnectState(BluetoothConnectState.STATE_MATCHED);
                bluetoothDeviceMap.put(gatt.getDevice().getAddress(), baseBlueDevice);
            } else {
                switch (baseBlueDevice.getConnectState()) {
                    case BluetoothConnectState.STATE_MATCHED:
                        continueNextStep = false;
                        break;
                    default:
                        continueNextStep = true;
                        baseBlueDevice.setConnectState(BluetoothConnectState.STATE_MATCHED);
                        break;
                }
            }
            for(Map.Entry<String, OnBlueDeviceMatchedListener> entry : onBlueDeviceConnectListenerMap.entrySet()){
                // Every listener gets the id from curDeviceBean, not one looked up from gatt; a
                // listener that throws stops the remaining ones and the log below.
                entry.getValue().onBlueDeviceMatched(curDeviceBean.getDeviceId(), gatt);
            }
            LogUtil.d("bluetooth===" + "onMatchSuccess，continueNextStep=" + continueNextStep
                    + ",baseBlueDevice=" + baseBlueDevice);
            return continueNextStep;
        }

        @Override
        public void onDisConnected(BluetoothGatt gatt) {
            isBluetoothConnected = false;
            if (gatt != null) {
                BaseBlueDevice baseBlueDevice = bluetoothDeviceMap.get(gatt.getDevice().getAddress());
                if (baseBlueDevice == null) {
                    baseBlueDevice = new BaseBlueDevice(gatt);
                    baseBlueDevice.setConnectState(BluetoothConnectState.STATE_DISCONNECT);
                    bluetoothDeviceMap.put(gatt.getDevice().getAddress(), baseBlueDevice);
                }else{
                    baseBlueDevice.setConnectState(BluetoothConnectState.STATE_DISCONNECT);
                }
                LogUtil.d("bluetooth===" + "onDisConnected,baseBlueDevice=" + baseBlueDevice);
            }
            // The remove-then-send pair merges disconnects that come within three seconds of each
            // other into one rescan, due three seconds after the last of them.
            mHandler.removeMessages(MSG_WHAT_START_SCAN);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_SCAN, DELAY_TO_START_SCAN);
            LogUtil.d("bluetooth===" + "onDisConnected, " + "重新开始扫描 gatt=" + gatt);
        }
    };

    /**
     * Callback for callers registered through addBlueDeviceMatchedListener; deviceId is
     * curDeviceBean's id, and gatt is the connection that just matched.
     */
    public interface OnBlueDeviceMatchedListener {
        void onBlueDeviceMatched(int deviceId, BluetoothGatt gatt);
    }
}
