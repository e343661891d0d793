/*
 * Keeps the command state for the toy screens that extend it. onCreate resolves the device id and
 * the start time. loadDeviceData then fetches the command bytes and characteristic UUIDs and
 * adjusts them per device type. adjustVibrateLevel rewrites the start command in place, and
 * bluetoothMove writes the current start or stop command over the connected GATT. Until the device
 * data arrives, level changes are ignored and writes return early because the UUID is still null.
 */
package com.quarino.main;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quarino.javabean.DeviceEnum;
import com.quarino.javabean.DeviceInfoBean;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;

import java.util.UUID;

/**
 * Base of the screens that drive the toy: the connected device's commands (from the server), their
 * strength level, writing them to the toy, and the play time. onCreate sets no content view.
 */
public class GameBaseActivity extends ActivityFrame {

    /**
     * Comes from the deviceId extra, or from the stored device when the extra is missing, zero or
     * negative.
     */
    protected int deviceId;
    protected MyBluetoothManager mBluetoothManager;
    /** Played seconds, reported to the server. */
    protected long runTime;
    /** Start of play, epoch ms. */
    protected long beginTime;
    protected byte[] mStartValue;
    protected byte[] mStopValue;
    /** Text commands of the NUOLAN toys. */
    protected String mStartValueString;
    protected String mStopValueString;
    protected String mSenduuid;
    /**
     * Separate start and stop UUIDs, set only for the two LIBO devices; when they are null,
     * bluetoothMove uses mSenduuid.
     */
    protected String mStartSenduuid;
    protected String mStopSenduuid;
    protected DeviceInfoBean mDeviceInfo;
    /**
     * Zero until timer(true) runs, so timer(false) before that returns the current epoch ms.
     */
    private long timerStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothManager = MyBluetoothManager.getInstance();
        deviceId = getIntent().getIntExtra("deviceId", 0);
        if (deviceId <= 0) {
            deviceId = SharePreferenceMy.getDeviceId(this);
        }
        beginTime = System.currentTimeMillis();
    }

    /**
     * Fetches the connected toy's commands and sets them up per device.
     */
    protected void loadDeviceData() {
        if (!MyBluetoothManager.isBluetoothConnected) {
            return;
        }
        // The request is asynchronous, so the fields below are set only when the answer arrives,
        // after this method has returned.
        new HttpUtil(AppURL.deviceInfo + deviceId, this, false) {
            @Override
            protected void onUIThread(String msg) {
                mDeviceInfo = new Gson().fromJson(msg, DeviceInfoBean.class);
                // The answer must hold at least one entry; only the first is used.
                DeviceInfoBean.BodyBean body = mDeviceInfo.getBody().get(0);
                mStartValue = body.getStartBytes();
                mStopValue = body.getStopBytes();
                mSenduuid = body.getSenduuid();
                switch (DeviceEnum.fromDeviceId(deviceId)) {
                    case LIBO_LUDINGJI_4:
                    case LIBO_QINGTING_8:
                        // For these devices senduuid is two UUIDs joined by a comma: the first is
                        // written for start and the second for stop. Both commands become a single
                        // byte, and adjustVibrateLevel later replaces that byte.
                        String[] strings = mSenduuid.split(",");
                        mStartSenduuid = strings[0];
                        mStopSenduuid = strings[1];
                        mStartValue = new byte[]{0x20};
                        mStopValue = new byte[]{0x20};
                        break;
                    case NUOLAN_ZUIXIN_TIAODAN_5:
                    case NUOLAN_XIAOFEIHU_FEIJIBEI_6:
                        // Text commands win over bytes in bluetoothMove, so these devices write
                        // strings.
                        mStartValueString = "$SPM,1?";
                        mStopValueString = "$SPW,0?";
                        break;
                    case ZINI_SMART_AIR_7:
                        // Fixed four-byte frames replace the server bytes; each last byte is the
                        // XOR of the first three, for example 0x04 ^ 0x63 ^ 0x37 = 0x50.
                        mStartValue = new byte[]{0x04, 0x63, 0x37, 0x50};
                        mStopValue = new byte[]{0x04, 0x63, 0x30, 0x57};
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void onFailure() {
            }
        };
    }

    /**
     * Sets the strength, level 1 to 5, into the start command of the current device.
     */
    public void adjustVibrateLevel(int level) {
        // Level must be 1 to 5, since each table has five entries indexed by level minus one;
        // nothing changes before the device data is loaded.
        if (mStartValue == null) {
            return;
        }
        int i = level - 1;
        switch (DeviceEnum.fromDeviceId(deviceId)) {
            case MEI_DONG_CANDY_1:
                mStartValue[2] = new byte[]{0x19, 0x32, 75, 90, 0x7f}[i];
                break;
            case RUILE_HUDIE_KE_CHUAN_DAI_2:
                mStartValue[2] = new byte[]{0x0d, 0x1a, 0x27, 0x34, 0x40}[i];
                break;
            case ZINI_JINGLING_YOUXI_3:
                // packed frame {len, op, level, XOR of the three before}
                mStartValue[2] = new byte[]{0x32, 0x34, 0x35, 0x36, 0x37}[i];
                mStartValue[3] = (byte) (mStartValue[0] ^ mStartValue[1] ^ mStartValue[2]);
                break;
            case ZINI_SMART_AIR_7:
                mStartValue[2] = new byte[]{0x31, 0x33, 0x34, 0x36, 0x37}[i];
                // Example on the frame from loadDeviceData: level 1 sets byte 2 to 0x31, and 0x04
                // ^ 0x63 ^ 0x31 = 0x56 becomes byte 3.
                mStartValue[3] = (byte) (mStartValue[0] ^ mStartValue[1] ^ mStartValue[2]);
                break;
            case LIBO_LUDINGJI_4:
            case LIBO_QINGTING_8:
                mStartValue[0] = new byte[]{0x40, 0x60, 0x70, (byte) 0x90, (byte) 0x99}[i];
                break;
            case NUOLAN_ZUIXIN_TIAODAN_5:
            case NUOLAN_XIAOFEIHU_FEIJIBEI_6:
                // Levels map to 1, 1, 2, 3, 3 in the text; level 4 gives "$SPM,3?".
                mStartValueString = "$SPM," + new int[]{1, 1, 2, 3, 3}[i] + "?";
                break;
            default:
                break;
        }
    }

    /**
     * Writes the start (true) or stop (false) command to its characteristic on the connected toy.
     */
    protected void bluetoothMove(boolean start) {
        BluetoothGatt gatt = mBluetoothManager.getCurBluetoothGatt();
        // Takes the device's own start or stop UUID when one is set, and the shared one otherwise.
        String uuid = start ? (mStartSenduuid != null ? mStartSenduuid : mSenduuid)
                : (mStopSenduuid != null ? mStopSenduuid : mSenduuid);
        if (gatt == null || uuid == null) {
            return;
        }
        // Writes to the first service that holds the characteristic and then stops; services
        // without it are skipped, and if none has it nothing is written.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic == null) {
                continue;
            }
            // A text command wins over bytes; with neither set, nothing is written.
            String text = start ? mStartValueString : mStopValueString;
            byte[] bytes = start ? mStartValue : mStopValue;
            if (text != null) {
                characteristic.setValue(text);
            } else if (bytes != null) {
                characteristic.setValue(bytes);
            } else {
                return;
            }
            gatt.writeCharacteristic(characteristic);
            return;
        }
    }

    /**
     * A stopwatch: true starts it, false gives the ms since it was started.
     */
    protected long timer(boolean start) {
        // Example: timer(true) at 1000 ms returns 0, then timer(false) at 4500 ms returns 3500.
        long now = System.currentTimeMillis();
        if (start) {
            timerStart = now;
        }
        return now - timerStart;
    }
}
