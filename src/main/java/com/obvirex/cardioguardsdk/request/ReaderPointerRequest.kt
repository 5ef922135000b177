/*
 * Reads the device's read pointer and compares it with the write-pointer bytes passed in. It then
 * chooses between a ranged download and starting storage mode without pointers.
 */
package com.obvirex.cardioguardsdk.request

import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.utils.toHexString
import com.obvirex.cardioguardsdk.algorithm.ValueHelper
import com.obvirex.cardioguardsdk.storage.DownloadManager
import com.obvirex.cardioguardsdk.util.Constants
import kotlin.math.abs

class ReaderPointerRequest(private val endPointer: ByteArray) : BaseRequest() {

    override fun requestCode() = 0x05

    /**
     * A reply must echo the first two bytes of READER_POINTER to match.
     */
    override fun requestMarkLength() = 2

    override fun description(): String {
        return "读指针位置"
    }

    override fun dataArray(): ByteArray {
        return Constants.READER_POINTER
    }

    override fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        if (code == 0x05) {
            // endPointer is the body of the write-pointer reply, and body is this reply's body;
            // both are converted by ValueHelper.
            val endPointData = ValueHelper.reverseByteToInt(endPointer)
            val startPointData = ValueHelper.reverseByteToInt(body)
            // For example, start 1000 and end 40000 give scope 39000, which is at least 30720, so
            // a DownloadScopeRequest follows. End 20000 gives 19000, so storage mode starts with
            // null pointers. Because abs is used, a negative span counts the same way.
            val scope = endPointData - startPointData

            BleLogger.v(
                TAG, "[蓝牙指令]开始指针位置[${body.toHexString()}]," +
                        "结束指针位置[${endPointer.toHexString()}],start[$startPointData]" +
                        " - end[$endPointData] = scope[$scope]"
            )

            // Download only when enough data lies between the pointers, otherwise go on without it
            if (abs(scope) >= 30720) return DownloadScopeRequest(startPointData, endPointData)
            // Reached only for code 0x05 with a span under 30720. The chain then ends with null.
            DownloadManager.INSTANCE.startStorageMode(false, null, null)
        }
        return null
    }
}
