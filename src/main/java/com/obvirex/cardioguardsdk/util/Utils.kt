/*
 * Reads a device serial number from manufacturer data ID 0x0D in the scan record. It returns the
 * first ten bytes as a string, an empty string if there are fewer than ten, or null when the
 * record or entry is absent.
 */
package com.obvirex.cardioguardsdk.util

import com.seeker.luckyble.scan.BleDevice

internal object Utils {

    fun getDeviceSn(device: BleDevice): String? {
        var snStr: String? = null
        val scanRecord = device.scanRecorder
        scanRecord?.manufacturerSpecificData?.let {
            (it[0x0D])?.let { bytesSn ->
                snStr = if (bytesSn.size >= 10) {
                    String(bytesSn.copyOfRange(0, 10))
                } else {
                    ""
                }
            }
        }
        return snStr
    }
}
