/*
 * Fixed catalogue of supported devices, each with a numeric id, a Chinese display name and a short
 * alias string; fromDeviceId maps a stored id back to its constant and falls back to the no-device
 * entry.
 */
package com.quarino.javabean;

/**
 * Description: 设备枚举类
 */
public enum DeviceEnum {

    MEI_DONG_CANDY_0(0,"没有设备"           ,"no device"             ),
    MEI_DONG_CANDY_1(1,"魅动Candy震动器"         ,"2d"                    ),

    RUILE_HUDIE_KE_CHUAN_DAI_2(2,"睿乐蝴蝶可穿戴设备"    ,"REALOV_VIBE"           ),
    ZINI_JINGLING_YOUXI_3(3,"ZINI精灵游戏飞机杯"       ,"ELFGAME"               ),
    LIBO_LUDINGJI_4(4,"丽波鹿鼎记"              ,"MonsterPub"            ),

    NUOLAN_ZUIXIN_TIAODAN_5(5,"诺兰醉芯跳蛋"            ,"nalone_ZuiXin."        ),
    NUOLAN_XIAOFEIHU_FEIJIBEI_6(6,"诺兰小狐仙飞机杯"         ,"nalone.un"             ),
    ZINI_SMART_AIR_7(7,"ZINI SMART_AIR"       ,"SMART_AIR"             ),
    LIBO_QINGTING_8(8,"LiboQingting"           ,"QingTing"              ),

    ;

    private int deviceId;
    private String name;            // 设备中文
    private String deviceName;      // 设备外号

    DeviceEnum(int deviceId, String name, String deviceName) {
        this.deviceId = deviceId;
        this.name = name;
        this.deviceName = deviceName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Scans values() and compares the deviceId field, not the ordinal; an id with no match, such
     * as -1 or 9, yields MEI_DONG_CANDY_0, so callers get a constant for every int.
     */
    public static DeviceEnum fromDeviceId(int deviceId) {
        for (DeviceEnum de : DeviceEnum.values()) {
            if (de.getDeviceId() == deviceId) return de;
        }
        return MEI_DONG_CANDY_0;
    }
}
