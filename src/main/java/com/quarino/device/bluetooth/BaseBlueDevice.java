/*
 * Holds one Bluetooth peripheral with its GATT connection, a device record and an integer
 * connection state that uses the BluetoothConnectState codes. The device is either passed in
 * directly or taken from a GATT handle. setConnectingStateIfNotConnecting lets a connect attempt
 * claim the connecting state and learn whether one was already running. toString dumps every field
 * for logging.
 */
package com.quarino.device.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.quarino.javabean.DevicesListBean;

import java.util.Arrays;

public class BaseBlueDevice {
    protected BluetoothDevice bluetoothDevice;
    protected DevicesListBean.BodyBean deviceBean;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BaseBlueDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * 连接状态
     */
    protected int connectState;
    protected String mStartSenduuid;
    protected String mStopSenduuid;
    protected byte[] mStartBytes;
    protected byte[] mStopBytes;
    protected BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic startCharacteristic;
    private BluetoothGattCharacteristic stopCharacteristic;
    private BluetoothGattCharacteristic sendCharacteristic;

    /**
     * A null handle leaves both the GATT field and the device field null.
     */
    public BaseBlueDevice(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
        if (mBluetoothGatt != null) {
            bluetoothDevice = mBluetoothGatt.getDevice();
        }
    }

    /**
     * connectState starts at 0, which matches none of the BluetoothConnectState codes, until a
     * setter changes it.
     */
    public boolean isConnecting() {
        return connectState == BluetoothConnectState.STATE_CONNECTING;
    }

    /**
     * 设置连接中状态
     *
     * @return 调用前是否已处于连接中状态
     */
    public boolean setConnectingStateIfNotConnecting() {
        // A false result means this call moved the state to connecting; true means it was already
        // connecting and nothing changed.
        boolean isConnecting = connectState == BluetoothConnectState.STATE_CONNECTING;
        if (!isConnecting) {
            connectState = BluetoothConnectState.STATE_CONNECTING;
        }
        return isConnecting;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte array element by element, or null when the array is
        // unset.
        return "BaseBlueDevice{" +
                "bluetoothDevice=" + deviceToString(bluetoothDevice) +
                ", deviceBean=" + deviceBean +
                ", connectState=" + connectState +
                ", mStartSenduuid='" + mStartSenduuid + '\'' +
                ", mStopSenduuid='" + mStopSenduuid + '\'' +
                ", mStartBytes=" + Arrays.toString(mStartBytes) +
                ", mStopBytes=" + Arrays.toString(mStopBytes) +
                ", mBluetoothGatt=" + mBluetoothGatt +
                ", startCharacteristic=" + startCharacteristic +
                ", stopCharacteristic=" + stopCharacteristic +
                ", sendCharacteristic=" + sendCharacteristic +
                '}';
    }

    /**
     * Returns null for a null device, which toString then prints as the text null.
     */
    public String deviceToString(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return null;
        }
        return "[" +
                "address=" + bluetoothDevice.getAddress() +
                ",name=" + bluetoothDevice.getName() +
                ",type=" + bluetoothDevice.getType() +
                ",BondState=" + bluetoothDevice.getBondState() +
                ",BluetoothClass=" + bluetoothDevice.getBluetoothClass() +
                "]";
    }

}
