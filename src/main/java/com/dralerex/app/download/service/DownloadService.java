/*
 * Android service that starts one Downloader per file URL and turns its Handler messages into
 * "updateUI" broadcasts. onStartCommand passes a start request to startDownload, which skips URLs
 * already in the static downloaders map. Success and failure remove the downloader from the map
 * before broadcasting, so the same URL can be started again. onDestroy cancels and clears every
 * entry.
 */
package com.dralerex.app.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dralerex.app.download.downloader.Downloader;
import com.dralerex.app.download.tool.CallOtherOpeanFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理
 *
 */
public class DownloadService extends Service {
	
	public static final String ACTION_START = "start";
	public static final String ACTION_KEY = "action";
	
	/**
	 * Static, so the map outlives a single service instance; keys are the file URLs, which are
	 * also the obj of every message.
	 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the service
	 * and handleMessage runs there; every branch broadcasts updateUI with an action extra equal to
	 * msg.what.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			if (msg.what == Downloader.DOWNLOAD_PROGRESS){
				String url = (String) msg.obj;
				int completeSize = msg.arg1;
				int totalSize = msg.arg2;
				intent = new Intent();  
		        intent.setAction("updateUI");  
		        intent.putExtra(Downloader.DONWLOAD_ACTION, Downloader.DOWNLOAD_PROGRESS);
		        intent.putExtra(Downloader.DONWLOAD_COMPLETE_SIZE, completeSize);
		        intent.putExtra(Downloader.DONWLOAD_TOTAL_SIZE, totalSize);
		        intent.putExtra(Downloader.DONWLOAD_FILE_URL, url);
		        print("下載:"+completeSize+"\t"+totalSize);
		        sendBroadcast(intent);
			}else if (msg.what == Downloader.DOWNLOAD_SUCCESS){
				String fileUrl = (String) msg.obj;
				// Removal calls cancel on the finished downloader, which only marks it cancelled,
				// then frees the URL for a new start.
				removeDownloader(fileUrl);
				intent = new Intent();  
		        intent.setAction("updateUI");  
		        intent.putExtra(Downloader.DONWLOAD_ACTION, Downloader.DOWNLOAD_SUCCESS);
		        intent.putExtra(Downloader.DONWLOAD_FILE_URL, fileUrl);
		        print("下載完成---------"+fileUrl);
		        sendBroadcast(intent);
			}else if (msg.what==Downloader.DOWNLOAD_FAILED){
				String fileUrl = (String) msg.obj;
				removeDownloader(fileUrl);
				intent = new Intent();
				intent.setAction("updateUI");
				intent.putExtra(Downloader.DONWLOAD_ACTION,Downloader.DOWNLOAD_FAILED);
				intent.putExtra(Downloader.DONWLOAD_FILE_URL,fileUrl);
				sendBroadcast(intent);
				print("下载失败---"+fileUrl);
			}else if (msg.what==Downloader.DOWNLOAD_CANCEL){
				// Unlike success and failure, this branch leaves the downloader in the map.
				String fileUrl = (String) msg.obj;
				intent = new Intent();
				intent.setAction("updateUI");
				intent.putExtra(Downloader.DONWLOAD_ACTION,msg.what);
				intent.putExtra(Downloader.DONWLOAD_FILE_URL,fileUrl);
				sendBroadcast(intent);
				print("取消下载---"+fileUrl);
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // The result of mkdirs is ignored; Downloader creates each target folder again before
        // downloading.
        File f = new File("/mnt/sdcard/xue_docs");
        if (!f.exists()) {
            f.mkdirs();
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		// 服务被系统重启时 intent 可能为 null
		if (intent != null) {
			String fileUrl = intent.getStringExtra(Downloader.DONWLOAD_FILE_URL);
			String flag = intent.getStringExtra(ACTION_KEY);
			if (ACTION_START.equals(flag)){
				startDownload(fileUrl);
			}
		}

		// Returns the base class's restart mode unchanged.
		return super.onStartCommand(intent, flags, startId);
	}
	public void startDownload(String fileUrl){
		String downPath = fileUrl;
		String savePath = CallOtherOpeanFile.getSavePath(fileUrl);
		Downloader downloader = downloaders.get(downPath);
		// A second start for the same URL only shows a toast until the first one succeeds or
		// fails.
		if(downloader==null){
			Downloader report = new Downloader(downPath, savePath, DownloadService.this, mHandler);
			downloaders.put(downPath, report);
			report.ossDownload(downPath,savePath);
		}else{	
			Toast.makeText(this, "文档已在下载列表中", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void removeDownloader(String url){
		print("刪除"+url+"--------------");
		Downloader downloader = downloaders.get(url);
		if (downloader!=null){
            downloader.cancel();
			downloaders.remove(url);
		}
	}

	public void onDestroy() {
        // Cancelling before clearing stops running transfers and silences their callbacks, which
        // could otherwise post to mHandler after the service is gone.
        for (Downloader d:downloaders.values()){
            d.cancel();
        }
        downloaders.clear();

		print("Service----------------退出");
		super.onDestroy();
	}  

	private void print(String msg){
		Log.d("DownloadService", msg);
	}
}
