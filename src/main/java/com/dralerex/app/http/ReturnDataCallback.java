/*
 * Unwraps a ReturnData response: when success is set, onSuccess gets the payload; otherwise
 * onError gets a RequestError with status 200 and the server's errorMsg.
 */
package com.dralerex.app.http;

import com.dralerex.app.model.ReturnData;

public abstract class ReturnDataCallback<T> implements IHttpCallback<ReturnData<T>> {
    public abstract void onSuccess(T data);

    @Override
    public void onError(RequestError error) {

    }

    @Override
    public void onResponse(ReturnData<T> data) {
        if (data.success) {
            onSuccess(data.data);
        } else {
            RequestError error = new RequestError(200, data.errorMsg);
            onError(error);
        }
    }
}
