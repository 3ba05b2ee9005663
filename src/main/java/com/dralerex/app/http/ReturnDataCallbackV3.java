/*
 * Unwraps a ReturnDataV3 response and passes its payload, message and code to onSuccess. A
 * successful response whose code is "-1" starts a login instead, and an unsuccessful response
 * becomes a RequestError.
 */
package com.dralerex.app.http;

import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.utils.LoginHelper;

public abstract class ReturnDataCallbackV3<T> implements IHttpCallback<ReturnDataV3<T>> {
    public static String CODE_OK = "1";
    public abstract void onSuccess( T data, String msg, String code);

    @Override
    public void onError(RequestError error) {

    }

    @Override
    public void onResponse(ReturnDataV3<T> data) {
        if (data.success) {
            if("-1".equals(data.code)){ // need login
                LoginHelper loginHelper = LoginHelper.getsInstance();
                loginHelper.login();
            }else{
                onSuccess(data.data, data.msg, data.code);
            }

        } else {
            // Status 200 marks a failure reported by the server, as in ReturnDataCallback.
            RequestError error = new RequestError(200, data.msg);
            onError(error);
        }
    }
}
