/*
 * Reads the device's write pointer and opens the pointer chain. A reply with code 0x04 hands its
 * body to ReaderPointerRequest as the end pointer, which is later compared with the read pointer.
 */
package com.obvirex.cardioguardsdk.request

import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.utils.toHexString
import com.obvirex.cardioguardsdk.util.Constants

class WriterPointerRequest : BaseRequest() {

    override fun requestCode(): Int {
        return 0x04
    }

    override fun description(): String {
        return "写指针位置"
    }

    override fun requestMarkLength(): Int {
        return 2
    }

    override fun dataArray(): ByteArray {
        return Constants.WRITER_POINTER
    }

    override fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        if (code == 0x04) {
            BleLogger.v(TAG, "[蓝牙指令]写指针位置[${body.toHexString()}]")
            // The whole body is passed on unchanged. Any other code ends the chain with null.
            return ReaderPointerRequest(body)
        }
        return null
    }
}
