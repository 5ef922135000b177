/*
 * Rebuilds 50 signed 16-bit samples from a delta-encoded byte block. Bytes 0–1 hold the first
 * sample and bytes 2–3 the field width n0, both big-endian. After them the bits form one
 * continuous stream of n0-bit fields, each a sign bit followed by n0-1 magnitude bits. Each field
 * is added to or subtracted from the previous sample, and `bit` with `byteIndex` marks the read
 * position. Decoding stops early if a field would run past the block, and the remaining samples
 * stay zero.
 */
package com.obvirex.cardioguardsdk.storage;

/**
 * 手机端数据解压算法
 *
 */

public class BLEDataDecompressAlgorithm {

    private final static int numOfDataPerPackage = 50;

    public static short[] phoneDecompressData(byte[] block) {
        short nextIndex;
        short n0;
        short sampleIndex;
        int byteCount = block.length;
        int i = 0;
        int first;
        int Diff_4byte;
        short Diff_2byte;
        byte Diff_byte;
        short[] samples = new short[numOfDataPerPackage];    //设定解压个数
        // Four bytes are needed for the first sample and n0, so shorter input returns the all-zero
        // array.
        if (byteCount < 4) {
            System.out.println("phoneDecompressData: ERROR!!!!!字节数据越界");
            return samples;
        }
        // Equals (block[0] << 8) | (block[1] & 0xFF): the first mask puts block[0] above 0xFF, and
        // the second puts 0xFF above block[1]. Example: 0x01, 0x2C gives 300.
        samples[0] = (short) ((short) ((((short) block[0]) << 8 | 0x00FF) & 0xFFFF) & (short) (((short) block[1]) | 0xFF00)); //16 bit 数据 //这里只能处理符号数,偶尔会有负值
        // Bytes 2 and 3 are paired the same way. n0 is the width of every field, sign bit
        // included, so 5 means one sign bit and four magnitude bits.
        n0 = (short) ((short) ((((short) block[2]) << 8) | 0x00FF) & (short) (((short) block[3]) | 0xFF00) & 0xFFFF);//16 bit位

        int bit = 0;//当前字节内已使用的 bit 数
        int signBit;//正负号 bit
        short byteIndex = 4;//转移所有字节
        for (sampleIndex = 1; sampleIndex < numOfDataPerPackage; sampleIndex++) {

            // endBit is the bit position after this field and picks how many bytes it spans.
            // Example: bit=6, n0=5 gives 11, so two bytes.
            int endBit = bit + n0;
            int lastIndex = endBit > 16 ? byteIndex + 2 : (endBit > 8 ? byteIndex + 1 : byteIndex);
            // A field that would need a byte past the end stops decoding, and the samples already
            // written are kept.
            if (lastIndex > (byteCount - 1)) {
                System.out.println("phoneDecompressData: ERROR!!!!!字节数据越界");
                break;
            }
            if (endBit > 16) {//跨三个字节取
                nextIndex = (short) (byteIndex + 1); //字节下标
                first = block[byteIndex] & 0x000000FF;    //高位清零
                Diff_2byte = (short) first;
                // Clears the `bit` high bits already used, so the shift below leaves only the sign
                // bit. Example: bit=3 and byte 0xF4 give 0x14, and shifting right by 4 gives 1.
                for (i = 0; i < (bit); i++) {
                    Diff_2byte = (short) (Diff_2byte & 0xFFFF & ~(1 << (7 - i)));    //左数前bit位清零
                }
                signBit = ((Diff_2byte & 0xFFFF) >> (7 - bit));   //右移到最右端 0为正1为负
                short last = (short) (nextIndex + 1);
                Diff_4byte = first << 24 | (block[nextIndex] & 0xFF) << 16 | (block[last] & 0xFF) << 8;//取3个字节
                bit++;
                // With bit now just past the sign bit, the left shift drops used bits and the
                // sign, and the unsigned right shift keeps the top n0-1 bits. Example: bit=6 and
                // n0=12 give a shift left by 7, then right by 21, for 11 bits.
                Diff_4byte = Diff_4byte << bit >>> (32 - (n0 - 1)) & 0x0000FFFF;
                if (signBit == 0) {
                    // A sign of 0 adds and 1 subtracts, and the short cast wraps on overflow.
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] + Diff_4byte);
                } else if (signBit == 1) {
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] - Diff_4byte);
                }
                byteIndex = last;
            } else if (endBit > 8) {    //跨两个字节取
                nextIndex = (short) (byteIndex + 1); //字节下标
                first = block[byteIndex] & 0x000000FF;    //高位清零
                Diff_2byte = (short) first;
                for (i = 0; i < (bit); i++) {
                    Diff_2byte = (short) (Diff_2byte & 0xFFFF & ~(1 << (7 - i)));    //左数前bit位清零
                }
                signBit = ((Diff_2byte & 0xFFFF) >> (7 - bit));   //右移到最右端 0为正1为负
                Diff_2byte = (short) (first << 8 | block[nextIndex] & 0xFF); //按byte左对齐
                bit++;
                // Masking after the short cast stops the right shift from copying in a sign bit,
                // so the magnitude is never negative.
                Diff_2byte = (short) (((short) ((Diff_2byte & 0xFFFF) << bit) & 0xFFFF) >> (16 - (n0 - 1)));
                if (signBit == 0) {
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] + Diff_2byte);
                } else if (signBit == 1) {
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] - Diff_2byte);
                }
                byteIndex = nextIndex;
            } else {
                first = block[byteIndex] & 0x000000FF;    //高位清零
                Diff_2byte = (short) first;
                for (i = 0; i < (bit); i++) {
                    Diff_2byte = (short) (Diff_2byte & 0xFFFF & ~(1 << (7 - i)));    //左数前bit位清零
                }
                signBit = ((Diff_2byte & 0xFFFF) >> (7 - bit)); //右移到最右端 0为正1为负
                bit++;
                // Example: bit=0 and n0=5 take the sign from bit 7 and the magnitude from bits 6
                // to 3. byteIndex stays put because the field ends inside this byte.
                Diff_byte = (byte) (((byte) (first << bit) & 0xFF) >> (8 - (n0 - 1)));
                if (signBit == 0) {
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] + (short) (Diff_byte & 0xFF));
                } else if (signBit == 1) {
                    samples[sampleIndex] = (short) (samples[sampleIndex - 1] - (short) (Diff_byte & 0xFF));
                }
            }

            // A remainder of 0 means the field ended exactly on a byte boundary. Example: bit=0,
            // n0=8 leaves bit at 0 and moves byteIndex on one byte.
            bit = endBit % 8;
            if (bit == 0) {
                byteIndex++;//当前字节已用完，移到下一个字节
            }
        }


        return samples;
    }

}
