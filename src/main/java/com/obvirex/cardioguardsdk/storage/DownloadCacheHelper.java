/*
 * Holds the download state that has to outlive a single packet. This covers the next expected
 * flash address, the address range being fetched, the active timestamp, the compressed block being
 * collected and the samples decoded under that timestamp. One shared instance from getInstance is
 * read and changed by every DownloadTask. The fields are plain and unguarded, and DownloadTask
 * touches them only while holding the download lock. resetCache puts every field back to its start
 * value.
 */
package com.obvirex.cardioguardsdk.storage;

import com.basiclist.ByteList;
import com.basiclist.ShortList;
import com.obvirex.cardioguardsdk.algorithm.ValueHelper;
import com.seeker.luckyble.BleLogger;

public class DownloadCacheHelper {

    private static final String TAG = "DownloadCacheHelper";

    /**
     * Marks that no timestamp is set. A real timestamp equal to Integer.MIN_VALUE would also read
     * as unset.
     */
    private static final int TIMESTAMP_NONE = Integer.MIN_VALUE;
    private static DownloadCacheHelper mHelper;

    // 数据内部地址
    private int downloadedAddress;
    /**
     * Set when a gap is seen, so that only one resend request goes out until an in-order packet
     * clears it.
     */
    private boolean isRefuseParseSetted = false;

    //当前解压的一分钟数据
    private int currentTimeStamp = TIMESTAMP_NONE;
    private long startRecordTime;
    private boolean startRecord = false;
    /**
     * Bytes of the block being collected, from its A5 A5 header through its tail.
     */
    private ByteList mCurrentCompressedData = new ByteList();
    /**
     * Decoded samples of every valid block since the current timestamp, 50 per block, with no cap.
     */
    private ShortList mCurrentTimeStampData = new ShortList();
    private int currentScopeStartAddress = Integer.MIN_VALUE;
    private int currentScopeEndAddress = Integer.MIN_VALUE;
    /**
     * Number of compressed block headers accepted under the current timestamp.
     */
    private int packageCount = 0;
    /**
     * Counts each valid block's full framed length, header, length byte and tail included.
     */
    private int flashByteSize = 0;

    private DownloadCacheHelper() {
        resetCache();
    }

    public static DownloadCacheHelper getInstance() {
        if (DownloadCacheHelper.mHelper == null) {
            synchronized (DownloadCacheHelper.class) {
                if (DownloadCacheHelper.mHelper == null) {
                    DownloadCacheHelper.mHelper = new DownloadCacheHelper();
                }
            }
        }
        return DownloadCacheHelper.mHelper;
    }

    public int getDownloadedAddress() {
        return downloadedAddress;
    }

    public void setDownloadedAddress(int downloadedAddress) {
        this.downloadedAddress = downloadedAddress;
    }


    public boolean isRefuseParseSetted() {
        return isRefuseParseSetted;
    }

    public void setRefuseParseSetted(boolean refuseParseSetted) {
        isRefuseParseSetted = refuseParseSetted;
    }

    public int getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public void setCurrentTimeStamp(int currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    public boolean isCurrentTimeStampSetted() {
        return currentTimeStamp != TIMESTAMP_NONE;
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    public void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    public void addCurrentCompressedData(byte b) {
        mCurrentCompressedData.add(b);
    }

    public byte[] getCurrentCompressedData() {
        return mCurrentCompressedData.getValues();
    }

    public void clearCurrentCompressedData() {
        mCurrentCompressedData.clear();
    }

    public void addCurrentTimeStampData(short[] values) {
        mCurrentTimeStampData.addAll(values);
    }

    public short[] getCurrentTimeStampData() {
        return mCurrentTimeStampData.getValues();
    }

    public void clearCurrentTimeStampData() {
        mCurrentTimeStampData.clear();
    }

    public int getCurrentScopeStartAddress() {
        return currentScopeStartAddress;
    }

    public void setCurrentScopeStartAddress(int currentScopeStartAddress) {
        this.currentScopeStartAddress = currentScopeStartAddress;
    }

    public int getCurrentScopeEndAddress() {
        return currentScopeEndAddress;
    }

    public void setCurrentScopeEndAddress(int currentScopeEndAddress) {
        this.currentScopeEndAddress = currentScopeEndAddress;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    /**
     * This is an exact equality test, so an expected address that steps past the end without
     * landing on it never ends the scope.
     */
    public boolean isNowScopeDownloadFinish() {
        return downloadedAddress == currentScopeEndAddress;
    }

    public long downloadMaxBytes() {
        // Gives the bytes in the scope. When end is below start, the range wraps at
        // MAX_FLASH_ADDRESS. Example: start = MAX_FLASH_ADDRESS - 100 and end = 50 give 150.
        int x = currentScopeEndAddress - currentScopeStartAddress;
        if (x >= 0) {
            return x;
        } else {
            return ValueHelper.MAX_FLASH_ADDRESS - currentScopeStartAddress + currentScopeEndAddress;
        }
    }

    // 当前解析的分钟的字节数
    public int getFlashByteSize() {
        return flashByteSize;
    }

    public void setFlashByteSize(int flashByteSize) {
        this.flashByteSize = flashByteSize;
    }

    public void setStartRecordTime(long startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public long getStartRecordTime() {
        return startRecordTime;
    }

    public void resetCache() {
        BleLogger.INSTANCE.d(DownloadCacheHelper.TAG, "resetCache() called:...");
        // Addresses go back to Integer.MIN_VALUE as the unset marker. isPacketIntact compares
        // packet addresses against downloadedAddress directly, so setDownloadedAddress must be
        // called before a download starts.
        downloadedAddress = Integer.MIN_VALUE;
        isRefuseParseSetted = false;
        currentTimeStamp = TIMESTAMP_NONE;
        startRecord = false;
        mCurrentCompressedData.clear();
        mCurrentTimeStampData.clear();
        currentScopeStartAddress = Integer.MIN_VALUE;
        currentScopeEndAddress = Integer.MIN_VALUE;
        packageCount = 0;
        flashByteSize = 0;
        startRecordTime = 0;
    }

}
