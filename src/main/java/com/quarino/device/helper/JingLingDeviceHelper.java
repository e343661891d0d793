/*
 * Builds command packets for sending over Bluetooth. GetPackingData lays out the length, the
 * operation code and the extra data, then fills the last byte with getCRC, the XOR of every
 * earlier byte.
 */
package com.quarino.device.helper;

public class JingLingDeviceHelper extends DeviceHelper {

    /**
     * 把操作码和附加数据打包，以便经蓝牙发送
     *
     * @param byteOP             数据类型
     * @param arrayAddtionalData 中间数据
     * @return 打包后的数组，出错时为 null
     * （1）首字节，数据长度（附加数据长度 + 3）
     * （2）第二字节，Operation code，操作的功能号
     * （3）中间字节，附加的数据
     * （4）末字节，前面所有字节异或得到的校验码
     */
    public static byte[] GetPackingData(byte byteOP, byte[] arrayAddtionalData) {

        byte[] arrayPacking = null;
        byte byteCheckingCode;

        try {

            // ByteLen = 3 +   附件数据长度
            byte byteLen = (byte) (arrayAddtionalData.length + 3);

            // The length is cast to one byte, so 125 to 252 extra bytes wrap to a negative size,
            // array creation throws and the catch returns null; a null data array also ends with
            // null.
            arrayPacking = new byte[byteLen];

            // 第一个字节，数据长度
            arrayPacking[0] = byteLen;

            // 第二个字节，Operation code，操作的功能号
            arrayPacking[1] = byteOP;

            // 中间附加数据
            for (int intI = 0; intI < arrayAddtionalData.length; intI++) {
                arrayPacking[intI + 2] = arrayAddtionalData[intI];
            }

            // 最后一个字节是校验码，前面所有的字节异或运算
            byteCheckingCode = getCRC(arrayPacking);

            // Example: op 0x05 with data {01,02} gives length 5 and the bytes {05,05,01,02}, whose
            // XOR is 03, so the packet is {05,05,01,02,03}.
            arrayPacking[byteLen - 1] = byteCheckingCode;

        } catch (Exception e) {

        }

        return arrayPacking;
    }

    /**
     * 获取校验码
     * 除最后一个字节外所有字节的异或
     */
    private static byte getCRC(byte[] arrayData) {

        byte byteCRC = 0;
        try {

            // The last slot is skipped, so the checksum can be computed before it is written;
            // arrays shorter than two bytes give 0.
            for (int i = 0; i <= arrayData.length - 2; i++) {
                if (i == 0) {
                    byteCRC = arrayData[i];
                } else {
                    byteCRC = (byte) (arrayData[i] ^ byteCRC);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteCRC;
    }
}
