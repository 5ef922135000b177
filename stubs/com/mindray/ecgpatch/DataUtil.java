// Stand-in for the Mindray ECG patch SDK (not served by any registry): the device flag the app reads.
package com.mindray.ecgpatch;

public class DataUtil {

	/** True when the connected device is a Mindray ECG patch; no patch is here. */
	public static boolean isMindary = false;
}
