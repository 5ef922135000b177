/*
 * Measures real-time mode throughput: each print call adds one packet's byte length, and every 500
 * packets it logs the rate and resets its counters.
 */
package com.obvirex.cardioguardsdk.util

import com.seeker.luckyble.BleLogger
import java.text.DecimalFormat

internal class RealTimeModeSpeed {
    private val TAG = "RealTimeModeSpeed"
    private var start3: Long = 0
    private var char3Count = 0
    private val mDecimalFormat: DecimalFormat = DecimalFormat("######0.00")
    private var totalLen3 = 0

    fun print(byteLen:Int) {
        if (char3Count == 0) {
            start3 = System.currentTimeMillis()
        }
        ++char3Count
        totalLen3 += byteLen
        // The logged rate is bytes per millisecond; for example, 500 packets of 20 bytes over 2000
        // ms log 5.00, and 250.00 packets per second.
        if (char3Count >= 500) {
            val consume3 = System.currentTimeMillis() - start3
            BleLogger.v(
                TAG,
                "实时模式下 速率:${mDecimalFormat.format(totalLen3 * 1f / consume3)} kb/s,pkgs = ${
                    mDecimalFormat.format(char3Count / (consume3 / 1000f))
                }"
            )
            // Zeroing the count makes the next call restart the timer.
            char3Count = 0
            totalLen3 = 0
        }
    }
}
