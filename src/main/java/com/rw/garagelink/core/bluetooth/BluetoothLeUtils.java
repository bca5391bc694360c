/*
 * Static byte helpers: one walks BLE advertisement data to pull out the manufacturer-specific
 * payload, and the other fills an array with pseudo-random bytes.
 */
package com.rw.garagelink.core.bluetooth;

public class BluetoothLeUtils {

    public static byte[] manufacturerDataBytes(byte[] advertisedData) {
        // Select manufacturer data from the advertised data.
        if (advertisedData == null) {
            return null;
        }

        int currentPos = 0;
        try {
            while (currentPos < advertisedData.length) {
                // Each AD structure is a length byte, a type byte and length-1 data bytes. For 02
                // 01 06 03 FF 12 34, the first structure is skipped and 12 34 is returned.
                int length = advertisedData[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int datatype = advertisedData[currentPos++] & 0xFF;

                if (datatype == 0xFF) {
                    return extractBytes(advertisedData, currentPos, length - 1);
                }
                currentPos += length - 1;
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }

    public static byte[] randomBytes(int n) {

        byte [] bytes = new byte[n];

        for (int i = 0;i < bytes.length;i ++) {

            bytes[i] = (byte)(Math.random() * 0xFF);
        }

        return bytes;
    }
}
