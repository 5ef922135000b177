/*
 * Manages one BLE device connection on top of BluetoothManager, from the SDK key check through
 * scanning, connecting, service discovery and characteristic setup to real-time and storage data
 * transfer. A successful initSDK creates bleManager and mHandler; before that, calls on bleManager
 * do nothing and return null. Each connect runs ConnectDelegate: after a delay it discovers
 * services, checks for the 04261100 service, builds the three characteristic delegates, registers
 * their listeners, and after a second delay enables notify on char 02. When Char2Delegate reports
 * a passed password check, PasswordCheck sets isConnected, enables chars 03 and 04, and tells the
 * caller and DownloadManager. isConnected and disconnect cleanup share
 * DownloadManager.CONNECT_LOCK.
 */
package com.obvirex.cardioguardsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.BluetoothManager
import com.seeker.luckyble.connect.BleErrorCode
import com.seeker.luckyble.connect.BleGattProfile
import com.seeker.luckyble.connect.callbacks.CharacterNotifyListener
import com.seeker.luckyble.connect.callbacks.ConnectCallback
import com.seeker.luckyble.scan.BleDevice
import com.seeker.luckyble.scan.BleScanCallback
import com.seeker.luckyble.scan.ScanFilter
import com.seeker.luckyble.scan.ScanOptions
import com.obvirex.cardioguardsdk.callback.ConnectStateCallback
import com.obvirex.cardioguardsdk.callback.PasswordCallback
import com.obvirex.cardioguardsdk.callback.RealTimeModeCallback
import com.obvirex.cardioguardsdk.callback.StorageModeCallback
import com.obvirex.cardioguardsdk.callback.StorageRequestToSend
import com.obvirex.cardioguardsdk.listeners.Char2Delegate
import com.obvirex.cardioguardsdk.listeners.Char3Delegate
import com.obvirex.cardioguardsdk.listeners.Char4Delegate
import com.obvirex.cardioguardsdk.request.BaseRequest
import com.obvirex.cardioguardsdk.request.RealTimeModeRequest
import com.obvirex.cardioguardsdk.request.WriterPointerRequest
import com.obvirex.cardioguardsdk.storage.DownloadManager
import com.obvirex.cardioguardsdk.util.AppAuthChecker
import com.obvirex.cardioguardsdk.util.DataModel
import java.util.UUID

/**
 * Tracks at most one device at a time, using connectedDeviceMac as the busy marker.
 */
class CardioGuardDelegate : CardioGuard {
    val TAG: String = "CardioGuardDelegate"

    //蓝牙管理器实例
    var bleManager: BluetoothManager? = null

    //char2，用于验证密码、传输文件以及写指针等请求
    var char2Delegate: Char2Delegate? = null

    //读取到原始数据实时回调
    private var char3Delegate: Char3Delegate? = null

    //notify 数据
    private var char4Delegate: Char4Delegate? = null

    //回调本次连接状态
    private lateinit var connectCallback: ConnectStateCallback
    /**
     * Becomes true only in PasswordCheck.onChecked and false only in onDisConnect, both under
     * CONNECT_LOCK, so storage requests are forwarded only after the password check and before
     * disconnect.
     */
    @Volatile
    private var isConnected = false
    /**
     * An empty string means no device; it is set when the link comes up, before services are
     * known, and cleared in onDisConnect.
     */
    var connectedDeviceMac = ""

    /**
     * Created only when initSDK succeeds; a connect callback or storage send before that throws,
     * because the property is still uninitialised.
     */
    private lateinit var mHandler: Handler

    /**
     * 初始化CardioGuardSDK
     *
     * @param context
     * @param appKey
     * @param appToken
     * @return
     */
    override fun initSDK(context: Context, appKey: String, appToken: String): Int {
        // Zero means the key and token were accepted; any other code is returned unchanged, and
        // bleManager stays null, so later scan, connect and write calls do nothing.
        val code = AppAuthChecker.checkSDKToken(appKey, appToken)
        BleLogger.v(TAG, "cardioGuard sdk init result:[" + AppAuthChecker.getExpiredMsg(code) + "]")
        if (code == 0) {
            bleManager = BluetoothManager.getInstance().firstGlobalInit(context)
            // Needs a Looper on the calling thread (the !! throws otherwise); delayed discovery,
            // notify enabling and storage requests all run on this looper.
            mHandler = Handler(Looper.myLooper()!!)
        }
        return code
    }

