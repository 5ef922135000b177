/*
 * Logs long text at error level in 2000-character chunks, tagging all but the last with tag plus
 * chunk index; 4500 characters give tag0, tag1, then tag.
 */
package com.synevo.haier.util;

import android.util.Log;

public class LogUtil {
    private static int LOG_MAXLENGTH = 2000;

    public static void e(String tag, String info) {
        int strLength = info.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        // At most 100 chunks are logged; text past that is dropped.
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.e(tag + i, info.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.e(tag, info.substring(start, strLength));
                break;
            }
        }
    }
}
