/*
 * Downloads one file of a size known in advance by splitting it into equal blocks, each fetched by
 * a DownloadThread into one temporary file. connectServer, called from the constructor, fixes the
 * file names, the thread count and the block size, resuming from per-thread positions stored by
 * URL when the temp file still exists. download then starts the threads on a shared executor and
 * polls them every second. It restarts failed threads up to a shared limit, cancels on fatal
 * errors or a long stall, and reports total size, status and speed to the listener. When the
 * threads end without cancellation, the temp file is renamed to its final name and the stored
 * record is deleted.
 */
package com.renvanex.gamebox.download;

import android.content.Context;

import com.renvanex.gamebox.dao.DownloadDao;
import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.MapVO;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载器
 * 带重连次数
 */
public class FileDownloader {
    
    private static final String TAG = "FileDownloader";
    
    private Context mContext;
    
    /**
     * The retry test is mReconnect <= 20, so up to 21 restarts are allowed in total, shared by all
     * threads.
     */
    public static final int RECONNECT_COUNT = 20;// 重连次数
    
    private static final int RESPONSE_CODE = 200;// http响应消息码
    
    public static final String RESPONSERROR = "server no response";// 连接失败
    
    public static final String URLERROR = "don't connection this url";// url错误
    
    private URL mUrl;
    
    private File mSaveTmpFile;
    
    /**
     * Range size per thread: the file size divided by the thread count, rounded up.
     */
    private int mBlock;
    
    private String message = "";
    
    private String mTrueFileName;
    
    /** 下载路径 **/
    private String mDownloadUrl;
    
    private int mMapId;
    
    /** 下载线程 **/
    private DownloadThread[] mThreads;
    
    /** 下载的文件大小 */
    private long mFileSize;
    
    /** 已下载的大小 */
    private long mDownloadSize;
    
    /**
     * Maps a 1-based thread id to the bytes written in that thread's range. The threads write to
     * it while the poll loop reads it, and it is stored under the download URL.
     */
    private Map<Integer, Long> mData = new ConcurrentHashMap<Integer, Long>();
    
    /**
     * 获取文件大小
     * 
     * @return
     */
    public long getFileSize() {
        return mFileSize;
    }
    
    private Exception exception = null;
    
    private DownloadDao mDownloadDao;
    
    private int mReconnect = 0;
    
    private int count = 0;
    
    private int usedTime = 0;
    
    private MapDao mMapDao;
    
    private MapVO mMapInfo;
    
    private File mFileSaveDir;
    
    /** 临时下载文件名 **/
    private String mTempFileName;
    
    private File mSaveTrueFile;
    
    private HttpURLConnection mHttpURLConnection;
    
    private long mStartTime;
    
    private long mCurTime;
    
    private int mStatues;
    
    private Exception mException;
    
    private String mMessage;
    
    /**
     * Total from the previous poll, used for the speed.
     */
    private long mLastDownloadSize;
    
    private boolean mIsCancelDownload;
    
    /**
     * Consecutive polls at zero speed; more than 10 cancels the download.
     */
    private int mZeroCount;
    
    private File mNewFile;
    
    private File mSourceFile;
    
    /**
     * 构建文件下载器
     * 
     * @param parentDir
     *            文件保存目录
     * @param threadNum
     *            下载线程数
     */
    public FileDownloader(Context context, File parentDir, int threadNum,
            MapVO info, MapDao mapDao) {
        // The constructor calls connectServer right away, so a bad size or name throws from here
        // as a RuntimeException.
        this.mContext = context;
        mMapInfo = info;
        mMapId = info.getId();
        mMapDao = mapDao;
        this.mFileSaveDir = parentDir;
        mDownloadDao = new DownloadDao(context);
        mDownloadUrl = info.getLink();
        connectServer(threadNum);
        
    }
    
    /**
     * 获取线程数
     */
    public int getThreadSize() {
        return mThreads.length;
    }
    
    /**
     * 累计已下载大小
     * 
     * @param size
     */
    protected synchronized void append(int size) {
        // Synchronized because every thread adds to the same total after each read.
        mDownloadSize += size;
    }
    
    /**
     * 更新指定线程最后下载的位置
     * 
     * @param threadId
     *            线程id
     * @param pos
     *            最后下载的位置
     */
    protected synchronized void update(int threadId, long pos) {
        mData.put(threadId, pos);
    }
    
    /**
     * 保存记录文件
     */
    public void saveData() {
        LogManager.e("===========下载暂停保存数据");
        // Writes the whole position map under the URL; each thread calls this when its run ends.
        mDownloadDao.update(mDownloadUrl, mData);
    }
    
    public String getDownLoadUrl() {
        return mDownloadUrl;
    }
    
