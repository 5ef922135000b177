/*
 * Runs a one-at-a-time command queue over one BLE characteristic pair of a device, starting with a
 * password request once notifications are enabled. Requests wait in a FIFO list, and
 * scheduleNextRequest writes the head only while no command is in flight. writeNoRsp marks a
 * command as in flight and arms a timeout on a private handler thread. A reply that matches the
 * current request, or the timeout, clears the flag so the next request can go, and a matching
 * reply may also write a follow-up request directly. One fair lock guards the queue, the current
 * request and the flag.
 */
package com.obvirex.cardioguardsdk.listeners

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.BluetoothManager
import com.seeker.luckyble.connect.BleErrorCode
import com.seeker.luckyble.connect.callbacks.CharacterChangedListener
import com.seeker.luckyble.connect.callbacks.CharacterNotifyListener
import com.seeker.luckyble.connect.callbacks.CharacterWriterCallback
import com.seeker.luckyble.request.Request
import com.seeker.luckyble.utils.toHexString
import com.obvirex.cardioguardsdk.callback.PasswordCallback
import com.obvirex.cardioguardsdk.request.BaseRequest
import com.obvirex.cardioguardsdk.request.PasswordRequest
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

class Char2Delegate(bleManager: BluetoothManager?, mac: String, passwordCheck: PasswordCallback) : CharacterChangedListener, CharacterNotifyListener, Handler.Callback, CharacterWriterCallback {
    private val TAG = "Char2Delegate"
    private var bleManager: BluetoothManager? = null
    private val mac: String
    private val requests = LinkedList<BaseRequest>()
    private var currentRequest: BaseRequest? = null
    private val LOCK = ReentrantLock(true)
    /**
     * True from a successful write until a matching reply or the timeout; while it is set,
     * scheduleNextRequest leaves the queue untouched.
     */
    private var hasCommandExcuted = false
    /**
     * Used only as the Message what of the timeout, so removeMessages(TIMEOUT) cancels the timeout
     * still pending from the previous write.
     */
    private var TIMEOUT = 0
    private var handlerThread: HandlerThread? = null
    private var mHandler: Handler? = null
    private var passwordCheck: PasswordCallback? = null
    override fun onCharacterNotify(errorCode: BleErrorCode) {
        BleLogger.v(TAG, "CHAR2.onCharacterNotify()called:" + errorCode.errorMsg + "," + errorCode.errorCode)
        // Writes are set up only after notifications succeed, so a reply cannot arrive before its
        // listener exists; any failure drops the connection.
        if (errorCode.errorCode == 0) {
            bleManager?.registerCharacterWriterListener(mac, "04261100-a37d-e411-bedb-d4f51378eeee", "04261102-a37d-e411-bedb-d4f51378eeee", this)
            addRequest(PasswordRequest())
        } else {
            bleManager?.disConnect(mac)
        }
    }

    override fun onCharacterChanged(value: ByteArray) {
        try {
            LOCK.lock()
            val request = currentRequest
            if (request != null) {
                if (request.match(value)) {
                    hasCommandExcuted = false
                    // A follow-up written here sets the in-flight flag again, so the
                    // scheduleNextRequest in finally leaves the queue waiting.
                    val nextRequest = request.nextRequest(request.requestCode(), request.captureResultBody(value))
                    if (null != nextRequest) writeNoRsp(nextRequest)
                    // Only a matched reply of request code 0 reaches passwordCheck; a reply that
                    // does not match leaves the request in flight until its timeout.
                    if (request.requestCode() == 0) {
                        passwordCheck!!.onChecked()
                    }
                }
            }
        } finally {
            LOCK.unlock()
            scheduleNextRequest()
        }
    }

    fun addRequest(request: BaseRequest) {
        try {
            LOCK.lock()
            requests.add(request)
        } finally {
            LOCK.unlock()
        }
        scheduleNextRequest()
    }

    private fun scheduleNextRequest() {
        try {
            LOCK.lock()
            if (!hasCommandExcuted) {
                currentRequest = null
                if (requests.size > 0) {
                    // The head is removed even when writeNoRsp cannot write because the device is
                    // not connected; then nothing is in flight and the request is not put back.
                    val nextRequest = requests.removeFirst()
                    if (null != nextRequest) writeNoRsp(nextRequest)
                }
            }
        } finally {
            LOCK.unlock()
        }
    }

    private fun writeNoRsp(request: BaseRequest): Boolean? {
        // Null means nothing was written: no manager or handler, or the device not connected.
        // Otherwise the result of posting the timeout message is returned.
        if (null == bleManager || null == mHandler) return null
        if (bleManager!!.isConnected(mac)) {
            hasCommandExcuted = true
            currentRequest = request
            mHandler!!.removeMessages(TIMEOUT)
            BleLogger.v(TAG, request.toString())
            bleManager!!.write(mac, "04261100-a37d-e411-bedb-d4f51378eeee", "04261102-a37d-e411-bedb-d4f51378eeee", request)
            // The delay is the request's own timeOut(); if it elapses before a matching reply,
            // handleMessage calls timeOut() and the queue moves on.
            return mHandler!!.sendEmptyMessageDelayed(TIMEOUT, request.timeOut())
        } else {
            BleLogger.e(TAG, "[$mac]可能已经断开连接.")
        }
        return null
    }

    private fun timeOut() {
        try {
            LOCK.lock()
            if (currentRequest != null) BleLogger.w(TAG, "[蓝牙指令]超时:" + currentRequest!!.description() + ":" + toHexString(currentRequest!!.dataArray()))
            // The timed-out request is not retried; clearing the flag lets scheduleNextRequest
            // move to the next queued one.
            hasCommandExcuted = false
        } finally {
            LOCK.unlock()
        }
        scheduleNextRequest()
    }

    fun clear(): Any {
        // Any exception, such as one from a null handler, is swallowed and Unit returned;
        // otherwise the result of quitSafely is returned. Once the thread has quit, later timeouts
        // can no longer be posted.
        return try {
            requests.clear()
            mHandler!!.removeMessages(TIMEOUT)
            handlerThread!!.quitSafely()
        } catch (e: Exception) {
            Unit
        }
    }

    /**
     * Every message is reported as handled, but only the timeout code triggers work.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == TIMEOUT) {
            timeOut()
        }
        return true
    }

    /**
     * Runs after the property initializers above, so these assignments are not overwritten; the
     * handler thread starts here so a timeout can be posted from the first write on.
     */
    init {
        this.bleManager = bleManager
        this.mac = mac
        this.passwordCheck = passwordCheck
        handlerThread = HandlerThread("CardioGuard_Char2_TimeOut_Thread")
        handlerThread!!.start()
        mHandler = Handler(handlerThread!!.looper, this)
    }

    override fun onCharacterWriter(request: Request, errorCode: BleErrorCode) {
        // The cast assumes that only BaseRequest objects are written through this listener; the
        // write result is only logged.
        val requ = request as BaseRequest
        BleLogger.v(TAG, "$requ," + errorCode.errorMsg)
    }
}
