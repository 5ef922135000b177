/*
 * Handles one received flash packet in three steps: check its address against the expected one,
 * walk its body byte by byte through a tag-driven state machine, and report when the download
 * range is complete. All the state lives in the shared DownloadCacheHelper and BLEProcessTagParser
 * instances. Each run holds DownloadManager's download lock, so packets are handled one at a time.
 * Decoded samples pile up under the current timestamp and go to the listener when the next
 * timestamp tag appears. Read-pointer and resend requests are sent through the same listener.
 */
package com.obvirex.cardioguardsdk.storage;

import com.seeker.luckyble.BleLogger;
import com.obvirex.cardioguardsdk.algorithm.ValueHelper;
import com.obvirex.cardioguardsdk.callback.StorageProcessListener;
import com.obvirex.cardioguardsdk.request.NextPackageAddRequest;
import com.obvirex.cardioguardsdk.request.UpdateReadPointerRequest;
import com.obvirex.cardioguardsdk.util.StorageStatus;

import java.util.concurrent.locks.Lock;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    private byte[] mValues;
    private StorageProcessListener mListener;
    private DownloadCacheHelper mCacheHelper;
    private BLEProcessTagParser mTagParser;

    private DownloadTask(byte[] values) {
        mValues = values;
        mTagParser = BLEProcessTagParser.getInstance();
        mCacheHelper = DownloadCacheHelper.getInstance();
    }

    /**
     * The listener is set afterwards with with(). Without a listener, nothing is reported and no
     * requests are sent.
     */
    public static DownloadTask newInstance(byte[] values) {
        return new DownloadTask(values);
    }

    public DownloadTask with(StorageProcessListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void run() {
        Lock lock = DownloadManager.Companion.getDOWNLOADING_LOCK();

        try {
            // The lock covers the address check as well as the parsing, because both read and move
            // the shared expected address.
            lock.lock();
            // An out-of-order packet is dropped whole, and none of its bytes are parsed.
            if (!isPacketIntact()) {
                return;     //数据包不完整，丢弃该数据包
            }
            parseByteValues();
            checkScope();
        } finally {
            lock.unlock();
        }
    }

    private void parseByteValues() {
        byte[] body = ValueHelper.captureBody(mValues);
        int length = body.length;

        byte b;
        for (int i = 0; i < length; i++) {
            b = body[i];
            // Every byte enters the 14-byte history before any find call, and the context checks
            // depend on that.
            mTagParser.addTempBytes(b);
            // Phase one: with no timestamp yet, bytes only feed the timestamp window until the
            // first tag is found.
            if (!mCacheHelper.isCurrentTimeStampSetted()) {
                int newTimestamp = mTagParser.findTimestamp(b);
                if (newTimestamp != -1) {
                    mCacheHelper.setCurrentTimeStamp(newTimestamp);
                    // Clearing the timestamp windows stops the same tag from matching again. The
                    // packet count restarts and the start time is taken in seconds.
                    mTagParser.resetCompressedDataTag();
                    mCacheHelper.setPackageCount(0);
                    mCacheHelper.setStartRecordTime(System.currentTimeMillis() / 1000);
                }
            } else {
                // Phase three: inside a block, every byte is stored, including the tail bytes that
                // close it.
                if (mCacheHelper.isStartRecord()) {
                    mCacheHelper.addCurrentCompressedData(b);

                    if (mTagParser.findCompressedDataTail(b)) {
                        compressedTail();
                    }
                } else {
                    // Phase two: a header counts only if a timestamp tail or a block tail comes
                    // right before it. Otherwise the byte is tested as part of a following
                    // timestamp tag.
                    if (mTagParser.findCompressedDataHeader(b) && mTagParser.isCompressedDataHeaderValuable()) {
                        mCacheHelper.setStartRecord(true);

                        // The two header bytes were read before recording began, so they are put
                        // back. This gives isCompressedDataValuable the full framed block it
                        // expects.
                        mCacheHelper.clearCurrentCompressedData();
                        mCacheHelper.addCurrentCompressedData((byte) 0xA5);
                        mCacheHelper.addCurrentCompressedData((byte) 0xA5);
                        mTagParser.resetTimestampAndDataTail();

                        int count = mCacheHelper.getPackageCount();
                        count++;

                        mCacheHelper.setPackageCount(count);
                    } else {
                        int nextTimestamp = mTagParser.findTimestamp(b);
                        if (nextTimestamp != -1) {
                            // A timestamp tag that does not directly follow a block tail is
                            // ignored, and the current timestamp stays.
                            if (mTagParser.isCompressedDataTailBeforeTimestamp()) {
                                /* 回调当前时间戳已解压的数据 */
                                short[] currentData = mCacheHelper.getCurrentTimeStampData();
                                // A minute's samples are reported only once the following
                                // timestamp tag appears.
                                if (currentData != null && currentData.length > 0) {
                                    int currentTimestamp = mCacheHelper.getCurrentTimeStamp();
                                    int currentAddress = ValueHelper.reverseByteToInt(ValueHelper.captureAddress(mValues));
                                    // i is the index of the tag's last byte, so i - 11 is where
                                    // its header starts. Example: a packet at address 1000 with
                                    // the tag ending at i = 20 gives 1009.
                                    int startAddress = currentAddress + i - 12 + 1;
                                    log("找到下一个时间戳，开始保存数据:currentTimestamp = " + currentTimestamp
                                            + ",nextTimestamp = " + nextTimestamp
                                            + ",currentTimeStampData.len = " + currentData.length
                                            + ",currentPackageCount = " + mCacheHelper.getPackageCount()
                                            + ",startAddress = " + startAddress);

                                    syncDataCallback(currentTimestamp, currentData, startAddress);    //回调所有与 当前时间戳 有关的数据
                                }
                                /* 1、保存新的timestamp
                                 * 2、对相关参数重置*/
                                mTagParser.resetCompressedDataTag();

                                // These resets run even when no samples were collected, so an
                                // empty minute is skipped but the new timestamp is still taken.
                                mCacheHelper.clearCurrentTimeStampData();
                                mCacheHelper.setFlashByteSize(0);
                                mCacheHelper.setCurrentTimeStamp(nextTimestamp);
                                mCacheHelper.setPackageCount(0);
                                mCacheHelper.setStartRecordTime(System.currentTimeMillis() / 1000);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 检测当前包是否完整
     *
     * @return 如果整包(数据头地址 == 已下载数据所在的地址)则返回true，反之，返回false
     */
    private boolean isPacketIntact() {
        int currentAddress = ValueHelper.reverseByteToInt(ValueHelper.captureAddress(mValues));
        int downloadedAddress = mCacheHelper.getDownloadedAddress();
        log("isPacketIntact() called:currentAddress = " + currentAddress
                + ",downloadedAddress = " + downloadedAddress);
        // Only the packet at the expected address is parsed. The expected address then moves past
        // it through getDownloadEndPoiter.
        if (currentAddress == downloadedAddress) {
            mCacheHelper.setRefuseParseSetted(false);     //重新放行下一个出错包
            int newPointer = ValueHelper.getDownloadEndPoiter(downloadedAddress, mValues);  //计算下一个待下载的地址
            mCacheHelper.setDownloadedAddress(newPointer);
            return true;
        } else if (!mCacheHelper.isRefuseParseSetted()) {   //出现丢包现象
            mCacheHelper.setRefuseParseSetted(true);
            log("isPacketIntact() called:出现丢包现象，现在从["
                    + downloadedAddress + "]地址位置开始重发,当前收到的包地址" + "["
                    + currentAddress + "]"
            );
            reviseDownloadAddress(downloadedAddress);
        }
        return false;
    }

    /**
     * 数据解压
     */
    private void compressedTail() {
        byte[] saveBytes = mCacheHelper.getCurrentCompressedData();
        int valueAble = mTagParser.isCompressedDataValuable(saveBytes);
        // Only -1 drops the block. Any other failing result leaves recording on, so bytes keep
        // being added and the check runs again at the next 5A 5A, for example when that pair
        // occurs inside the payload.
        if (valueAble == -1) {  //校验不过，丢弃当前压缩数据
            log("currentTimeStamp = " + mCacheHelper.getCurrentTimeStamp() + ",valueAble = " + valueAble);
            mCacheHelper.setStartRecord(false);
            mCacheHelper.clearCurrentCompressedData();
            mTagParser.resetTimestampAndDataHeader();
        } else if (valueAble == 0) {    //校验成功，跑数据
            // Strips the two header bytes and the length byte in front and the two tail bytes
            // behind, so only the payload reaches the decoder.
            byte[] data_zoom8 = new byte[saveBytes.length - 5];
            System.arraycopy(saveBytes, 3, data_zoom8, 0, saveBytes.length - 5);
            mCacheHelper.setFlashByteSize(mCacheHelper.getFlashByteSize() + saveBytes.length);
            short[] data_zoom = BLEDataDecompressAlgorithm.phoneDecompressData(data_zoom8);
            mCacheHelper.addCurrentTimeStampData(data_zoom);
            mCacheHelper.setStartRecord(false);
            mCacheHelper.clearCurrentCompressedData();
            mTagParser.resetTimestampAndDataHeader();
        }
    }

    /**
     * 同步下载的数据
     *
     * @param timestamp 当前时间戳
     * @param data      当前时间戳对应的一分钟数据
     * @param address   数据起始地址
     */
    private void syncDataCallback(int timestamp, short[] data, int address) {
        if (mListener != null) {
            int power = mCacheHelper.getFlashByteSize();
            // Adds the 12 bytes of the timestamp tag to the block bytes counted for this minute.
            power += 12;
            // Seconds elapsed since this timestamp was found.
            long downloadTime = System.currentTimeMillis() / 1000 - mCacheHelper.getStartRecordTime();
            mListener.onOneMinuteData(timestamp, address, data, power, downloadTime);
            // After the data is reported, a read-pointer update is sent with the minute's start
            // address.
            mListener.toSend(new UpdateReadPointerRequest((address)));
        }
    }

    /**
     * 将需要重新下载的数据地址发送给传感器
     *
     * @param address 需要重新下载的数据地址
     */
    private void reviseDownloadAddress(int address) {
        byte[] temp = ValueHelper.reverseIntToByte(address, 4);

        if (mListener != null) {
            mListener.toSend(new NextPackageAddRequest(temp));
        }
    }

    /**
     * 查看当前数据下载是否完成
     */
    private void checkScope() {
        // Runs after each parsed packet. The end callback fires once the advanced expected address
        // equals the scope end.
        if (mCacheHelper.isNowScopeDownloadFinish()) {
            log("当前设置的下载范围已经完毕，结束地址 " + "[" + mCacheHelper.getDownloadedAddress() + "]");
            if (mListener != null) {
                mListener.onEnd(StorageStatus.DATA_DOWNLOAD_SUCCESS);
            }
        }
    }

    private void log(final String msg) {
        BleLogger.INSTANCE.v(DownloadTask.TAG, "[数据下载]" + msg);
    }

}
