/*
 * Integer codes, numbered 1 to 6, for the steps of finding and linking a Bluetooth device, stored
 * in BaseBlueDevice's connectState.
 */
package com.quarino.device.bluetooth;

public class BluetoothConnectState {
    public static final int STATE_START_SCAN = 1;
    public static final int STATE_SCAN_SUCCESS = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_DISCONNECT = 5;
    public static final int STATE_MATCHED = 6;

}
