/*
 * Coordinates a flash-storage download session and turns each downloaded minute of ECG samples
 * into the form the caller chose. A caller registers a callback and data model with
 * setStorageModeCallback, then opens a session with startStorageMode, which resets
 * DownloadCacheHelper and BLEProcessTagParser for the given address range. Incoming byte packets
 * then go to addTask, which queues a DownloadTask on one storage thread. Each task is given
 * StorageProcessListenerImpl, through which minute data, outgoing requests and the end status come
 * back. Connection callbacks gate both queuing and request sending, and a disconnect ends any open
 * session as interrupted.
 */
package com.obvirex.cardioguardsdk.storage

import com.seeker.luckyble.BleLogger
import com.obvirex.cardioguardsdk.algorithm.ECGFilter
import com.obvirex.cardioguardsdk.algorithm.ValueHelper
import com.obvirex.cardioguardsdk.callback.ConnectStateCallback
import com.obvirex.cardioguardsdk.callback.StorageMode
import com.obvirex.cardioguardsdk.callback.StorageModeCallback
import com.obvirex.cardioguardsdk.callback.StorageProcessListener
import com.obvirex.cardioguardsdk.callback.StorageRequestToSend
import com.obvirex.cardioguardsdk.request.BaseRequest
import com.obvirex.cardioguardsdk.util.DataModel
import com.obvirex.cardioguardsdk.util.ExecutorManager
import com.obvirex.cardioguardsdk.util.StorageStatus
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.ReentrantLock

class DownloadManager : ConnectStateCallback {

    /**
     * True from a successful startStorageMode until finishStorageMode; written only while holding
     * isDownloadingLock.
     */
    @Volatile
    private var isDownloading = false

    /** isDownloading 的锁  */
    private val isDownloadingLock = Any()

    private val TAG = "DownloadManager"

