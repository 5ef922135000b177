/*
 * Writes a new read-pointer address to the device in a 6-byte command. It only logs the reply and
 * chains to nothing.
 */
package com.obvirex.cardioguardsdk.request

import com.seeker.luckyble.BleLogger
import com.seeker.luckyble.utils.toHexString
import com.obvirex.cardioguardsdk.algorithm.ValueHelper

class UpdateReadPointerRequest(val address: Int) : BaseRequest() {

    override fun requestCode() = 0x07

    override fun requestMarkLength() = 2

    override fun dataArray(): ByteArray {
        val array = ByteArray(6)
        // Bytes 0 and 1 are the two mark bytes a reply must echo. The address, converted by
        // ValueHelper, fills bytes 2–5.
        array[0] = 0x05
        array[1] = 0x04
        val pointer = ValueHelper.reverseIntToByte(address, 4)
        System.arraycopy(pointer, 0, array, 2, 4)
        return array
    }

    override fun description(): String {
        return "更新读指针位置"
    }

    override fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        // 7 is this request's own code. Logging is the only effect, whatever the body holds.
        if (code == 7) {
            BleLogger.v(TAG, "[蓝牙指令]读指针更新位置[${body.toHexString()}],address = [$address]")
        }
        return null
    }
}