    /**
     * 连接服务器
     * 
     * @param threadNum
     *            线程数目
     */
    public void connectServer(int threadNum) {
        try {
            mUrl = new URL(mDownloadUrl);
            // The size comes from the map record, not from a server request; zero or less stops
            // setup.
            mFileSize = mMapInfo.getSize();
            if (mFileSize <= 0) {
                throw new RuntimeException("Unkown file size ");
            }
            String name = mMapInfo.getName();
            mTrueFileName = name + ".zip";
            mTempFileName = name + ".tmp";
            LogManager.d("mTrueFileName:" + mTrueFileName + ",mTempFileName:" + mTempFileName);
            // 构建下载路径
            File saveFile = new File(mFileSaveDir, mTempFileName);
            mSaveTmpFile = saveFile;
            mSaveTrueFile = new File(mFileSaveDir + "/" + mTrueFileName);
            // Canonical paths resolve ".." segments and links, so a name that would place either
            // file outside the save directory is rejected.
            if (!isInsideDir(mFileSaveDir, saveFile) || !isInsideDir(mFileSaveDir, mSaveTrueFile)) {
                throw new RuntimeException("Invalid file name " + name);
            }
            // 查看本地 是否存在下载记录
            Map<Integer, Long> logdata = mDownloadDao.getData(mDownloadUrl);
            // Resuming needs both a stored record and the temp file. The thread count then comes
            // from the record, and threadNum is ignored.
            if (logdata.size() > 0 && saveFile.exists()) { // 如果存在下载记录 并且之前下载的文件存在
                mThreads = new DownloadThread[logdata.size()];
                for (Map.Entry<Integer, Long> entry : logdata.entrySet()) {
                    mData.put(entry.getKey(), entry.getValue());
                }
            } else {
                mThreads = new DownloadThread[threadNum];
            }
            // On a fresh start mData is empty and this is skipped. On resume the keys must be
            // 1..n, because a missing key makes the unboxing throw, and that is wrapped below.
            if (mData.size() == mThreads.length) {
                for (int i = 0; i < mThreads.length; i++) {
                    mDownloadSize += mData.get(i + 1);
                }
            }
            // Rounds up: 10 bytes over 3 threads gives 4, so the ranges are 0-3, 4-7 and 8-11.
            mBlock = (int) ((mFileSize % mThreads.length) == 0 ? mFileSize
                    / mThreads.length : mFileSize / mThreads.length + 1);
            
        } catch (Exception e) {
         e.printStackTrace();
         // a downloader that cannot start fails here, as a download error
         throw new RuntimeException(e);
        }
    }
    
