package com.obvirex.cardioguardsdk

import android.content.Context
import com.seeker.luckyble.scan.BleScanCallback
import com.seeker.luckyble.scan.ScanFilter
import com.obvirex.cardioguardsdk.callback.ConnectStateCallback
import com.obvirex.cardioguardsdk.callback.RealTimeModeCallback
import com.obvirex.cardioguardsdk.callback.StorageModeCallback
import com.obvirex.cardioguardsdk.util.DataModel

/**
 * Operations that CardioGuardManager forwards to its delegate. The manager fills in defaults
 * first: a single "CardioLink" scan filter, and connect delays of 500 and 1000. It wraps a
 * non-null real-time callback in a looper proxy and may check the storage callback type, so
 * implementations receive resolved arguments. directConnect skips the scan that scanConnect runs
 * first.
 */
interface CardioGuard {

    /**
     * 初始化SDK
     *
     * @param context 上下文对象
     * @param appKey 你的appKey
     * @param appToken 你的token
     *
     * @return 此SDK是否在有效期内
     */
    fun initSDK(context: Context, appKey: String, appToken: String): Int

    /**
     * 扫描
     *
     * @param scanCallback 扫描结果回调
     * @param filter 扫描过滤器
     */
    fun startScan(scanCallback: BleScanCallback, filter: Array<out ScanFilter>): Unit?

    /**
     * 停止扫描
     */
    fun stopScan(): Unit?

    /**
     * 通过蓝牙mac地址直连
     *
     * @param deviceMac 蓝牙mac地址
     */
    fun directConnect(deviceMac: String, callback: ConnectStateCallback,
                      afterConnectToDisCoverServiceDelay: Long, afterServiceFoundedTodoDelay: Long,
                      ): Unit

    /**
     * 通过蓝牙mac地址连接，会先扫描mac，找到后直连
     *
     * @param deviceMac 蓝牙mac地址
     */
    fun scanConnect(deviceMac: String, callback: ConnectStateCallback,
                    afterConnectToDisCoverServiceDelay: Long, afterServiceFoundedTodoDelay: Long,
                    ): Unit

    /**
     * 断开连接
     *
     * @param deviceMac 蓝牙mac地址
     */
    fun disConnect(deviceMac: String): Unit?

    /**
     * 打开（或更新）实时模式
     *
     * @param callback 实时数据回调
     * @param callAvgHR 是否需要调用平均心率
     */
    fun openRealTimeMode(callback: RealTimeModeCallback?, callAvgHR: Boolean)

    /**
     * 关闭实时模式
     */
    fun closeRealTimeMode(): Unit


    /**
     * 发起存储模式数据传输
     *
     * @param dataModel 数据模式
     * @param callback 回调
     */
    fun <T>startStorageTransfer(dataModel: DataModel, callback: StorageModeCallback<T>)

}