    /**
     * 扫描
     *
     * @param scanCallback
     */
    override fun startScan(scanCallback: BleScanCallback, filter: Array<out ScanFilter>): Unit? {
        // Returns null when the SDK was never initialised.
        return bleManager?.scan(ScanOptions(filter = filter), scanCallback)
    }

    /**
     * 停止扫描
     */
    override fun stopScan(): Unit? {
        return bleManager?.stopScan()
    }

    /**
     * 连接
     *
     * @param deviceMac
     * @param callback
     */
    override fun scanConnect(
        deviceMac: String, callback: ConnectStateCallback,
        afterConnectToDisCoverServiceDelay: Long, afterServiceFoundedTodoDelay: Long
    ) {
        // Refuses a second connection while a MAC is recorded; the caller must wait for
        // onDisConnect, which clears it.
        if (connectedDeviceMac.isNotEmpty()) {
            BleLogger.w(
                TAG,
                "connect device with mac[$connectedDeviceMac],please invoke disConnect() first"
            )
            return
        }
        // Scans with a filter for only this MAC; the first match stops the scan and hands over to
        // directConnect with the same delays.
        bleManager?.let {
            it.scan(
                ScanOptions(filter = arrayOf(ScanFilter(macAddress = deviceMac))),
                object : BleScanCallback {
                    override fun onScanStart(isStart: Boolean) {
                        BleLogger.v(TAG,"扫描[$deviceMac]开始...")
                    }
                    override fun onScanStop() {
                        BleLogger.v(TAG,"扫描[$deviceMac]结束...")
                    }
                    override fun onDeviceScaned(device: BleDevice) {
                        BleLogger.v(TAG,"扫描到[$deviceMac]，开始连接...")
                        it.stopScan()
                        directConnect(deviceMac, callback,afterConnectToDisCoverServiceDelay,afterServiceFoundedTodoDelay)
                    }
                }
            )
        }
    }

    /**
     * 直连
     *
     * @param deviceMac
     * @param callback
     */
    override fun directConnect(
        deviceMac: String, callback: ConnectStateCallback,
        afterConnectToDisCoverServiceDelay: Long, afterServiceFoundedTodoDelay: Long
    ) {
        if (connectedDeviceMac.isNotEmpty()) {
            BleLogger.w(
                TAG,
                "connect device with mac[$connectedDeviceMac],please invoke disConnect() first"
            )
            return
        }
        // Replaced on every connect; onDisConnect and PasswordCheck report to whichever callback
        // was stored last.
        connectCallback = callback
        bleManager?.connect(deviceMac, false,
            connectCallback = ConnectDelegate(deviceMac,afterConnectToDisCoverServiceDelay,afterServiceFoundedTodoDelay)
        )
    }

    /**
     * 断开
     *
     * @param deviceMac
     * @return
     */
    override fun disConnect(deviceMac: String): Unit? {
        // Only asks the manager to disconnect; the stored MAC and flags stay until
        // ConnectDelegate.onDisConnect runs.
        return bleManager?.disConnect(deviceMac)
    }

    /**
     * 开启实时采集模式
     */
    override fun openRealTimeMode(callback: RealTimeModeCallback, callAvgHR: Boolean) {
        // The callback and algorithm are set up before the start command is sent, so the first
        // samples on char 03 already have somewhere to go.
        char3Delegate?.setRealTimeModeCallback(callback, callAvgHR)
        char3Delegate?.createAlg()
        // RealTimeModeRequest(1) written to char 02 starts real-time mode; closeRealTimeMode
        // writes 0 to stop it.
        bleManager?.write(
            connectedDeviceMac, "04261100-a37d-e411-bedb-d4f51378eeee",
            "04261102-a37d-e411-bedb-d4f51378eeee", RealTimeModeRequest(1)
        )
    }

