/*
 * Converts bytes to unsigned int values.
 */
package com.synevo.haier.util;

public class ByteUtils {

	// 无符号字节
	public static int byteToInt(byte b) {
		// Masking removes sign extension: byte -1 gives 255.
		return b & 0xFF;
	}

	// 高位在前的字节数组（2 或 3 个字节）
	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (byte x : b) {
			// Example {0x01, 0x02}: 1, then 1<<8 | 2 = 258; an empty array gives 0, and bytes past
			// the fourth push the earliest ones out.
			value = (value << 8) | (x & 0xFF);
		}
		return value;
	}
}
