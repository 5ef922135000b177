/*
 * Static helpers that scale raw samples to voltages and pack, unpack and split byte frames that
 * carry a four-byte little-endian address ahead of their body.
 */
package com.obvirex.cardioguardsdk.algorithm;

public final class ValueHelper {
    public static final int MAX_FLASH_ADDRESS = 33550336;

    public static float data2Voltage(double data) {
        if (Double.isNaN(data)) {
            return Float.NaN;
        }
        // NaN from the ECGFilter warm-up stays NaN. Example: 32767 → 2.42/6·1000 ≈ 403.33.
        return (float) (((data / 32767.0d) * 2.42d / 6.0d) * 1000.0d);
    }

    /**
     * Little-endian: 0x1234 with length 2 gives {0x34, 0x12}.
     */
    public static byte[] reverseIntToByte(int val, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((val >> (i * 8)) & 255);
        }
        return bytes;
    }

    public static int reverseByteToInt(byte[] data) {
        if (data == null) {
            return Integer.MIN_VALUE;
        }
        int addressNum = 0;
        for (int i = 0; i < data.length; i++) {
            addressNum += (data[i] & 255) << (i * 8);
        }
        return addressNum;
    }

    public static int assemble(byte byte1, byte byte2) {
        // Big-endian, unlike the helpers above: (0x12, 0x34) → 4660.
        return ((byte1 & 255) * 256) + (byte2 & 255);
    }

    public static byte[] captureBody(byte[] data) {
        // Input shorter than four bytes gives a negative size and throws
        // NegativeArraySizeException.
        byte[] body = new byte[(data.length - 4)];
        System.arraycopy(data, 4, body, 0, data.length - 4);
        return body;
    }

    public static byte[] captureAddress(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        return new byte[]{data[0], data[1], data[2], data[3]};
    }

    public static int getDownloadEndPoiter(int startAddress, byte[] data) {
        // Wraps past MAX_FLASH_ADDRESS: start 33550000 with a 404-byte frame gives 33550400 %
        // 33550336 = 64.
        return (startAddress + data.length - 4) % MAX_FLASH_ADDRESS;
    }
}
