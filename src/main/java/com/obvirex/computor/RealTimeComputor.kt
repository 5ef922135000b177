/*
 * Feeds real-time ECG samples to an Alg and turns its results into average heart rate callbacks. A
 * shared INSTANCE is created lazily, and create and delete pass through to the algorithm's
 * lifecycle. For each result, unless the filtered value is NaN, noise reports an invalid rate and
 * beat results update a rolling average over twelve slots.
 */
package com.obvirex.computor

import com.obvirex.cardioguardsdk.callback.RealTimeAnalyseCallback
import com.obvirex.computor.alg.Alg
import com.obvirex.computor.alg.AlgImpl
import com.obvirex.natives.model.ECGInfo
import com.obvirex.natives.model.Record

/**
 * 实时模式计算算法
 */
internal class RealTimeComputor {
    private var alg: Alg = AlgImpl()

    companion object {
        val INSTANCE: RealTimeComputor by lazy {
            RealTimeComputor()
        }
    }

    fun create() {
        alg.onCreate();
    }

    fun delete() {
        alg.onDelete()
    }

    /**
     * filterData is truncated to Int for the algorithm; a NaN value becomes 0, and the result is
     * then ignored.
     */
    fun analyse(rawData: Int, filterData: Double) {
        alg.analyse(rawData,filterData.toInt())
        { result: Int, record: Record?, info: ECGInfo? ->
            if (!filterData.isNaN()) {
                when (result) {
                    -1, -2 -> onNoise()
                    1, 2 -> {
                        onBPM(result, record)
                    }
                    3, 4 -> {
                        onInsertBPM()
                    }
                }
            }
        }
    }

    private fun onInsertBPM() {
    }

    //BPM
    private var bpmCache: IntArray = IntArray(12)
    private val AVGHR_UNVALID = -1
    private fun onBPM(result: Int, record: Record?) {
        record?.let {
            /**
             * Result 2 reaches here but adds no rate; only result 1 updates the cache.
             */
            if (result != 2) {
                caculateAvgHR(record.prerrRecord)
            }
        }
    }

    private fun caculateAvgHR(prerrRecord: Int) {
        // Without a callback nothing is cached, so rates that arrive before one is set are lost.
        mAnalyseCallback?.let {
            if (prerrRecord > 0) {
                // 缓存左移一位, 最新心率放在末尾
                System.arraycopy(bpmCache, 1, bpmCache, 0, bpmCache.size - 1)
                // prerrRecord is treated as an interval in samples at 250 per second: 200 samples
                // is 0.8 s, which gives 60 / 0.8 = 75 bpm.
                bpmCache[bpmCache.size - 1] = (60 / (prerrRecord / 250f)).toInt()

                var count = 0
                var sumHr = 0
                // Unfilled slots stay 0 and are skipped, so the integer average covers only the
                // rates recorded so far, up to the last twelve.
                for (value in bpmCache) {
                    if (value > 0) {
                        count++
                        sumHr += value
                    }
                }
                if (count > 0) {
                    it.onAvgHR((sumHr / count))
                } else {
                    it.onAvgHR(AVGHR_UNVALID)
                }
            }
        }
    }

    /**
     * Noise reports -1 but keeps the cache, so earlier rates still count in the next average.
     */
    private fun onNoise() {
        mAnalyseCallback?.onAvgHR(AVGHR_UNVALID)
    }

    private var mAnalyseCallback: RealTimeAnalyseCallback? = null
    fun setRealTimeAnalyseCallback(callback: RealTimeAnalyseCallback?) {
        mAnalyseCallback = callback
    }
}
