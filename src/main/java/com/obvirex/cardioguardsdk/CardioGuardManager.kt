package com.obvirex.cardioguardsdk

import android.content.Context
import android.os.Looper
import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.proxy.ProxyInvocationHandler
import com.seeker.luckyble.scan.BleScanCallback
import com.seeker.luckyble.scan.ScanFilter
import com.obvirex.cardioguardsdk.callback.ConnectStateCallback
import com.obvirex.cardioguardsdk.callback.RealTimeModeCallback
import com.obvirex.cardioguardsdk.callback.StorageModeCallback
import com.obvirex.cardioguardsdk.util.AppAuthChecker
import com.obvirex.cardioguardsdk.util.DataModel
import java.lang.reflect.Proxy
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.full.allSupertypes

class CardioGuardManager {

    private val mDelegate: CardioGuard = CardioGuardDelegate()

    companion object {
        // Synchronized lazy init gives one shared instance even when first accessed from several
        // threads.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CardioGuardManager()
        }
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文对象
     * @param appKey 你的appKey
     * @param appToken 你的token
     *
     * @return 此SDK是否在有效期内
     */
    fun initSDK(context: Context, appKey: String, appToken: String): Int {
        return mDelegate.initSDK(context, appKey, appToken)
    }

    /**
     * 扫描
     *
     * @param scanCallback 扫描结果回调
     * @param filter 扫描过滤器
     */
    @JvmOverloads
    fun startScan(scanCallback: BleScanCallback, vararg filter: ScanFilter = arrayOf(ScanFilter("CardioLink"))): Unit? {
        return mDelegate.startScan(scanCallback, filter)
    }

    /**
     * 停止扫描
     */
    fun stopScan(): Unit? {
        return mDelegate.stopScan()
    }

    /**
     * 通过蓝牙mac地址连接
     *
     * @param deviceMac 蓝牙mac地址
     * @param callback 回调
     * @param scanConnect 是否需要先扫描
     * @param afterConnectToDisCoverServiceDelay 连接成功后延迟多久进行服务发现
     * @param afterServiceFoundedTodoDelay 发现服务成功后延迟多久回调连接成功
     */
    @JvmOverloads
    fun connect(deviceMac: String, callback: ConnectStateCallback, scanConnect: Boolean = true,
                afterConnectToDisCoverServiceDelay: Long = 500, afterServiceFoundedTodoDelay: Long = 1000,
    ) {
        // Scanning for the mac first is the default. False connects straight away with the same
        // delays.
        if (scanConnect)
            mDelegate.scanConnect(deviceMac, callback, afterConnectToDisCoverServiceDelay, afterServiceFoundedTodoDelay)
        else
            mDelegate.directConnect(deviceMac, callback, afterConnectToDisCoverServiceDelay, afterServiceFoundedTodoDelay)
    }

    /**
     * 断开连接
     *
     * @param deviceMac 蓝牙mac地址
     */
    fun disConnect(deviceMac: String): Unit? {
        return mDelegate.disConnect(deviceMac)
    }

    /**
     * 打开（或更新）实时模式
     *
     * @param callback 实时数据回调
     * @param callAvgHR 是否需要调用平均心率
     * @param postUI 是否在ui线程回调，默认true
     */
    @JvmOverloads
    fun openRealTimeMode(callback: RealTimeModeCallback?, callAvgHR: Boolean = false, postUI: Boolean = true) {
        // A null callback stays null. The proxy implements RealTimeModeCallback itself, so the
        // cast holds however the callback's class comes by that interface. With postUI false,
        // calls go to the calling thread's looper, which is null on a thread without one.
        val proxyCallback = if (callback != null) Proxy.newProxyInstance(callback.javaClass.classLoader, arrayOf(RealTimeModeCallback::class.java),
                ProxyInvocationHandler(callback, if (postUI) Looper.getMainLooper()
                                                 else Looper.myLooper())) as RealTimeModeCallback else null
        return mDelegate.openRealTimeMode(proxyCallback, callAvgHR)
    }

    /**
     * 关闭实时模式
     */
    fun closeRealTimeMode() {
        return mDelegate.closeRealTimeMode()
    }

    /**
     * 发起存储模式数据传输
     *
     * @param dataModel 数据模式
     * @param callback 回调
     * @param needCheckModel 是否需要检查与数据模式是否匹配正确的callback
     */
    @JvmOverloads
    fun <T>startStorageTransfer(dataModel: DataModel, callback: StorageModeCallback<T>, needCheckModel: Boolean = false) {
        // This is off by default, so a mismatched model and callback reach the delegate unchecked.
        if (needCheckModel) {
            // Reads T from the StorageModeCallback supertype of the callback's class, also when a
            // base class of the callback declares it.
            val metaTypeArgClass = callback::class.allSupertypes.first { it.classifier == StorageModeCallback::class }.arguments[0].type?.classifier
            // A star projection has no type, so the check is skipped.
            if (metaTypeArgClass != null) {
                when (dataModel) {
                    // Each model requires a matching element type: RAW_DATA needs ShortArray,
                    // FILTER_DATA needs DoubleArray and VOLTAGE_DATA needs FloatArray. Other
                    // models pass unchecked.
                    DataModel.RAW_DATA -> {
                        if (metaTypeArgClass != ShortArray::class) {
                            throw ClassCastException("dataModel[$dataModel]匹配StorageModeCallback<ShortArray>")
                        }
                    }
                    DataModel.FILTER_DATA -> {
                        if (metaTypeArgClass != DoubleArray::class) {
                            throw ClassCastException("dataModel[$dataModel]匹配StorageModeCallback<DoubleArray>")
                        }
                    }
                    DataModel.VOLTAGE_DATA -> {
                        if (metaTypeArgClass != FloatArray::class) {
                            throw ClassCastException("dataModel[$dataModel]匹配StorageModeCallback<FloatArray>")
                        }
                    }
                    else -> {}
                }
            }

        }
        // Reached only if the type check passed or was skipped. A ClassCastException stops the
        // transfer before it starts.
        return mDelegate.startStorageTransfer(dataModel, callback)
    }

    /**
     * 设置debug，debug模式下会输出日志信息
     */
    fun setDebug(debug: Boolean) {
        BleLogger.setDebug(debug)
    }

    /**
     * 验证[appKey]与[token]是否匹配
     */
    fun checkSDKToken(appKey: String, token: String): Int {
        return AppAuthChecker.checkSDKToken(appKey, token)
    }

    /**
     * 获取token的url，请提供你的appKey
     */
    fun buildGetSDKTokenUrl(appKey: String): String {
        return AppAuthChecker.buildGetSDKTokenUrl(appKey)
    }

    /**
     * 根据错误码返回错误信息
     */
    fun getExpiredMsg(code: Int): String {
        return AppAuthChecker.getExpiredMsg(code)
    }

}
