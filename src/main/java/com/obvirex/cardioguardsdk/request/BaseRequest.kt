package com.obvirex.cardioguardsdk.request

import com.seeker.luckyble.request.Request
import com.seeker.luckyble.utils.isNullOrEmpty
import com.seeker.luckyble.utils.toHexString

abstract class BaseRequest : Request {

    val TAG = "BaseRequest"

    abstract fun requestMarkLength(): Int

    override fun toString(): String {
        // The description is followed by the full payload in hex, for logging.
        return "[蓝牙指令]" + description() + ":" + dataArray().toHexString()
    }

    // A response matches when its leading mark bytes equal those of this request; no mark means no match
    fun match(value: ByteArray?): Boolean {
        if (value.isNullOrEmpty()) return false
        // A mark length of zero or less makes every response unmatched.
        val length = requestMarkLength()
        if (length > 0) {
            // A response shorter than the mark does not match.
            if (value!!.size < length) return false
            val subject = dataArray()
            for (i in 0 until length) {
                if (subject[i] != value!![i])
                    return false
            }
            return true
        }
        return false
    }

    // Strips the leading mark bytes from the response
    fun captureResultBody(value: ByteArray?): ByteArray {
        if (value == null) {
            return ByteArray(0)
        }
        val length = requestMarkLength()
        if (length > 0) {
            // A response shorter than the mark gives an empty body, as null does.
            if (value.size < length) {
                return ByteArray(0)
            }

            // For example, mark length 2 and a 5-byte response give a 3-byte body.
            val data = ByteArray(value.size - length)
            System.arraycopy(value, length, data, 0, data.size)

            return data
        }
        // With no mark, the response array itself is returned.
        return value
    }

    open fun description() = ""

    /**
     * Subclasses return the request that follows a response with this code; null means none
     * follows.
     */
    open fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        return null
    }

    open fun timeOut() = 3000L
}
