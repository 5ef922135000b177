/*
 * Turns notification packets of raw ECG bytes into sample arrays and hands them to the real-time
 * callback, optionally feeding each sample to RealTimeComputor. Packets are handled on a
 * single-thread executor, so the stateful filter sees samples in arrival order. Incoming data also
 * drives a periodic expiry notice. createAlg and deleteAlg bracket the computor's use, and
 * deleteAlg also resets the filter and drops queued packets.
 */
package com.obvirex.cardioguardsdk.listeners

import com.seeker.luckyble.connect.callbacks.CharacterChangedListener
import com.obvirex.cardioguardsdk.algorithm.ECGFilter
import com.obvirex.cardioguardsdk.algorithm.ValueHelper
import com.obvirex.cardioguardsdk.callback.RealTimeModeCallback
import com.obvirex.cardioguardsdk.util.ExecutorManager
import com.obvirex.computor.RealTimeComputor
import java.util.concurrent.ThreadPoolExecutor

class Char3Delegate : CharacterChangedListener {
    private var mFilter = ECGFilter(true, true)

    private var mCallback: RealTimeModeCallback? = null
    private var mExpired: NotifyRealModeExpired? = null
    /**
     * -1 means no packet yet, or none since deleteAlg; the next packet starts the 14-second window.
     */
    private var lastExpiredTime = -1L

    interface NotifyRealModeExpired {
        fun onRealModeExpired()
    }

    private var mComputor = RealTimeComputor.INSTANCE
    private val DATAEXECUTOR: ThreadPoolExecutor =
        ExecutorManager.getSingleThreadPoolExecutor("RealTime_thread")

    override fun onCharacterChanged(value: ByteArray) {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: a first packet at time 0 starts the window, a packet at 13999 ms does nothing,
        // and one at 14000 ms notifies and restarts the window; with no packets, no notice is
        // sent.
        if (lastExpiredTime == -1L) {
            lastExpiredTime = currentTimeMillis
        }
        // notify expiry every 14 seconds of incoming data
        if (currentTimeMillis - lastExpiredTime >= 14000) {
            lastExpiredTime = currentTimeMillis
            mExpired?.onRealModeExpired()
        }
        // Each task captures the callback that is current at submit time, so a later
        // setRealTimeModeCallback affects only later packets.
        if (callAvgHR) DATAEXECUTOR.submit(FilterTask2(mCallback, value)) else DATAEXECUTOR.submit(
            FilterTask(mCallback, value)
        )
    }

    /**
     * Selects FilterTask2, which also feeds the computor, over FilterTask, which only filters and
     * reports; the default is to analyse.
     */
    private var callAvgHR = true

    fun setRealTimeModeCallback(callback: RealTimeModeCallback?, callAvgHR: Boolean) {
        mCallback = callback
        this.callAvgHR = callAvgHR
        // The same object also receives analysis results, since RealTimeModeCallback extends
        // RealTimeAnalyseCallback.
        mComputor.setRealTimeAnalyseCallback(callback)
    }

    fun setNotiRealModeExpired(expired: NotifyRealModeExpired) {
        mExpired = expired
    }

    private open inner class FilterTask(
        val mCallback: RealTimeModeCallback?,
        val value: ByteArray
    ) : Runnable {
        override fun run() {
            val total = value.size
            // Each sample takes two bytes, so a 10-byte packet yields 5 samples, and the three
            // arrays are sized to match.
            val dataNum = total / 2
            val originValue = IntArray(dataNum)
            val filterValues = DoubleArray(dataNum)
            val voltageValues = FloatArray(dataNum)
            var index = 0
            for (i in value.indices step 2) {
                val data = ValueHelper.assemble(value[i], value[i + 1])
                val filterValue = mFilter.filter(data)
                val voltage = ValueHelper.data2Voltage(filterValue)
                originValue[index] = data
                filterValues[index] = filterValue
                voltageValues[index] = voltage
                // Called once per sample in packet order; it does nothing here and is overridden
                // by FilterTask2.
                analyse(data, filterValue)
                index++
            }
            mCallback?.onECGData(originValue, filterValues, voltageValues)
        }

        open fun analyse(shortValue: Int, filterValue: Double) {}
    }

    private inner class FilterTask2(
        mCallback: RealTimeModeCallback?,
        value: ByteArray
    ) :
        FilterTask(mCallback, value) {
        /**
         * Hands each raw and filtered sample to the computor, which reports through the callback
         * set in setRealTimeModeCallback.
         */
        override fun analyse(shortValue: Int, filterValue: Double) {
            mComputor.analyse(shortValue, filterValue)
        }
    }

    fun createAlg() {
        mComputor.create()
    }

    fun deleteAlg() {
        // Queued packets are dropped before the filter is reset, so they cannot feed old samples
        // into the new filter state. The keep-alive window restarts too, so a packet still in
        // flight after close cannot write the open request again.
        DATAEXECUTOR.queue.clear()
        lastExpiredTime = -1L
        mFilter.reset()
        mComputor.delete()
    }
}