    /**
     * 关闭实时采集模式
     */
    override fun closeRealTimeMode() {
        // Releases the algorithm before sending the stop command; samples that arrive later are
        // still handled by char3Delegate, but without an algorithm.
        char3Delegate?.deleteAlg()
        bleManager?.write(
            connectedDeviceMac, "04261100-a37d-e411-bedb-d4f51378eeee",
            "04261102-a37d-e411-bedb-d4f51378eeee", RealTimeModeRequest(0)
        )
    }

    /**
     * 开启存储模式传输
     *
     * @param dataModel
     */
    override fun <T> startStorageTransfer(dataModel: DataModel, callback: StorageModeCallback<T>) {
        // DownloadManager gets a sender that forwards requests to char 02 only while isConnected
        // is true; the WriterPointerRequest queued next starts the transfer.
        DownloadManager.INSTANCE.setStorageModeCallback(
            dataModel, callback, StorageRequestToSendImpl()
        )
        char2Delegate?.addRequest(WriterPointerRequest())
    }

    /**
     * Clears the previous Char2Delegate before replacing it, then creates a fresh delegate for
     * each char; char 2 gets PasswordCheck, so the password result is what completes a connection.
     */
    private fun onServicesFounded() {
        char2Delegate?.clear()
        char2Delegate = Char2Delegate(bleManager, connectedDeviceMac, PasswordCheck())
        char3Delegate = Char3Delegate()
        char3Delegate?.setNotiRealModeExpired(RealModeExpired())
        char4Delegate = Char4Delegate()
    }

    /**
     * Must run after onServicesFounded, because the !! operators throw while any delegate is still
     * null.
     */
    private fun registerListener() {
        bleManager?.registerCharacterChangedListener(
            connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261102-a37d-e411-bedb-d4f51378eeee", char2Delegate!!, false
        )
        bleManager?.registerCharacterChangedListener(
            connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261103-a37d-e411-bedb-d4f51378eeee", char3Delegate!!
        )
        bleManager?.registerCharacterChangedListener(
            connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261104-a37d-e411-bedb-d4f51378eeee", char4Delegate!!
        )
    }

