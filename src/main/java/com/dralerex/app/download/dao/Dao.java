package com.dralerex.app.download.dao;

import android.content.Context;

/**
 * Download records of a Downloader; the progress itself travels in the service's broadcasts.
 */
public class Dao {

    /**
     * The context argument is not kept; the constructor stores nothing.
     */
    public Dao(Context context) {
    }
}
