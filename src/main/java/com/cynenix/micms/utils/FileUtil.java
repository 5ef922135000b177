/*
 * Maps command codes to data file names, creates and appends to those files, and parses a stored
 * ECG file back into samples. readECGData reads 13-byte records and turns each into 8 samples via
 * DataProgress.forReportData. It fills isLeadOffs in step with the array it returns. stop() clears
 * the shared volatile isRead flag so another thread can end a read in progress.
 */
package com.cynenix.micms.utils;

import com.cynenix.micms.connection.process.DataProgress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Set at the start of each readECGData call and cleared only by stop(); it is volatile so a
     * read on another thread sees the change.
     */
    private static volatile boolean isRead;
    /**
     * Replaced on every read. Index k is 1 if the record that produced sample k had a zero last
     * byte, else 0.
     */
    public static short[] isLeadOffs;

    /**
     * 获取数据文件名
     *
     * @param command 命令码
     * @return 数据文件名
     */
    public static String getFileNameSuf(int command) {
        String fileNameSuf = "";
        switch (command) {
            case 4007:
                fileNameSuf = ConstValue.SP_INF_FILENAME;
                break;
            case 4008:
                fileNameSuf = ConstValue.SP_ECG_FILENAME;
                break;
            case 4009:
                fileNameSuf = ConstValue.SP_STEP_COUNTER_FILENAME;
                break;
        }
        // Any other command yields an empty suffix.
        return fileNameSuf;
    }

    /**
     * 创建文件
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public static void createFile(String filePath, String fileName) throws IOException {
        File fileDir = new File(filePath);
        File file = new File(filePath, fileName);

        // Parent directories are created first so the file has a directory to go in.
        if (!fileDir.isDirectory()) {
            fileDir.mkdirs();
        }

        if (file.exists()) {
            file.delete();
        } else {
            file.createNewFile();
        }
    }

    /**
     * 追加数据写入已创建的文件中
     *
     * @param srcData  数据源
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public static void writeFile(byte[] srcData, String filePath, String fileName) throws IOException {
        BufferedOutputStream boutStream = null;
        FileOutputStream foutStream = null;
        try {
            File file = new File(filePath, fileName);
            // Opened in append mode, so each call adds srcData after what earlier calls wrote.
            foutStream = new FileOutputStream(file, true);
            boutStream = new BufferedOutputStream(foutStream);
            boutStream.write(srcData);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing happens only when the buffered stream exists, and flushing first pushes its
            // buffered bytes to the file.
            if (boutStream != null) {
                boutStream.flush();
                boutStream.close();
                foutStream.close();
            }
        }

    }

    /**
     * 读取数据，并转码
     *
     * @param filePathName 文件路径
     */
    public static short[] readECGData(String filePathName) {
        isRead = true;

        try (FileInputStream inStream = new FileInputStream(filePathName)) {
            //获取文件中存储的数组的大小
            int srcLen = inStream.available() * 8 / 13;
            //定义原始数据数组大小
            int srcLength;
            //根据实际情况选择数组的大小
            if (srcLen > 11059200) {
                // Larger files are capped at this many samples, and later records are dropped by
                // the pos check.
                srcLength = 11059200;
            } else {
                srcLength = srcLen;
            }
            //初始化数组
            short[] srcBuffer = new short[srcLength];
            isLeadOffs = new short[srcLength];

            /**
             * 读取存储的原始数据，并分段解析存储进数组中
             */
            int bufferSize = 748800;
            //定义每次取出的长度
            byte[] temBuffer = new byte[bufferSize];
            //每个完整缓冲区解析出的数据个数
            int samplesPerBuffer = bufferSize / 13 * 8;
            //定义读取长度
            int len;
            //下标计数器
            int index = 0;
            // If stop() clears isRead between reads, the loop exits and the partly filled array is
            // returned.
            while ((len = inStream.read(temBuffer)) != -1 && isRead) {
                //用于存储需要处理的字节数据
                byte[] handleBuffer = new byte[13];
                // Reads of 13 bytes or fewer are not parsed, but index still advances.
                if (len > 13) {
                    //初始化循环次数计数器
                    int dataForReportSize = 0;
                    for (int i = 0; i < len; i += 13) {
                        if (!isRead) {
                            // Stopping in the middle of a buffer returns null instead of partial
                            // data.
                            return null;
                        }
                        //把需要处理的字节数据拷贝到临时数组
                        System.arraycopy(temBuffer, i, handleBuffer, 0, 13);

                        short[] srcData = DataProgress.forReportData(handleBuffer);
                        // Each record has one lead-off flag, shared by its 8 samples.
                        short isLeadOff = (short) (handleBuffer[12] == 0 ? 1 : 0);

                        for (int j = 0; j < 8; j++) {
                            // Block offset plus record offset. For example, in the second buffer
                            // (index 1), third record (dataForReportSize 2), with j 3: 460800 + 16
                            // + 3 = 460819.
                            int pos = index * samplesPerBuffer + j + dataForReportSize * 8;
                            if (pos >= srcLength) {
                                break;
                            }
                            srcBuffer[pos] = srcData[j];
                            isLeadOffs[pos] = isLeadOff;
                        }
                        ++dataForReportSize;
                    }
                }
                ++index;
            }
            return srcBuffer;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the caller gets null, while isLeadOffs may already hold a new,
            // partly filled array.
            return null;
        } finally {
            System.gc();
        }
    }

    public static synchronized void stop() {
        isRead = false;
    }
}
