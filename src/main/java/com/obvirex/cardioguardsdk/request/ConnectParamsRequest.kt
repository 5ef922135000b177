/*
 * Sends the fixed connection-parameter bytes from Constants, matches replies on their first byte
 * only, and chains to no further request.
 */
package com.obvirex.cardioguardsdk.request

import com.obvirex.cardioguardsdk.util.Constants

class ConnectParamsRequest : BaseRequest() {
    override fun dataArray(): ByteArray {
        return Constants.CONNECT_PARAMS
    }

    override fun requestMarkLength(): Int {
        return 1
    }

    override fun description(): String {
        return "蓝牙连接参数"
    }

    override fun requestCode(): Int {
        return 2
    }
}
