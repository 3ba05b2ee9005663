package com.dralerex.app.download.dao;

import android.content.Context;

/**
 * Download records of a Downloader; the progress lives in ListState and the broadcasts.
 */
public class Dao {
    private Context context;

    public Dao(Context context) {
        this.context = context;
    }
}
