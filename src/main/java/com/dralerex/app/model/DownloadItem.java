/*
 * Article list item extended with the file URL, size, status and download state used by the
 * download list.
 */
package com.dralerex.app.model;

import com.dralerex.app.download.entity.FileState;

/**
 * 下载界面列表对象
 */
public class DownloadItem extends ArticleItem {

    public String fileUrl;
    public long fileSize;
    public int status;
    public FileState fileState;
}
