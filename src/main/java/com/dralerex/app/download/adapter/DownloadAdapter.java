/*
 * Backs a list of download entries: each DownloadItem is bound to a row that shows title, size,
 * thumbnail and download state, and row clicks open, download, mail or delete the document.
 * addData is the entry point. On its first call it scans the local documents folder into
 * localFileNames. It then gives each item a fresh FileState, marked finished when the last path
 * segment of the item's URL names a local file, and records the item's position by URL in
 * posUrlMap. Downloads are handed to DownloadService by intent, and onDownloadComplete adds the
 * finished file name to localFileNames. localFileNames stays null until addData runs, so
 * checkExits, deleteFile and onDownloadComplete rely on addData having been called first.
 */
package com.dralerex.app.download.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerex.app.R;
import com.dralerex.app.download.downloader.Downloader;
import com.dralerex.app.download.entity.FileState;
import com.dralerex.app.download.service.DownloadService;
import com.dralerex.app.download.tool.CallOtherOpeanFile;
import com.dralerex.app.model.DownloadItem;
import com.dralerex.app.ui.DownloadMailSetting;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.utils.NetWorkUtils;
import com.dralerex.app.utils.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadAdapter extends BaseAdapter {

    /** 本地文件名称 */
    private Set<String> localFileNames;
    /** 数据集 */
    private List<DownloadItem> downloadItems;
    private Activity mContext;
    private Mode mode = Mode.common;
    /**
     * Maps each non-empty file URL to the index its item got in downloadItems; a URL added twice
     * keeps the later index.
     */
    private Map<String, Integer> posUrlMap;

    public DownloadAdapter(Activity mContext) {
        this.mContext = mContext;
        this.downloadItems = new ArrayList<DownloadItem>();
        this.posUrlMap = new HashMap<String,Integer>();
    }

    /**
     * Redraws every row because getView reads mode on each bind to choose the delete layout and
     * the scroll offset.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public int getCount() {
        return downloadItems != null ? downloadItems.size() : 0;
    }

    @Override
    public DownloadItem getItem(int position) {
        return downloadItems.get(position);
    }
    /**
     * Gives -1 for URLs never added and for null or empty URLs, which addData leaves out of
     * posUrlMap; for example, after adding items with URLs a then b to an empty adapter,
     * getPosition of b is 1.
     */
    public int getPosition(String fileUrl) {
        Integer pos = posUrlMap.get(fileUrl);
        return pos != null ? pos.intValue() : -1;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Child views are looked up only when a row is inflated; recycled rows reuse the holder
        // kept in their tag.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.download_list_item, null);
            holder = new ViewHolder();
            //取控件
            holder.mTitle = (TextView) convertView.findViewById(R.id.dlTitle);
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.fileSize);
            holder.mDownloadLocal = (ImageView) convertView.findViewById(R.id.dlLocal);
            holder.mDownloadMail = (ImageView) convertView.findViewById(R.id.dlMail);
            holder.downloadItem = (ViewGroup)convertView.findViewById(R.id.downloadItem);
            holder.fileDelete = convertView.findViewById(R.id.fileDelete);
            //将控件放入tag tagView的属性
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final DownloadItem downloadItem = getItem(position);
        if (mode == Mode.common) {
            ((View) holder.fileDelete.getParent()).setVisibility(View.INVISIBLE);
            holder.fileDelete.setFocusable(false);
            holder.fileDelete.setVisibility(View.INVISIBLE);
            // Resetting the scroll matters because a recycled row may still carry the delete-mode
            // offset from an earlier bind.
            holder.downloadItem.setScrollX(0);
        } else {
            ((View) holder.fileDelete.getParent()).setVisibility(View.VISIBLE);
            // Only rows whose file name is among the known local files show the delete control.
            if (checkExits(downloadItem.fileUrl)) {
                holder.fileDelete.setVisibility(View.VISIBLE);
            } else {
                holder.fileDelete.setVisibility(View.GONE);
            }
            holder.fileDelete.setFocusable(true);
            // A negative scrollX shifts the row content right by the download_offset dimension,
            // which uncovers the delete column.
            holder.downloadItem.setScrollX((int) -mContext.getResources()
                    .getDimension(R.dimen.download_offset));
        }

        //给控件赋值
        holder.mTitle.setText(downloadItem.title);
        holder.mFileSize.setText(SizeUtil.ByteConversionGBMBKB(downloadItem.fileSize));
        // A null or empty thumbPic loads an empty path and falls back to the default image.
        ImageUtil.load(mContext, (downloadItem.thumbPic == null || downloadItem.thumbPic.length == 0) ? "" : downloadItem.thumbPic[0], R.drawable.default_single, holder.mImage);
        setInfo(holder, downloadItem);
        // A final copy of the holder, so the delete dialog's listener can hide this row's delete
        // control.
        final ViewHolder holder1 = holder;
        // Listeners are set again on every bind, so a recycled row acts on the item it shows now
        // and not on an earlier one.
        holder.mDownloadMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //发送邮箱
                DownloadMailSetting.startSelf(mContext, downloadItem.id);
            }
        });

        holder.mDownloadLocal.setOnClickListener(new View.OnClickListener() {

            // Checks the state in order: a finished download opens the file, a running one shows a
            // wait message, and anything else starts a download if the URL is non-empty. fileState
            // is set by addData, so items added another way would throw here.
            @Override
            public void onClick(View v) {
                // 已下载完成
                if (downloadItem.fileState.getState() == Downloader.DOWNLOAD_SUCCESS) {
                    //打开文件
                    File file = new File(CallOtherOpeanFile.getSavePath(downloadItem.fileUrl));
                    CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
                    callOtherOpeanFile.openFile(mContext, file);
                } else if (Downloader.DOWNLOAD_PROGRESS == downloadItem.fileState.getState()) {
                    Toast.makeText(mContext, "正在下载中，请稍候...", Toast.LENGTH_SHORT).show();
                    //正在下载
                } else if (downloadItem.fileUrl == null
                        || downloadItem.fileUrl.length() <= 0) {
                    Toast.makeText(mContext, "暂时无法下载", Toast.LENGTH_SHORT).show();
                } else {
                    //没下载 开始下载...
                    int type = NetWorkUtils.getNetworkType(mContext);
                    SharedPreferences sp = mContext.getSharedPreferences("dralerex_setting", Context.MODE_PRIVATE);
                    // download_setting defaults to false, so with no saved choice a mobile
                    // connection always goes through the confirmation dialog.
                    boolean downloadWithOutWifi = sp.getBoolean("download_setting", false);
                    // Otherwise the stored download_setting flag must allow mobile data, or the
                    // user confirms in the dialog.
                    if ((type == ConnectivityManager.TYPE_WIFI) || downloadWithOutWifi) {
                        //wifi 或者 在下载设置可以以非wifi方式下载
                        startDownload(downloadItem);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("提示");
                        builder.setMessage("您正在使用2G/3G/4G移动网络,下载文档会消耗较多流量，是否要继续下载？");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startDownload(downloadItem);
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
        holder.fileDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes the list before the confirmation dialog opens, and again after the
                // state change that the confirmation makes.
                DownloadAdapter.this.notifyDataSetChanged();

                // A null URL stops before the dialog, so nothing is deleted or changed.
                if (downloadItem.fileUrl == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("文档将会从本地删除");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is the same not-downloaded state that addData assigns, so setInfo
                        // then shows the download icon and hides the progress bar.
                        downloadItem.fileState.setState(-1);
                        holder1.fileDelete.setVisibility(View.GONE);
                        deleteFile(downloadItem.fileUrl);
                        DownloadAdapter.this.notifyDataSetChanged();
                    }
                });
                builder.show();
            }
        });
        return convertView;
    }

    //启动下载
    private void startDownload(DownloadItem downloadItem) {
        // Sends the URL and the action start to DownloadService; this method leaves the item's
        // fileState as it was.
        Intent intent = new Intent();
        intent.setClass(mContext, DownloadService.class);
        intent.putExtra("fileUrl", downloadItem.fileUrl);
        intent.putExtra("action", "start");
        mContext.startService(intent);
    }

    private void deleteFile(String fileUrl) {
        try {
            // The path is the fixed documents folder plus the URL's last segment. The name is
            // removed from localFileNames before the file is deleted, so checkExits returns false
            // afterwards. If addData never ran, localFileNames is null, and the exception that
            // follows is caught and printed.
            File f = new File("/mnt/sdcard/xue_docs/" + getFileName(fileUrl));

            localFileNames.remove(f.getName());
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only finished and running downloads get special display. A null fileState or any other value
     * hides the progress bar and shows the download icon.
     */
    public void setInfo(ViewHolder holder, DownloadItem downloadItem) {
        // 已完成, 下载中
        if (downloadItem.fileState != null
                && (downloadItem.fileState.getState() == Downloader.DOWNLOAD_SUCCESS
                || downloadItem.fileState.getState() == Downloader.DOWNLOAD_PROGRESS)) {
            // The bar's maximum is the total file size and its progress the completed size; for
            // example, 2000 and 500 show it a quarter full.
            if (downloadItem.fileState.getState() == Downloader.DOWNLOAD_PROGRESS) {
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                }
                holder.mProgressBar.setMax(downloadItem.fileState.getFileSize());
                holder.mProgressBar.setProgress(downloadItem.fileState.getCompleteSize());
                holder.mDownloadLocal.setImageResource(R.drawable.dl_download);
            } else if (downloadItem.fileState.getState() == Downloader.DOWNLOAD_SUCCESS) {
                // Visibility is changed only when it differs, whereas the fallback branch sets it
                // every time.
                if (holder.mProgressBar.getVisibility() == View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                }
                holder.mDownloadLocal.setImageResource(R.drawable.dl_open);
            }
        } else {
            holder.mProgressBar.setVisibility(View.INVISIBLE);
            holder.mDownloadLocal.setImageResource(R.drawable.dl_download);
        }
    }

    /**
     * Returns the adapter's own list, so items added through it skip the fileState setup and the
     * posUrlMap entry that addData makes.
     */
    public List<DownloadItem> getDatas() {
        return downloadItems;
    }

    /**
     * Only records the name, so later checkExits and addData calls treat the file as local; no
     * item's fileState changes and the list is not refreshed.
     */
    public void onDownloadComplete(String fileUrl) {
        String fileName = getFileName(fileUrl);

        if (fileName != null && fileName.length() > 0) {
            localFileNames.add(fileName);
        }
    }

    public void addData(List<DownloadItem> data) {
        // The folder is scanned only on the first call; files that appear later are known only
        // through onDownloadComplete.
        if (localFileNames == null) {
            intLocalFileNames();
        }
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                DownloadItem item = data.get(i);

                // Each added item gets a new FileState, replacing any it already had.
                item.fileState = new FileState();
                String fileName = getFileName(item.fileUrl);

                // For example, a URL ending in /docs/a.pdf gives a.pdf; if the folder held a.pdf
                // the item starts as DOWNLOAD_SUCCESS, otherwise as -1.
                if (fileName != null && localFileNames.contains(fileName)) {
                    item.fileState.setState(Downloader.DOWNLOAD_SUCCESS);
                } else {
                    item.fileState.setState(-1);
                }
                downloadItems.add(item);
                if (item.fileUrl != null && item.fileUrl.length() >0) {
                    // After the add, size minus one is the index this item now occupies.
                    posUrlMap.put(item.fileUrl, downloadItems.size() - 1);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the text after the last slash: empty when the URL ends with a slash, and null when
     * there is no slash. A null URL throws inside the try, the exception is printed, and null is
     * returned.
     */
    private String getFileName(String fileUrl) {
        String s = null;

        try {
            int index = fileUrl.lastIndexOf("/");

            if (index != -1) {
                s = fileUrl.substring(index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * A null file name gives false, because both places that fill localFileNames add only non-null
     * names.
     */
    public boolean checkExits(String fileUrl) {
        return localFileNames.contains(getFileName(fileUrl));
    }

    private void intLocalFileNames() {
        if (localFileNames == null) {
            localFileNames = new HashSet<String>();
        }
        // Only plain files directly inside the folder are counted; subfolders are skipped, and a
        // null result from listFiles is guarded.
        File f = new File("/mnt/sdcard/xue_docs");

        if (f.exists() && f.isDirectory()) {
            File[] localFiles = f.listFiles();
            if (localFiles != null) {
                for (int i = 0; i < localFiles.length; i++) {
                    File mf = localFiles[i];
                    if (mf != null && mf.isFile()) {
                        localFileNames.add(mf.getName());
                    }
                }
            }
        }
    }

    /**
     * common shows the normal row, while delete reveals the delete column and shifts the content;
     * getView applies both on every bind.
     */
    public enum Mode {
        common, delete;
    }

    /**
     * Holds one row's child views and is stored as that row's tag, so findViewById runs only once
     * per inflated row.
     */
    public class ViewHolder{
        public TextView mTitle;
        public ImageView mImage;
        public ProgressBar mProgressBar;
        public TextView mFileSize;
        public ImageView mDownloadLocal;
        public ImageView mDownloadMail;
        public ViewGroup downloadItem;
        public View fileDelete;
    }
}