    /**
     * Char 02 notify results go to char2Delegate; results for chars 03 and 04 are only logged.
     */
    private fun registerCharacterNotifyListener() {
        bleManager?.registerCharacterNotifyListener(connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261102-a37d-e411-bedb-d4f51378eeee", char2Delegate!!)
        bleManager?.registerCharacterNotifyListener(connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261103-a37d-e411-bedb-d4f51378eeee",
            object : CharacterNotifyListener {
                override fun onCharacterNotify(errorCode: BleErrorCode) {
                    BleLogger.v(TAG, "CHAR3.onCharacterNotify()called:" + errorCode.errorMsg)
                }
            })
        bleManager?.registerCharacterNotifyListener(connectedDeviceMac,
            "04261100-a37d-e411-bedb-d4f51378eeee", "04261104-a37d-e411-bedb-d4f51378eeee",
            object : CharacterNotifyListener {
                override fun onCharacterNotify(errorCode: BleErrorCode) {
                    BleLogger.v(TAG, "CHAR4.onCharacterNotify()called:" + errorCode.errorMsg)
                }
            })
    }

    /**
     * Enables only chars 03 and 04; char 02 is enabled earlier, after service discovery, so data
     * notifications start only once the password check has passed.
     */
    private fun enableNotify() {
        bleManager?.apply {
            enableNotify(
                connectedDeviceMac, "04261100-a37d-e411-bedb-d4f51378eeee",
                "04261103-a37d-e411-bedb-d4f51378eeee"
            )
            enableNotify(
                connectedDeviceMac, "04261100-a37d-e411-bedb-d4f51378eeee",
                "04261104-a37d-e411-bedb-d4f51378eeee"
            )
        }
    }

    /**
     * 连接直连/扫描连接共用Delegate
     */
    inner class ConnectDelegate(
        val deviceMac: String,
        val afterConnectToDisCoverServiceDelay: Long,
        val afterServiceFoundedTodoDelay: Long
    ) : ConnectCallback {
        override fun onConnected() {
            BleLogger.v(
                TAG,
                "[$deviceMac] onConnected() called,delay $afterConnectToDisCoverServiceDelay ms to discoverServices."
            )
            // Recording the MAC here, before discovery, already makes further connect calls
            // refuse.
            connectedDeviceMac = deviceMac
            //连接后延迟查找服务
            mHandler.postDelayed({
                // Reads connectedDeviceMac when the delayed task runs, not the deviceMac captured
                // earlier.
                bleManager?.discoverServices(connectedDeviceMac)
            }, afterConnectToDisCoverServiceDelay)
        }

        override fun onServicesFounded(
            success: Boolean,
            bleGattProfile: BleGattProfile?,
            isUpgradeMode: Boolean
        ) {
            BleLogger.v(
                TAG, "onServicesFounded() called:success[$success],isUpgradeMode[$isUpgradeMode]," +
                        "delay $afterServiceFoundedTodoDelay ms to enableNotify char2"
            )
            // A failed discovery disconnects; success with a null profile does nothing more, so
            // the link stays up without delegates.
            if (success) {
                bleGattProfile?.let {
                    BleLogger.v(TAG, it.toString())
                    var service = UUID.fromString("04261100-a37d-e411-bedb-d4f51378eeee")
                    // Without the 04261100 service the device is dropped, and onDisConnect later
                    // resets the state.
                    if (!it.containsService(service)) {
                        BleLogger.e(
                            TAG,
                            "未发现服务[04261100-a37d-e411-bedb-d4f51378eeee],断开连接"
                        )
                        disConnect(connectedDeviceMac)
                    } else {
                        // Order matters: the delegates must exist before the listeners are
                        // registered, and the listeners before notify on char 02 is enabled after
                        // the delay.
                        onServicesFounded()
                        registerListener()
                        registerCharacterNotifyListener()
                        mHandler.postDelayed({
                            bleManager?.apply {
                                enableNotify(
                                    connectedDeviceMac,
                                    "04261100-a37d-e411-bedb-d4f51378eeee",
                                    "04261102-a37d-e411-bedb-d4f51378eeee"
                                )
                            }
                        }, afterServiceFoundedTodoDelay)
                    }
                }
            } else {
                bleManager?.disConnect(connectedDeviceMac)
            }
        }

        override fun onDisConnect() {
            BleLogger.v(TAG, "[$deviceMac] onDisConnect() called...")
            // Holding CONNECT_LOCK keeps StorageRequestToSendImpl from seeing isConnected true
            // while cleanup is under way; the caller is told before DownloadManager.
            synchronized(DownloadManager.CONNECT_LOCK) {
                isConnected = false
                connectedDeviceMac = ""
                char2Delegate?.clear()
                char3Delegate?.deleteAlg()
                connectCallback.onDisConnect()
                DownloadManager.INSTANCE.onDisConnect()
            }
        }
    }

    /**
     * Registered on each new Char3Delegate; it resends the same start command as openRealTimeMode,
     * but leaves the callback and algorithm as they are.
     */
    private inner class RealModeExpired : Char3Delegate.NotifyRealModeExpired {
        /**
         * 设备端退出实时采集模式，需要手动开启。
         */
        override fun onRealModeExpired() {
            bleManager?.write(
                connectedDeviceMac, "04261100-a37d-e411-bedb-d4f51378eeee",
                "04261102-a37d-e411-bedb-d4f51378eeee", RealTimeModeRequest(1)
            )
        }
    }

    private inner class PasswordCheck : PasswordCallback {
        override fun onChecked() {
            // The only place isConnected becomes true; notify on 03 and 04 is enabled before the
            // caller and DownloadManager hear onConnected.
            synchronized(DownloadManager.CONNECT_LOCK) {
                isConnected = true
                enableNotify()
                connectCallback.onConnected()
                DownloadManager.INSTANCE.onConnected()
            }
        }
    }

    inner class StorageRequestToSendImpl : StorageRequestToSend {
        override fun toSend(request: BaseRequest) {
            synchronized(DownloadManager.CONNECT_LOCK) {
                // Requests arriving while disconnected are dropped without notice; accepted ones
                // are queued on char2Delegate later, on the handler's thread, after the lock is
                // released.
                if (isConnected) {
                    mHandler.post { char2Delegate?.addRequest(request) }
                }
            }
        }
    }


}
