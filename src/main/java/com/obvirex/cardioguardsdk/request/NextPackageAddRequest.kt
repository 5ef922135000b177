/*
 * Builds a 5-byte download command: 0x07 followed by the first four bytes of the given address. It
 * defines no follow-up request.
 */
package com.obvirex.cardioguardsdk.request

class NextPackageAddRequest(private val adds: ByteArray) : BaseRequest() {

    override fun requestMarkLength(): Int {
        return 1
    }

    override fun description(): String {
        return "数据下载指令"
    }

    override fun dataArray(): ByteArray {
        val data = ByteArray(5)
        data[0] = 0x07
        // adds must hold at least four bytes. Any bytes past the fourth are not sent.
        data[1] = adds[0]
        data[2] = adds[1]
        data[3] = adds[2]
        data[4] = adds[3]
        return data
    }

    override fun requestCode(): Int {
        return 0x03
    }
}
