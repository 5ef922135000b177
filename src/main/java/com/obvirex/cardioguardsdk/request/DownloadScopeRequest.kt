/*
 * Builds a command that carries a start and an end pointer. On an 0x06 reply with an 8-byte body,
 * it starts storage mode and chains into downloading the first package from the start address.
 */
package com.obvirex.cardioguardsdk.request

import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.utils.toHexString
import com.obvirex.cardioguardsdk.algorithm.ValueHelper
import com.obvirex.cardioguardsdk.storage.DownloadManager

class DownloadScopeRequest(
    private val startPointer: Int,
    private val endPointer: Int
) : BaseRequest() {

    override fun requestCode() = 6

    override fun requestMarkLength() = 1

    override fun description() = "传输范围"

    override fun dataArray(): ByteArray {
        val data = ByteArray(9)
        // Byte 0 is also the single mark byte a reply must echo to match. Bytes 1–4 hold the
        // converted start pointer and bytes 5–8 the end pointer.
        data[0] = 0x06
        val start = ValueHelper.reverseIntToByte(startPointer, 4)
        val end = ValueHelper.reverseIntToByte(endPointer, 4)
        System.arraycopy(start, 0, data, 1, 4)
        System.arraycopy(end, 0, data, 5, 4)
        return data
    }

    override fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        // Any other code or body length returns null, so storage mode is not started.
        if (code == 0x06 && body.size == 8) {
            BleLogger.v(TAG, "[蓝牙指令]传输指针范围[${body.toHexString()}]")
            // copyOf(4) gives body bytes 0–3 as start, and copyOfRange(4, 8) gives bytes 4–7 as
            // end.
            val start = body.copyOf(4)
            val end = body.copyOfRange(4, body.size)
            DownloadManager.INSTANCE.startStorageMode(true, start, end)
            return NextPackageAddRequest(start)
        }
        return null
    }
}
