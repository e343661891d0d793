/*
 * Empty base class that JingLingDeviceHelper extends.
 */
package com.quarino.device.helper;

public class DeviceHelper {
}
