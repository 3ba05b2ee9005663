/*
 * Holds one process-wide Volley queue with a 32 MB disk cache. init must run with a Context before
 * get is used, because get returns null until then.
 */
package com.dralerex.app.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {

    private static final int DEFAULT_DISK_USAGE_BYTES = 32 * 1024 * 1024;

    private static VolleyUtil sInstance = null;
    private RequestQueue mQueue = null;

    private VolleyUtil(Context context) {
        mQueue = Volley.newRequestQueue(context, DEFAULT_DISK_USAGE_BYTES);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static VolleyUtil init(Context aContext) {
        if (sInstance == null) {
            sInstance = new VolleyUtil(aContext);
        }
        return sInstance;
    }

    public static VolleyUtil get() {
        return sInstance;
    }

    public <T> void addRequest(com.android.volley.Request<T> request) {
        mQueue.add(request);
    }
}
