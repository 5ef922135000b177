package com.obvirex.cardioguardsdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** BLEDataDecompressAlgorithm and BLEProcessTagParser on made-up input. */
public class StorageTest {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static short[] expected(int... head) {
		short[] s = new short[50];
		for (int i = 0; i < 50; i++) {
			s[i] = (short) head[Math.min(i, head.length - 1)];
		}
		return s;
	}

	@Test
	public void decompressesFiftySamples() {
		// s0 = 300, fields of 5 bits: +3, -2, then 47 of 0
		byte[] block = Arrays.copyOf(bytes(0x01, 0x2C, 0x00, 0x05, 0x1C, 0x80), 35);
		assertEquals(Arrays.toString(expected(300, 303, 301)), Arrays.toString(BLEDataDecompressAlgorithm.phoneDecompressData(block)));
		// s0 = 100, fields of 13 bits (the second spans three bytes): +1000, -500
		block = Arrays.copyOf(bytes(0x00, 0x64, 0x00, 0x0D, 0x1F, 0x44, 0x7D), 84);
		assertEquals(Arrays.toString(expected(100, 1100, 600)), Arrays.toString(BLEDataDecompressAlgorithm.phoneDecompressData(block)));
		// a signed first sample; the fields past the input stay 0
		short[] cut = BLEDataDecompressAlgorithm.phoneDecompressData(bytes(0xFF, 0xFE, 0x00, 0x05));
		assertEquals(-2, cut[0]);
		assertEquals(0, cut[1]);
	}

	@Test
	public void parserFindsTagsAndChecksBlocks() {
		BLEProcessTagParser parser = new BLEProcessTagParser();
		byte[] stream = bytes(0x5A, 0x5A, 0x00, 0x11, 0x22, 0x33, 0x78, 0x56, 0x34, 0x12, 0xCC, 0xDD, 0xEE, 0xFF, 0xA5, 0xA5);
		for (int i = 0; i < 14; i++) {
			parser.addTempBytes(stream[i]);
			assertEquals(i == 13 ? 0x12345678 : -1, parser.findTimestamp(stream[i]));
		}
		assertTrue(parser.isCompressedDataTailBeforeTimestamp());
		for (int i = 14; i < 16; i++) {
			parser.addTempBytes(stream[i]);
			assertEquals(i == 15, parser.findCompressedDataHeader(stream[i]));
		}
		assertTrue(parser.isCompressedDataHeaderValuable());
		assertFalse(parser.findCompressedDataTail((byte) 0x5A));
		assertTrue(parser.findCompressedDataTail((byte) 0x5A));

		assertEquals(0, parser.isCompressedDataValuable(bytes(0xA5, 0xA5, 5, 1, 2, 3, 4, 5, 0x5A, 0x5A)));
		assertEquals(-1, parser.isCompressedDataValuable(bytes(0xA5, 0xA5, 4, 1, 2, 3, 4, 5, 0x5A, 0x5A)));
		assertEquals(1, parser.isCompressedDataValuable(bytes(0xA5, 0xA5, 6, 1, 2, 3, 4, 5, 0x5A, 0x5A)));
		assertEquals(-2, parser.isCompressedDataValuable(bytes(0xA5, 0x00, 5, 1, 2, 3, 4, 5, 0x5A, 0x5A)));
		assertEquals(1, parser.isCompressedDataValuable(new byte[9]));
	}
}
