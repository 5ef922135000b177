/*
 * Finds frame tags in a byte stream that is fed one byte at a time. Each find method shifts the
 * byte into its own fixed window and compares the window with a constant pattern. These are a
 * 12-byte timestamp tag (4-byte header, 4-byte value, 4-byte tail) and 2-byte header and tail
 * marks around compressed blocks. A separate 14-byte history from addTempBytes is read by the
 * context checks to see what came just before a match, so each byte must reach addTempBytes before
 * the find call that uses it. The reset methods clear chosen windows so that stale bytes cannot
 * combine with new ones into a false match.
 */
package com.obvirex.cardioguardsdk.storage;

import com.obvirex.cardioguardsdk.algorithm.ValueHelper;

import java.util.Arrays;

public class BLEProcessTagParser {

    private static final String TAG = "BLEProcessTagParser";

    // 时间戳标签头
    private static final byte[] TIMESTAMP_HEADER = new byte[]{(byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33};
    // 时间戳标签尾
    private static final byte[] TIMESTAMP_TAIL = new byte[]{(byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};
    // 压缩数据标签头
    private static final byte[] COMPRESS_HEADER = new byte[]{(byte) 0xA5, (byte) 0xA5};
    // 压缩数据标签尾
    private static final byte[] COMPRESS_TAIL = new byte[]{(byte) 0x5A, (byte) 0x5A};

    /**
     * This is the shared instance from getInstance. The constructor is public, so further
     * instances can still be created.
     */
    private static BLEProcessTagParser instance;

    private byte[] mTimestampHeader;
    private byte[] mTimestampTail;
    private byte[] mTimestamp;
    private byte[] mCompressHeader;
    private byte[] mCompressTail;

    // 最近收到的14个字节
    private byte[] mTempTagBeginPrebytes;

    public BLEProcessTagParser() {
        reset();
    }

    public static BLEProcessTagParser getInstance() {
        if (BLEProcessTagParser.instance == null) {
            synchronized (BLEProcessTagParser.class) {
                if (BLEProcessTagParser.instance == null) {
                    BLEProcessTagParser.instance = new BLEProcessTagParser();
                }
            }
        }
        return BLEProcessTagParser.instance;
    }

    public void reset() {
        mTimestampHeader = new byte[4];
        mTimestampTail = new byte[4];
        mTimestamp = new byte[4];
        mCompressHeader = new byte[2];
        mCompressTail = new byte[2];

        mTempTagBeginPrebytes = new byte[14];
    }

    /**
     * Clears only the timestamp header and tail windows, so the tag just matched cannot match
     * again on the next byte.
     */
    public void resetCompressedDataTag() {
        mTimestampHeader = new byte[4];
        mTimestampTail = new byte[4];
    }

    /**
     * Keeps the compressed-header window and clears the timestamp windows and the compressed-tail
     * window.
     */
    public void resetTimestampAndDataTail() {
        mTimestampHeader = new byte[4];
        mTimestampTail = new byte[4];
        mTimestamp = new byte[4];
        mCompressTail = new byte[2];
    }

    public void resetTimestampAndDataHeader() {
        mTimestampHeader = new byte[4];
        mTimestampTail = new byte[4];
        mTimestamp = new byte[4];
        mCompressHeader = new byte[2];
    }

    /**
     * Shifts the history left by one, so index 13 always holds the newest byte and index 0 the
     * oldest.
     */
    public void addTempBytes(byte b) {
        System.arraycopy(mTempTagBeginPrebytes, 1, mTempTagBeginPrebytes, 0, 13);
        mTempTagBeginPrebytes[13] = b;
    }

    /**
     * 查找时间戳 ——header<4Bytes> + timestamp<4Bytes> + tail<4Bytes>
     *
     * @param b 单个字节
     * @return 如果是新时间戳，返回时间戳，反之，返回-1
     */
    public int findTimestamp(byte b) {
        // The three windows form one 12-byte shift register. A byte leaving the tail window enters
        // the value window, and a byte leaving the value window enters the header window.
        mTimestampHeader[0] = mTimestampHeader[1];
        mTimestampHeader[1] = mTimestampHeader[2];
        mTimestampHeader[2] = mTimestampHeader[3];
        mTimestampHeader[3] = mTimestamp[0];

        mTimestamp[0] = mTimestamp[1];
        mTimestamp[1] = mTimestamp[2];
        mTimestamp[2] = mTimestamp[3];
        mTimestamp[3] = mTimestampTail[0];

        mTimestampTail[0] = mTimestampTail[1];
        mTimestampTail[1] = mTimestampTail[2];
        mTimestampTail[2] = mTimestampTail[3];
        mTimestampTail[3] = b;

        // A match needs only the header and tail marks, so any four value bytes are accepted. A
        // decoded value of -1 looks the same as no match.
        if (Arrays.equals(mTimestampHeader, TIMESTAMP_HEADER)
                && Arrays.equals(mTimestampTail, TIMESTAMP_TAIL)) {
            return ValueHelper.reverseByteToInt(mTimestamp);
        }
        return -1;
    }

    /**
     * 判断时间戳之前是否为压缩数据尾
     */
    public boolean isCompressedDataTailBeforeTimestamp() {
        // Just after a timestamp match, the tag fills indices 2 to 13 of the history, so indices 0
        // and 1 are the two bytes before its header.
        byte[] twoBytesBefore = Arrays.copyOfRange(mTempTagBeginPrebytes, 0, 2);
        return Arrays.equals(twoBytesBefore, COMPRESS_TAIL);
    }

    /**
     * 查找压缩数据头——header<2bytes>
     *
     * @param b 单个字节
     * @return 是否为压缩数据头
     */
    public boolean findCompressedDataHeader(byte b) {
        mCompressHeader[0] = mCompressHeader[1];
        mCompressHeader[1] = b;

        return Arrays.equals(mCompressHeader, COMPRESS_HEADER);
    }

    /**
     * 判断压缩数据头之前是否为时间戳尾或压缩数据尾
     */
    public boolean isCompressedDataHeaderValuable() {
        // Just after a header match, A5 A5 sits at indices 12 and 13. So indices 10–11 are the two
        // bytes before it and 8–11 the four before it.
        byte[] twoBytesBefore = Arrays.copyOfRange(mTempTagBeginPrebytes, 10, 12);
        byte[] fourBytesBefore = Arrays.copyOfRange(mTempTagBeginPrebytes, 8, 12);

        return Arrays.equals(fourBytesBefore, TIMESTAMP_TAIL)
                || Arrays.equals(twoBytesBefore, COMPRESS_TAIL);
    }

    /**
     * 查询压缩数据尾——tail<2bytes>
     *
     * @param b 单个字节
     * @return 是否为压缩数据尾
     */
    public boolean findCompressedDataTail(byte b) {
        mCompressTail[0] = mCompressTail[1];
        mCompressTail[1] = b;

        return Arrays.equals(mCompressTail, COMPRESS_TAIL);
    }

    /**
     * 检测是否为有效的压缩数据
     *
     * @param compressedValues 包含头尾的压缩数据
     * @return 0 有效，-1 长度字段小于实际长度，1 长度不足或长度字段大于实际长度，-2 头尾不匹配
     */
    public int isCompressedDataValuable(byte[] compressedValues) {
        int dataValue;
        // Ten bytes is the least accepted: two header bytes, one length byte, at least five
        // payload bytes and two tail bytes.
        if (compressedValues.length < 10) {
            return 1;   //错误数据
        }

        byte[] header = new byte[2];
        byte[] tail = new byte[2];
        // The length byte counts the payload between itself and the tail. Example: a 12-byte block
        // has actualLength 7 and passes with a length byte of 7.
        byte length = compressedValues[2];
        int actualLength = compressedValues.length - 5;

        header[0] = compressedValues[0];
        header[1] = compressedValues[1];
        tail[0] = compressedValues[compressedValues.length - 2];
        tail[1] = compressedValues[compressedValues.length - 1];

        if (Arrays.equals(header, COMPRESS_HEADER)
                && Arrays.equals(tail, COMPRESS_TAIL)) {
            // A field smaller than the payload gives -1, and a larger one gives 1.
            if (length == actualLength) {
                dataValue = 0;  //valid data
            } else if (length < actualLength) {
                dataValue = -1;  //错误数据，数据被截取等
            } else {
                dataValue = 1;  //错误数据
            }
        } else {
            dataValue = -2;      //错误数据
        }

        return dataValue;
    }

}
