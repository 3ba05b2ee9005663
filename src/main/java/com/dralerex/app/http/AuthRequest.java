/*
 * Builds a DefaultRequest for a URL and, when it is constructed, adds the stored login cookie from
 * LoginHelper as the "u" request parameter.
 */
package com.dralerex.app.http;

import android.content.Context;

import com.dralerex.app.utils.LoginHelper;

public class AuthRequest extends DefaultRequest {


    public AuthRequest(Context context, String mUrl) {
        super(mUrl);
        this.mUrl = mUrl;
        setUserToken(context);
    }


    private void setUserToken(Context mContext) {
        String uCookie = LoginHelper.getsInstance(mContext).getuCookie();
        parameter("u", uCookie);
    }
}
