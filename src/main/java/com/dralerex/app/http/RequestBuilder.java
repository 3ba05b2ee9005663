/*
 * Builds requests preloaded with the app version as the "v" parameter and, when a login cookie is
 * stored, a Cookie header carrying it as "u".
 */
package com.dralerex.app.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralerex.app.utils.LoginHelper;

public class RequestBuilder {

    /**
     * create normal request
     */
    public static Request createRequest(Context context, String mUrl) {
        String oldCookie = LoginHelper.getsInstance(context).getuCookie();
        DefaultRequest request = new DefaultRequest(mUrl);
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // If the package lookup fails, the request is still returned, just without the "v"
            // parameter.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            request.parameter("v", pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null or empty cookie adds no header.
        if (oldCookie != null && oldCookie.length() > 0) {
            request.addHead("Cookie", "u=" + oldCookie);
        }
        return request;
    }


    /**
     * Returns exactly what createRequest returns; it does not add the "u" parameter that
     * AuthRequest adds.
     */
    public static Request createAuthRequest(Context context, String mUrl) {
        return createRequest(context, mUrl);
    }


}
