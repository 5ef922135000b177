/*
 * Turns real-time mode off (status 0) or on (status 1) using fixed bytes from Constants, matching
 * replies on two mark bytes. Any other status yields an empty data array and an empty description.
 */
package com.obvirex.cardioguardsdk.request

import com.obvirex.cardioguardsdk.util.Constants

class RealTimeModeRequest(private val status: Int) : BaseRequest() {

    override fun requestMarkLength(): Int {
        return 2
    }

    override fun description(): String {
        return when (status) {
            0 -> "关闭实时模式"
            1 -> "打开实时模式"
            else -> ""
        }
    }

    override fun dataArray(): ByteArray {
        return when (status) {
            0 -> Constants.REALTIME_CLOSED
            1 -> Constants.REALTIME_OPENED
            else -> ByteArray(0)
        }
    }

    override fun requestCode(): Int {
        return 0x01
    }
}
