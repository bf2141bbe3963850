/*
 * Downloads one contiguous byte range of a remote file over HTTP and writes it into a shared
 * temporary file at the matching offset, holding up to 1 MB in memory between writes. Each read is
 * counted through the downloader's append, and each write moves this thread's position through
 * update. When the run ends, the finally block stores the final position and calls saveData. The
 * outcome is left in the finish, status, message and exception fields, which the downloader polls.
 * setCancelDownload raises a flag that is checked after each read returns.
 */
package com.renvanex.gamebox.download;

import android.content.Context;
import android.util.Log;

import com.renvanex.gamebox.util.LogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
    
    private static final String TAG = "DownloadThread";
    
    private Context mContext;
    
    private File saveFile;
    
    private URL downUrl;
    
    /**
     * Size in bytes of each thread's range; thread n covers bytes from (n-1)*block to n*block-1.
     */
    private int block;
    
    /**
     * 1-based index of this thread's range; the downloader passes i + 1.
     */
    private int threadId = -1;
    
    /**
     * Bytes of this thread's range already in the file; it starts from the stored record and grows
     * only when the buffer is written, not on every read.
     */
    private long downLength;
    
    /**
     * Becomes true only when a transfer ends uncancelled with at least Content-Length bytes; until
     * then the downloader counts this thread as still running.
     */
    private boolean finish = false;
    
    private FileDownloader downloader;
    
    // 缓冲区中尚未写入文件的字节数
    private int readLength = 0;
    
    /**
     * One 1 MB buffer per thread, filled by successive reads at offset readLength, so data reaches
     * the file in chunks of at most BYTE_LENGTH.
     */
    private byte[] buffer;
    
    private final static int BYTE_LENGTH = 1024 * 1024;
    
    private static final int READTIMEOUT = 60000;
    
    /**
     * Values set in this class: 0 while reading, 1 when done, -1 after an exception (the
     * downloader retries), -2 for a missing length, a short or cancelled transfer, or a missing
     * file (the downloader cancels everything).
     */
    private int statues;// 0:繁忙中(下载失败重连状态中),1:下载完成;-1:掉线不再连接
    
    private String message;
    
    private Exception mException;
    
    private boolean mIsCancelDownload = false;// 用户取消下载
    
    /**
     * Subtracted from downLength to get the bytes this request delivered.
     */
    private long lastDownLength = 0;// 上次刚启动下载或者恢复下载记录的大小
    
    /**
     * 初始化下载线程
     * 
     * @param downloader
     *            下载器
     * @param downUrl
     *            下载路径
     * @param saveFile
     *            保存文件
     * @param block
     *            每条线程下载的大小
     * @param downLength
     *            该线程已下载的数据长度
     * @param threadId
     *            线程Id
     */
    public DownloadThread(Context context,
            FileDownloader downloader, URL downUrl, File saveFile, int block,
            long downLength, int threadId, int hasDataThreadSize, long fileSize) {
        this.mContext = context;
        this.downUrl = downUrl;
        LogManager.d("DownloadThread downUrl:" + downUrl);
        this.saveFile = saveFile;
        this.block = block;
        this.downloader = downloader;
        this.threadId = threadId;
        this.downLength = downLength;
        lastDownLength = downLength;
        // Fields are set here but no request is made until run.
        buffer = new byte[BYTE_LENGTH];
    }
    
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // If a range remains, it is fetched. If the range is already full, the status is set to 1
        // and finish stays false. The downloader only starts threads whose position is below
        // block.
        if (downLength < block) {// 未下载完成
            
            RandomAccessFile randOut = null;
            BufferedInputStream httpStream = null;
            MultiMemberGZIPInputStream gzipInputStream = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) downUrl
                        .openConnection();
                conn.setReadTimeout(READTIMEOUT);
                conn.setConnectTimeout(READTIMEOUT);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                // Asks the server to close the connection after the response, so each restart
                // opens a fresh one.
                conn.setRequestProperty("Connection", "close");
                
                // Absolute start offset: the thread's block index times block size plus what this
                // thread already wrote, e.g. block 1000, threadId 2, downLength 300 gives 1300.
                // The product is taken in long, so files past 2 GB keep their offsets.
                long startPos = (long) block * (threadId - 1) + downLength;// 开始位置
                // The range and the seek below count the file's own bytes, so no compressed body is
                // asked for.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // The end is inclusive: block 1000 and threadId 2 give 1999. For the last thread
                // it can lie past the end of the file, and HTTP servers then serve up to the last
                // byte.
                long endPos = (long) block * threadId - 1;// 结束位置
                conn.setRequestProperty("Range", "bytes=" + startPos + "-"
                        + endPos);// 设置获取实体数据的范围
                // In "rwd" mode each write reaches storage before returning. Every thread opens
                // the same file with its own file pointer.
                randOut = new RandomAccessFile(saveFile, "rwd");
                randOut.seek(startPos);
                
                boolean gzipState = false;
                // Only an exact "gzip" header selects the multi-member GZIP reader, and the bytes
                // counted are then the decompressed ones.
                if ("gzip".equals(conn.getContentEncoding())) {
                    gzipInputStream = new MultiMemberGZIPInputStream(
                            conn.getInputStream());
                    gzipState = true;
                } else {
                    httpStream = new BufferedInputStream(conn.getInputStream());
                    gzipState = false;
                }
                // getContentLength returns -1 when the header is absent, so both -1 and 0 count as
                // a failure here.
                int totalLength = conn.getContentLength();
                
                if(totalLength <=0){
                    statues = -2;
                    finish = false;
                    downloader.update(this.threadId, 0);
                    LogManager.e("=========Thread出错  获取长度不对");
                    message = "下载失败，资源已被删除";
                    mException = new RuntimeException("file not exist");
                }else{
                    readLength = 0;
                    statues = 0;//重置繁忙状态
                    if(gzipState){
                        int tempReadLength = 0;
                        // Each read may fill at most the free part of the buffer, so readLength
                        // never exceeds BYTE_LENGTH and the >= test below fires exactly when the
                        // buffer is full.
                        while ( ( tempReadLength = gzipInputStream.read(buffer, readLength, BYTE_LENGTH - readLength) ) != -1) {
                            // The cancel check comes before the bytes of the current read are
                            // counted, so those bytes are dropped.
                            if (mIsCancelDownload) {
                                statues = -2;
                                break;
                            }
                            readLength += tempReadLength;
                            // Total progress is counted on read, so it can run up to 1 MB ahead of
                            // what is on disk.
                            downloader.append(tempReadLength);
                            if(readLength >= BYTE_LENGTH){
                                randOut.write(buffer, 0, readLength);
                                downLength += readLength;
                                downloader.update(threadId,downLength);
                                readLength = 0;
                            }
                        }
                        // Flushes the partly filled buffer left when the stream ends or the loop
                        // breaks.
                        if(readLength > 0){
                            randOut.write(buffer, 0, readLength);
                            downLength += readLength;
                            downloader.update(threadId,downLength);
                        }
                        readLength = 0;
                    }else{
                        int tempReadLength;
                        while ((tempReadLength = httpStream.read(buffer, readLength, BYTE_LENGTH - readLength)) != -1) {
                            if (mIsCancelDownload) {
                                // This branch leaves the status alone on cancel; the check after
                                // the loop sets -2 because the flag is still set.
                                break;
                            }
                            readLength += tempReadLength;
                            downloader.append(tempReadLength);
                            if(readLength < BYTE_LENGTH){
                                continue;
                            }
                            randOut.write(buffer, 0, readLength);
                            downLength += readLength;
                            downloader.update(threadId,downLength);
                            readLength = 0;
                        }
                        if(readLength > 0){
                            randOut.write(buffer, 0, readLength);
                            downLength += readLength;
                            downloader.update(threadId,downLength);
                        }
                        readLength = 0;
                    }
                    LogManager.e("=========downLength?" + downLength + "\t block:" + block + "\ttotalLength:" + totalLength);
                    // The bytes read by this request are compared with this response's
                    // Content-Length, the remaining range. On failure or cancel the stored position
                    // is set to 0, but the finally block then stores downLength again.
                    if (mIsCancelDownload || downLength - lastDownLength < totalLength) { // 下载失败
                        statues = -2;
                        finish = false;
                        downloader.update(this.threadId, 0);//下载失败或者暂停重置为0
                        LogManager.e("=========Thread出错");
                        message = "下载出错";
                        mException = new RuntimeException("download error");
                    }else{
                        statues = 1;
                        finish = true;
                        LogManager.e("=========Thread完成");
                    }
                    // readLength is already 0 here, so the finally block writes nothing from the
                    // released buffer.
                    buffer = null;
                    print("Thread "+ this.threadId+ " download finish");
                }
            } catch (Exception e) {
                finish = false;
                String msg = e.toString();
                // -1 marks the failure as retryable for the downloader unless the branch below
                // turns it into -2.
                statues = -1;
                LogManager.e("下载过程异常:" + msg);
                // The decision rests on the text of e.toString(), which starts with the
                // exception's class name.
                if (msg.contains("Connection timed out") || msg.contains("SocketTimeoutException") || msg.contains("unexpected end of stream")) {
                    LogManager.e("超时异常");
                    
                    message = "与服务器连接超时，请稍后再试";
                    mException = e;
                } else if (msg.contains("FileNotFoundException")) {
                    statues = -2;
                    finish = false;
                    downloader.update(this.threadId, 0);//异常结束，重置为0
                    message = "安装包文件被删，请点击重试重新下\ufffd?";
                    mException = new RuntimeException("file is delete");
                } else {
                    LogManager.e("其他异常:" + msg);
                    message = "与服务器连接超时，请稍后再试";
                    mException = e;
                }
            } finally {
                // Bytes still buffered after an exception are written so the stored position
                // matches the file; a failed write is only printed.
                if (readLength > 0) {
                    try {
                        randOut.write(buffer, 0, readLength);
                        downLength += readLength;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // This overrides any earlier update to 0. saveData persists the whole shared map,
                // so the last thread to finish stores every thread's position.
                downloader.update(this.threadId, downLength);
                downloader.saveData();// 将下载的进度保存起来
                try {
                    if (randOut != null) {
                        randOut.close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                    if (httpStream != null) {
                        httpStream.close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
                }catch(Exception e){
                    e.printStackTrace();
                }
                
            }
        } else if (downLength == block) {
            statues = 1;
            LogManager.e("下载===========");
        }
    }
    
    private static void print(String msg){
        Log.i(TAG, msg);
    }
    
    /**
     * 下载是否完成
     * 
     * @return
     */
    public boolean isFinish() {
        return finish;
    }
    
    public void setCancelDownload(boolean isCancel) {
        mIsCancelDownload = isCancel;
    }
    
    /**
     * 已经下载的内容大小
     * 
     * @return 该线程已下载的数据长度
     */
    public long getDownLength() {
        return downLength;
    }
    
    public Exception getException() {
        return mException;
    }
    
    public int getStatues() {
        return statues;
    }
    
    /**
     * Lets the caller overwrite the status the polling loop reads.
     */
    public void setStatues(int statues) {
        this.statues = statues;
    }
    
    public String getMessage() {
        return message;
    }
}