    /** 下载Flash的锁  */
    companion object {
        /**
         * Fair lock, so waiting threads acquire it in arrival order; in this class it is held only
         * while the session state is reset.
         */
        val DOWNLOADING_LOCK = ReentrantLock(true)
        /** 连接状态的锁，CardioGuardDelegate 也用它，两边嵌套的同步块因此不会互相等待  */
        val CONNECT_LOCK = Any()
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }

    }

    /**
     * Receives onStart and onEnd for every session, whatever the data model.
     */
    private var mStorageMode: StorageMode? = null
    /**
     * Only the slot matching dataModel is invoked; the other two may still hold callbacks from
     * earlier registrations.
     */
    private var mRawCallback: StorageModeCallback<ShortArray>? = null
    private var mFilterCallback: StorageModeCallback<DoubleArray>? = null
    private var mVoltageCallback: StorageModeCallback<FloatArray>? = null
    private var toSend: StorageRequestToSend? = null

    /** 固定使用'.'作为小数点，保证格式化结果能被重新解析  */
    private val mDecimalFormat = DecimalFormat("######0.00", DecimalFormatSymbols(Locale.ROOT))

    /** Flash数据下载线程池  */
    private val STORAGE: ThreadPoolExecutor = ExecutorManager.getSingleThreadPoolExecutor("storage_download_thread")

    private var dataModel: DataModel = DataModel.RAW_DATA

    /** 一共下载了多少字节数据  */
    private var sumDownloadedBytes = 0

    private var mProcessListener = StorageProcessListenerImpl()

    private val mFilter = ECGFilter(true, true)

    private inner class StorageProcessListenerImpl : StorageProcessListener {
        override fun onOneMinuteData(
            timeStamp: Int,
            address: Int,
            data: ShortArray,
            flashByteSize: Int,
            duration: Long
        ) {
            // Speed is kilobytes per unit of duration, rounded to two decimals through the string
            // form, e.g. 20480 bytes over 10 gives 2.00, so 2.0. A minute read within the same
            // second counts as one second.
            val speed = (flashByteSize / 1024f / maxOf(duration, 1L)).toDecimalFormat().toFloat()
            // The branch is chosen by the data model current when each minute arrives, so the
            // samples go to the one callback slot that matches it.
            when (dataModel) {
                DataModel.RAW_DATA -> {
                    mRawCallback?.onOneMinuteData(timeStamp, address, data, flashByteSize, speed)
                }

                DataModel.FILTER_DATA -> {
                    mFilterCallback?.onOneMinuteData(timeStamp, address, filter(data), flashByteSize, speed)
                }

                DataModel.VOLTAGE_DATA -> {
                    mVoltageCallback?.onOneMinuteData(timeStamp, address, voltage(data), flashByteSize, speed)
                }
            }
        }

        override fun onEnd(status: StorageStatus) {
            finishStorageMode(status)
        }

        // Checked under CONNECT_LOCK, so no request goes out once onDisConnect has cleared the
        // flag; otherwise the request is silently dropped.
        override fun toSend(request: BaseRequest) {
            synchronized(CONNECT_LOCK) {
                if (isConnected) {
                    toSend?.toSend(request)
                }
            }
        }

        /**
         * Runs the raw samples through the ECG filter.
         */
        private fun filter(rowData: ShortArray): DoubleArray {
            // Output has the same length as the input, with index i kept in step with the loop; an
            // empty input gives an empty array.
            val data = DoubleArray(rowData.size)
            var i = 0
            for (b in rowData) {
                data[i] = mFilter.filter(b.toFloat())
                i++
            }
            return data
        }

        /**
         * Filters the raw samples and converts them to voltage.
         */
        private fun voltage(rowData: ShortArray): FloatArray {
            val data = FloatArray(rowData.size)
            var i = 0
            for (b in rowData) {
                // Each sample passes through the same ECG filter as the FILTER_DATA path before
                // data2Voltage converts it.
                data[i] = ValueHelper.data2Voltage(mFilter.filter(b.toFloat()))
                i++
            }
            return data
        }
    }

    /**
     * Written only under CONNECT_LOCK, so checks made while holding that lock see a state that
     * cannot change mid-block.
     */
    @Volatile
    private var isConnected = false

    /**
     * Returns the value of mStorageMode?.onStart, so the result is null when no callback is
     * registered. A busy session is reported before canStart is considered, and both refusals
     * report a size of 0.
     */
    fun startStorageMode(canStart: Boolean, start: ByteArray, end: ByteArray): Unit? {
        return synchronized(isDownloadingLock) {
            BleLogger.v(TAG, "startStorageMode()called:canStart = $canStart,isDownloading = $isDownloading")
            if (isDownloading) {
                mStorageMode?.onStart(StorageStatus.DATA_DOWNLOADING, 0)
            } else if (!canStart) {
                mStorageMode?.onStart(StorageStatus.DATA_NOT_ENOUGH, 0)
            } else {
                try {
                    DOWNLOADING_LOCK.lock()
                    isDownloading = true
                    // Drops tasks still waiting from an earlier session, so old packets are not
                    // processed against the new range.
                    STORAGE.getQueue().clear()
                    val cacheHelper = DownloadCacheHelper.getInstance()
                    cacheHelper.resetCache()
                    cacheHelper.setCurrentScopeStartAddress(ValueHelper.reverseByteToInt(start))
                    cacheHelper.setCurrentScopeEndAddress(ValueHelper.reverseByteToInt(end))
                    // Download progress starts at the range's start address.
                    cacheHelper.setDownloadedAddress(ValueHelper.reverseByteToInt(start))
                    BLEProcessTagParser.getInstance().reset()
                    // The size is read only after the cache reset and the new range are in place.
                    mStorageMode?.onStart(
                        StorageStatus.DATA_CAN_DOWNLOAD,
                        cacheHelper.downloadMaxBytes()
                    )
                } finally {
                    DOWNLOADING_LOCK.unlock()
                }
            }
        }
    }

    /**
     * The flag guard makes onEnd fire once per session, even though both the task's onEnd and
     * onDisConnect call this.
     */
    private fun finishStorageMode(status: StorageStatus) {
        synchronized(isDownloadingLock) {
            if (isDownloading) {
                isDownloading = false
                mStorageMode?.onEnd(status)
            }
        }
    }

    /**
     * 添加一个下载任务
     *
     * @param value 待处理的数据
     */
    fun addTask(value: ByteArray) {
        // Enqueueing under CONNECT_LOCK means no task can be queued between onDisConnect clearing
        // the flag and clearing the queue.
        synchronized(CONNECT_LOCK) {
            if (!isConnected) {
                return
            }
            STORAGE.execute(DownloadTask.newInstance(value).with(mProcessListener))
        }
    }

    /**
     * 设置Flash下载数据回调接口
     *
     * @param callback     下载数据的回调
     */
    fun <T>setStorageModeCallback(
        dataModel: DataModel,
        callback: StorageModeCallback<T>,
        toSend: StorageRequestToSend
    ) {
        // The same callback serves as mStorageMode for start and end, and checkDataModel files it
        // into the slot for minute data.
        this.dataModel = dataModel
        this.mStorageMode = callback
        this.toSend = toSend
        checkDataModel(dataModel, callback)
    }

    /**
     * The casts are unchecked because of type erasure, so the chosen slot follows dataModel alone.
     */
    private fun <T> checkDataModel(dataModel: DataModel, callback: StorageModeCallback<T>) {
        try {
            when (dataModel) {
                DataModel.RAW_DATA -> {
                    mRawCallback = callback as StorageModeCallback<ShortArray>
                }

                DataModel.FILTER_DATA -> {
                    mFilterCallback = callback as StorageModeCallback<DoubleArray>
                }

                DataModel.VOLTAGE_DATA -> {
                    mVoltageCallback = callback as StorageModeCallback<FloatArray>
                }
            }
        } catch (e: Exception) {
            BleLogger.e(TAG, "", e)
        }
    }


    override fun onConnected() {
        synchronized(CONNECT_LOCK) {
            BleLogger.v(TAG, "onConnected() called...")
            isConnected = true
        }
    }

    /**
     * The flag is cleared first to stop new tasks and requests, then pending tasks are dropped,
     * then an open session ends with DATA_DOWNLOAD_INTERRUPT. This nests isDownloadingLock inside
     * CONNECT_LOCK.
     */
    override fun onDisConnect() {
        synchronized(CONNECT_LOCK) {
            BleLogger.v(TAG, "onDisConnect() called...")
            isConnected = false
            STORAGE.getQueue().clear()
            finishStorageMode(StorageStatus.DATA_DOWNLOAD_INTERRUPT)
        }
    }

    /**
     * Gives at least one integer digit and exactly two decimals with the default half-even
     * rounding, e.g. 0.5f gives "0.50" and 1.234f gives "1.23".
     */
    private fun Float.toDecimalFormat(): String {
        return mDecimalFormat.format(this)
    }
}
