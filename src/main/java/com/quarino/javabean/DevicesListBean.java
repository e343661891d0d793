package com.quarino.javabean;

import java.util.List;

/**
 * The toys the app can connect to (GET AppURL.deviceList).
 */
public class DevicesListBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private int deviceId;
        /** Advertised names, comma-separated; one must equal the scanned name exactly. */
        private String deviceName;
        /** Service UUIDs, comma-separated. */
        private String serverUUID;
        /** Whether the toy gets the ZINI init packet once matched. */
        private boolean ziniDevice;

        public int getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getServerUUID() {
            return serverUUID;
        }

        public boolean isZiniDevice() {
            return ziniDevice;
        }

        @Override
        public String toString() {
            return "BodyBean{deviceId=" + deviceId + ", deviceName='" + deviceName + "', serverUUID='" + serverUUID
                    + "', ziniDevice=" + ziniDevice + "}";
        }
    }
}
