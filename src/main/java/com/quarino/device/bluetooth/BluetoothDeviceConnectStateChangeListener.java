package com.quarino.device.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Callbacks for scan and connection progress. Methods that return boolean report whether the event
 * was fully handled; false passes it on to other handlers.
 */
public interface BluetoothDeviceConnectStateChangeListener {
    /**
     * 开始扫描设备
     */
    void onStartScan();

    /**
     * 正在连接设备
     *
     * @param bluetoothDevice 设备信息
     * @return true 消息处理完成，否则交给其他处理方法
     */
    boolean onConnecting(BluetoothDevice bluetoothDevice);

    /**
     * 连接成功
     */
    boolean onConnectSuccess(BluetoothGatt gatt);

    /**
     * 断开连接
     */
    void onDisConnected(BluetoothGatt gatt);

    /**
     * 配对设备成功
     *
     * @return true 消息处理完成，否则交给其他处理方法
     */
    boolean onMatchSuccess(BluetoothGatt gatt);
}
