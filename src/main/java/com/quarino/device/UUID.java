package com.quarino.device;

public class UUID {

    public static final java.util.UUID severUUIDJLFJB = java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");//搜索UUID
    public static final java.util.UUID sendUUIDJLFJB = java.util.UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");//发送UUID
    public static final java.util.UUID rechUUIDJLFJB = java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");//读取UUID
    public static final java.util.UUID devUUIDJLFJB = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//设备UUID

    /**
     * 逗号分隔的String 转 UUID数组
     */
    public static java.util.UUID[] getUUIDs(String serverUUIDString) {
        // The input is split on bare commas without trimming, and fromString rejects entries that
        // have spaces around them.
        String[] serverUUIDarray = serverUUIDString.split(",");
        // The result has at least ten slots, and any slots past the parsed entries stay null.
        java.util.UUID[] uuids = new java.util.UUID[Math.max(10, serverUUIDarray.length)];

        for (int i = 0; i < serverUUIDarray.length; i++) {
            String uuidString = serverUUIDarray[i];
            uuids[i] = java.util.UUID.fromString(uuidString);
        }
        return uuids;
    }
}
