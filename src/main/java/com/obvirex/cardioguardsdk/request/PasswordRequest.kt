/*
 * Sends the password bytes from Constants. When the reply code is 0x00, it chains to the
 * connection-parameter request; any other code falls through to the base nextRequest, which
 * returns null.
 */
package com.obvirex.cardioguardsdk.request

import com.obvirex.cardioguardsdk.util.Constants

class PasswordRequest : BaseRequest() {

    override fun requestCode(): Int {
        return 0x00
    }

    override fun requestMarkLength(): Int {
        return 1
    }

    override fun description(): String {
        return "蓝牙密码验证"
    }

    override fun dataArray(): ByteArray {
        return Constants.PASSWORD
    }

    override fun nextRequest(code: Int, body: ByteArray): BaseRequest? {
        val baseRequest: BaseRequest? = when (code) {
            0x00 -> ConnectParamsRequest()
            else -> null
        }
        return baseRequest ?: super.nextRequest(code, body)
    }
}
