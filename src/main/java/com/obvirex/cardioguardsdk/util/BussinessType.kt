/*
 * Bracketed label strings naming the Bluetooth command and ECG data download business types.
 */
package com.obvirex.cardioguardsdk.util

internal object BussinessType {
    const val REQUEST_COMMAND = "["+"蓝牙指令"+"]"
    const val ECG_DATA_DOWNLOAD = "["+"数据下载"+"]"  //心电数据下载
}
