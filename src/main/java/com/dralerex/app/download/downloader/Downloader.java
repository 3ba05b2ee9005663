/*
 * Runs one resumable download of an object from the shared file bucket into a local path and
 * reports its outcome to a Handler. ossDownload first makes the target folder, then starts a
 * background transfer. That transfer's callbacks post DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS or
 * DOWNLOAD_FAILED messages carrying the object key in obj. The state field is shared between the
 * caller and those callbacks: cancel sets it to DOWNLOAD_CANCEL, after which every callback drops
 * its message. DownloadService creates one instance for each URL it starts.
 */
package com.dralerex.app.download.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.dralerex.app.download.dao.Dao;
import com.dralerex.app.download.service.OSSServiceUtil;

import java.io.File;

/**
 * 下载
 */
public class Downloader {
    private static String TAG = "Downloader";

    /**
     * Intent extra keys that DownloadService uses in its broadcasts; the message codes below
     * become the value of the action extra.
     */
    public static final String DONWLOAD_TOTAL_SIZE = "totalSize";
    public static final String DONWLOAD_COMPLETE_SIZE = "completeSize";
    public static final String DONWLOAD_FILE_URL = "fileUrl";
    public static final String DONWLOAD_ACTION = "action";

    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_FAILED = 3;
    public static final int DOWNLOAD_CANCEL = 4;

    /**
     * Internal states; cancel stores DOWNLOAD_CANCEL (4) in the same field, outside this 0 to 3
     * range, so the callbacks can tell a cancelled task from all of these.
     */
    private static final int INIT = 0;  //初始状态，尚未开始
    private static final int DOWNLOADING = 1;	//下载中
    private static final int COMPLETE = 2;	//下载完成
    private static final int FAILED = 3;		//下载失败
        
    private Dao dao;
    private OSSService ossService;
    private OSSBucket ossBucket;

    private Context context;
    private int state;

    /*上次发送进度消息的时间*/
    private long lastTimeMillis;
    /**
     * Minimum gap in milliseconds between progress messages; lastTimeMillis starts at 0, so the
     * first progress callback always passes the check.
     */
    private long timeScap = 200;

    private Handler mHandler;
    private TaskHandler mTaskHandler;
    private int threadCount;

    /**
     * The bucket handle is taken from the shared static service at construction, so every download
     * of this instance reads from the file bucket.
     */
    public Downloader(String downPath,String savePath,Context context,Handler mHandler) {
        this.state = INIT;
        this.context = context;
        this.mHandler = mHandler;

        dao = new Dao(context);

        ossService = OSSServiceUtil.ossService;
        ossBucket = ossService.getOssBucket(OSSServiceUtil.fileBucketName);
    }

    /**
     * src is the object key and also the obj of every message sent, which lets the receiver tell
     * downloads apart; des is the full local file path.
     */
    public void ossDownload(final String src, String des) {
        state = DOWNLOADING;

        // Creating the folder of des must succeed before the download starts; on an exception
        // the service gets DOWNLOAD_FAILED with src and the user sees a toast.
        try {
            // A null parent makes f.exists() throw, which lands in the same catch and is reported
            // as a failed download.
            File f = new File(des).getParentFile();
            if (!f.exists() && !f.mkdirs()){
                throw new java.io.IOException("cannot create " + f);
            }
        }catch (Exception e){
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = DOWNLOAD_FAILED;
            message.obj = src;
            mHandler.sendMessage(message);
            Toast.makeText(context,"下载失败，请检查SD卡是否存在",Toast.LENGTH_SHORT).show();
            return;
        }

        OSSFile bigFile = ossService.getOssFile(ossBucket, src);
        System.out.println("download bigFile " + bigFile);

        // The returned handle is kept so cancel can stop the transfer; the callbacks run later, so
        // state may have changed by the time they fire.
        mTaskHandler = bigFile.ResumableDownloadToInBackground(des, new GetFileCallback() {
            @Override
            public void onSuccess(String objectKey, String storagePath) {
                if (state!=DOWNLOAD_CANCEL) {
                    Log.d(TAG, "[onSuccess] - " + objectKey + " storage path: " + storagePath);
                    state = COMPLETE;
                    Message message = Message.obtain();
                    message.what = DOWNLOAD_SUCCESS;
                    message.obj = src;
                    mHandler.sendMessage(message);
                }
            }
            
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                if (state!=DOWNLOAD_CANCEL) {
                    Log.d(TAG, "[onProgress] - current download: " + objectKey + " bytes:" + byteCount + " in total:" + totalSize);
                    long currentTime = System.currentTimeMillis();
                    // 限制进度消息的发送频率，下载完成时总是发送
                    if (byteCount == totalSize || currentTime - lastTimeMillis > timeScap) {
                        lastTimeMillis = currentTime;
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_PROGRESS;
                        message.obj = src;
                        message.arg1 = byteCount;
                        message.arg2 = totalSize;
                        mHandler.sendMessage(message);
                    }
                }
            }
            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                if (state!=DOWNLOAD_CANCEL) {
                    state = FAILED;
                    Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
                    ossException.printStackTrace();

                    Message message = Message.obtain();
                    message.what = DOWNLOAD_FAILED;
                    message.obj = src;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    public void cancel(){
        // The task is only cancelled while downloading, but state is set either way, so a call
        // after success or failure just silences later callbacks; DownloadService relies on this
        // when it removes a finished downloader.
        if (mTaskHandler!=null && state==DOWNLOADING){
            mTaskHandler.cancel();
        }
        state = DOWNLOAD_CANCEL;
    }
}
