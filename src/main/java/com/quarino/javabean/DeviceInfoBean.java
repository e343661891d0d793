package com.quarino.javabean;

import java.util.List;

/**
 * A toy's commands (GET AppURL.deviceInfo + deviceId): start and stop bytes and the characteristic to write them to.
 */
public class DeviceInfoBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private byte[] startBytes;
        private byte[] stopBytes;
        /** Characteristic UUID; "start,stop" for toys with two. */
        private String senduuid;

        public byte[] getStartBytes() {
            return startBytes;
        }

        public byte[] getStopBytes() {
            return stopBytes;
        }

        public String getSenduuid() {
            return senduuid;
        }
    }
}
