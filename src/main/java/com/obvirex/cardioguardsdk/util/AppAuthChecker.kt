/*
 * Checks a cached SDK token against the app key and the current clock, and also builds the token
 * request URL and the text for each result code. checkSDKToken decodes the Base64 token,
 * unscrambles two timestamps using the app key's first and last four characters, and compares them
 * with the current Unix second. getExpiredMsg turns the resulting code into a message.
 */
package com.obvirex.cardioguardsdk.util

import android.util.Base64
import com.seeker.luckyble.BleLogger
import com.obvirex.cardioguardsdk.algorithm.ValueHelper
import java.util.Date

/**
 * App权限校验类, 判断token验证是否有效
 */
internal object AppAuthChecker {

    private const val CORE_URL =
        "http://openapi.example:8085/zxopen/oapi/auth/sdk.do?&accessKey="
    /**
     * Packs the characters big-endian into an Int, eight bits each; for "ABCD" this gives
     * 0x41424344.
     */
    private fun String.s2ascii(): Int {
        val chars = this
        var num = 0
        for (i in chars.indices) {
            val ascii: Int = (chars[i]).code
            val shift = (chars.length - (i + 1)) * 8
            num += ascii shl shift
        }
        return num
    }

    // 异或后循环右移shift位
    private fun encry(value: Int, key: Int, shift: Int): Int {
        val encry = (value  xor key ) ushr 0
        // Rotates right by shift bits, because shl by 32 - shift wraps the low bits to the top;
        // with shift 8, 0x11223344 becomes 0x44112233.
        val move = (encry ushr shift) or (encry shl ((-shift + 32) ));
        return move
    }

    /**
     * token解密, 校验是否有效
     */
    fun checkSDKToken(appKey: String, token: String): Int {
        BleLogger.v("AppAuthChecker",
            "checkSDKToken()" + "called")
        //获取权限密文写入时间有效期
        val induction = Base64.decode(token, Base64.DEFAULT);
        // The token must decode to at least nine bytes: byte 0 is the rotation count, bytes 1–4
        // hold the scrambled start time and bytes 5–8 the scrambled stop time.
        val key1 = induction[0]
        val key2 = ValueHelper.reverseByteToInt(induction.copyOfRange(1, 5))
        val key3 = ValueHelper.reverseByteToInt(induction.copyOfRange(5, 9))

        //获取appKey首尾字符串
        val head = (appKey.substring(0, 4)).s2ascii()
        val tail = (appKey.substring(appKey.length - 4)).s2ascii()

        //根据首尾字符串解码时间
        val start = encry(key2, head, key1.toInt())
        val stop = encry(key3, tail, key1.toInt())

        //当前时间
        val now: Int = (Date().time / 1000).toInt();   //当前秒32位时间戳

        BleLogger.v("AppAuthChecker","start = $start,stop = $stop")
        // stop is tested first, so an expired key reports -2 even if the token is also more than
        // seven days (604800 seconds) past start.
        return if (now > stop) {
            -2  //本地缓存AppKey超过有效期
        } else if (now > start + (24 * 60 * 60 * 7)) {
            -1  //缓存token超过有效期
        } else {
            0   //缓存token有效
        }
    }

    /*
     * 获取SDKToken的地址, 需要拼接appKey
     */
    fun buildGetSDKTokenUrl(appKey: String): String {
        return CORE_URL + appKey
    }

    /*
     * 返回错误信息
     * -2 = 本地缓存的AppKey超过有效期，需要重新访问API接口刷新
     * -1 = 本地缓存的token超过有效期，需要重新访问API接口刷新
     * 0 = success
     */
    fun getExpiredMsg(code: Int): String {
        return when (code) {
            -2 -> "本地缓存的AppKey超过有效期，需要重新访问API接口刷新"
            -1 -> "本地缓存的token超过有效期，需要重新访问API接口刷新"
            else -> {
                "success"
            }
        }
    }
}
