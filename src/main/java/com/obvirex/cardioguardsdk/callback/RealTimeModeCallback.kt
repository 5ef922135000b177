/*
 * Delivers each real-time ECG packet as raw, filtered and voltage arrays, and ignores average
 * heart rate reports unless overridden.
 */
package com.obvirex.cardioguardsdk.callback

interface RealTimeModeCallback : RealTimeAnalyseCallback {

    fun onECGData(originValue: IntArray, filterValues: DoubleArray, voltageValues: FloatArray)

    override fun onAvgHR(avgHR: Int) {}
}