    private int getFileSize(String url) {
        return 0;
    }
    
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops "/data/a" from matching "/data/ab/x".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * 下载文件
     * 
     * @param listener
     *            监听器
     * @return 已下载文件大小
     * @throws Exception
     */
    public long download(DownloadProgressListener listener) throws Exception {
        LogManager.e("下载线程启动download  大小:" + mFileSize);
        try {
            // With no usable record, every thread id 1..n starts at position 0.
            if (mData.size() != mThreads.length) {
                mData.clear();
                for (int i = 0; i < mThreads.length; i++) {
                    mData.put(i + 1, (long) 0);
                }
            }
            for (int i = 0; i < mThreads.length; i++) {
                long downLength = mData.get(i + 1);
                // Threads whose range is full stay null and are skipped by the poll loop.
                if (downLength < mBlock && mDownloadSize < mFileSize) {
                    mThreads[i] = new DownloadThread(mContext, this, mUrl, mSaveTmpFile, mBlock, mData.get(i + 1),
                            i + 1, mThreads.length, mFileSize);
                    mThreads[i].setPriority(10);
                    DownloadExecutorServiceUtil.getInstance().execute(mThreads[i]);
                } else {
                    mThreads[i] = null;
                }
            }
            // Replaces any old record with the current positions before waiting.
            mDownloadDao.delete(mDownloadUrl);
            mDownloadDao.save(mDownloadUrl, mData);
            
            boolean isAllFinish = true;// 下载结束
            int downloadSpeed = 0;
            mStartTime = System.currentTimeMillis();
            mStatues = 0;
            // Despite its name, the flag means at least one started thread has not finished;
            // cancellation breaks out below.
            while (isAllFinish) {
                Thread.sleep(1000);
                isAllFinish = false;
                for (int i = 0; i < mThreads.length; i++) {
                    if (mThreads[i] != null && !mThreads[i].isFinish()) {
                        isAllFinish = true;
                        if (mThreads[i].getStatues() < 0) {
                            mStatues = mThreads[i].getStatues();
                            mMessage = mThreads[i].getMessage();
                            mException = mThreads[i].getException();
                            LogManager.d("mStatues:" + mStatues + ",mMessage:" + mMessage);
                            // Status -2 cancels every thread; continue checks the rest, and the
                            // loop ends on the cancel flag.
                            if (mStatues == -2) {
                                mStatues = -1;
                                this.cancelDownload();
                                continue;
                            }
                            // 如果下载失败,再重新下载
                            if (!Utils.isNetWorkAvaiable(mContext)) {
                                mStatues = -1;
                                this.cancelDownload();
                                mMessage = "下载失败,请检查网络";
                                break;
                            }
                            if (mReconnect <= RECONNECT_COUNT) {
                                mReconnect++;
                                Thread.sleep(200);
                                 // The restart resumes from the position stored for that thread.
                                 mThreads[i] = new DownloadThread(mContext, this, mUrl, mSaveTmpFile, mBlock, mData.get(i + 1),
                                                                i + 1, mThreads.length, mFileSize);
                                mStatues = 0;
                                mThreads[i].setPriority(10);
                                DownloadExecutorServiceUtil.getInstance().execute(mThreads[i]);
                            } else {
                                mStatues = -1;// 掉线不再连接
                                this.cancelDownload();// 停止所有线程
                                break;
                            }
                        }
                    }
                }
                if (listener != null) {
                    mCurTime = System.currentTimeMillis();
                    // The first poll has no previous total, so the speed is not computed and keeps
                    // its last value, which starts at 0.
                    if (mLastDownloadSize > 0) {//如果未刚开始的话不用计算
                        // The interval is kept in milliseconds, so a poll of 1.2 s counts as 1.2 s.
                        float spaceTimeF = (mCurTime - mStartTime) / 1000f;
                        if (spaceTimeF > 0) {
                            // Bytes per second: 600000 bytes over 1200 ms gives 500000.
                            downloadSpeed = (int) ((mDownloadSize - mLastDownloadSize) * 1000 / (mCurTime - mStartTime));
                        }
                    }
                    mStartTime = mCurTime;
                    mLastDownloadSize = mDownloadSize;
                    if(downloadSpeed == 0){
                        mZeroCount ++;
                    }else{
                        mZeroCount = 0;
                    }
                    // More than 10 zero-speed polls in a row, about 11 seconds, cancel the
                    // download with status -2.
                    if(mZeroCount > 10){
                        LogManager.e("速度为0次数超过10次,重新下载");
                        mStatues = -2;
                        mMessage = "网络连接失败";
                        this.cancelDownload();
                    }
                    listener.onDownloadSize(mDownloadSize, mStatues, downloadSpeed, mMessage, mException);
                }
                if(mIsCancelDownload){
                    LogManager.e("被取消");
                    break;
                }
            }
            
            // On cancellation the temp file and its record stay for a later resume.
            if(!mIsCancelDownload){
                if (listener != null) {
                    String trueFile = mSaveTrueFile.getName();
                    // The file is renamed before the listener is called. For names ending in
                    // "patch" the real status is passed; otherwise status 1 once the rename has
                    // worked, else -1 with the record kept.
                    if(trueFile != null && (trueFile.endsWith("patch") || trueFile.endsWith("PATCH"))){
                        mSaveTmpFile.renameTo(mSaveTrueFile);
                        mDownloadDao.delete(mDownloadUrl);
                        listener.onDownloadSize(mDownloadSize, mStatues, downloadSpeed, mMessage, mException);
                    }else{
                        boolean renamed = mSaveTmpFile.renameTo(mSaveTrueFile);
                        if (renamed) {
                            mDownloadDao.delete(mDownloadUrl);
                        }
                        listener.onDownloadSize(mDownloadSize, renamed ? 1 : -1, downloadSpeed, mMessage, mException);
                    }
                    
                }
            }
        } catch (Exception e) {
            // An exception here, such as an interrupted sleep, reaches the listener as status -1
            // with speed 0.
            LogManager.printStackTrace(e);
            if (listener != null) {
                listener.onDownloadSize(mDownloadSize, -1, 0, "", e);
            }
            LogManager.e("下载线程启动download  错误");
        }
        // Returns bytes counted on read, which can exceed what was written.
        return mDownloadSize;
    }
    
    public void mergeFiles() {
        // Only deletes files named after the temp name plus 1..n in the save directory; no content
        // is read or joined.
        for (int i = 0; i < mThreads.length; i++) {
            File partDLTempFileName = new File(mFileSaveDir, mTempFileName + (i + 1));
            partDLTempFileName.delete();
        }
        System.out.println("合并文件  end......");
    }
    
    
    public void cancelDownload() {
        // Does nothing if setup failed before the thread array existed.
        if (mThreads == null) {
            return;
        }
        // Sets the flag that ends the poll loop, then asks each started thread to stop after its
        // current read.
        mIsCancelDownload = true;
        for (int i = 0; i < mThreads.length; i++) {
            DownloadThread thread = mThreads[i];
            if (thread != null) {
                thread.setCancelDownload(true);
            }
        }
    }

    /**
     * 获取Http响应头字段
     * 
     * @param http
     * @return
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        // Headers are read by index until getHeaderField returns null. Index 0 is often the status
        // line with a null key, and a repeated key keeps its last value.
        for (int i = 0;; i++) {
            String fieldValue = http.getHeaderField(i);
            if (fieldValue == null)
                break;
            header.put(http.getHeaderFieldKey(i), fieldValue);
        }
        return header;
    }
}
