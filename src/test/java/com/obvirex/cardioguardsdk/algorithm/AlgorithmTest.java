package com.obvirex.cardioguardsdk.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ECGFilter and ValueHelper on made-up input. */
public class AlgorithmTest {

	/** Index and value of the largest output for an impulse of 1000 at n = 200 (300 samples). */
	private static double[] impulsePeak(ECGFilter filter) {
		double[] peak = { -1, Double.NEGATIVE_INFINITY };
		for (int n = 0; n < 300; n++) {
			double y = filter.filter(n == 200 ? 1000 : 0);
			if (n < 150) {
				assertTrue(Double.isNaN(y));
			} else if (y > peak[1]) {
				peak[0] = n;
				peak[1] = y;
			}
		}
		return peak;
	}

	@Test
	public void ecgFilterDelaysRemovesOffsetAndSmooths() {
		ECGFilter filter = new ECGFilter(true, true);
		for (int n = 0; n < 200; n++) {
			double y = filter.filter(1000);
			assertTrue(n < 150 ? Double.isNaN(y) : Math.abs(y) < 0.01);
		}
		filter.reset();
		double[] peak = impulsePeak(filter);
		assertEquals(287, (int) peak[0]);
		assertEquals(311.132, peak[1], 0.001);
		peak = impulsePeak(new ECGFilter(false, true));
		assertEquals(262, (int) peak[0]);
		assertEquals(902.398, peak[1], 0.001);
	}

	@Test
	public void valueHelperConvertsAndJoins() {
		assertEquals(403.333f, ValueHelper.data2Voltage(32767), 0.001f);
		assertTrue(Float.isNaN(ValueHelper.data2Voltage(Double.NaN)));
		byte[] le = ValueHelper.reverseIntToByte(0x12345678, 4);
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, le);
		assertEquals(0x12345678, ValueHelper.reverseByteToInt(le));
		assertEquals(Integer.MIN_VALUE, ValueHelper.reverseByteToInt(null));
		assertEquals(258, ValueHelper.assemble((byte) 1, (byte) 2));
		assertEquals(65535, ValueHelper.assemble((byte) 0xFF, (byte) 0xFF));
		byte[] packet = { 1, 2, 3, 4, 5, 6 };
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ValueHelper.captureAddress(packet));
		assertArrayEquals(new byte[] { 5, 6 }, ValueHelper.captureBody(packet));
		assertNull(ValueHelper.captureAddress(new byte[3]));
		assertEquals(0, ValueHelper.getDownloadEndPoiter(33550330, new byte[10]));
	}
}
