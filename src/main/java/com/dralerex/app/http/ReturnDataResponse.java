package com.dralerex.app.http;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.model.ReturnData;

/**
 * Holds neither constructor argument, so onSuccess has nothing to forward to.
 */
public class ReturnDataResponse<T> extends ReturnDataCallback<ReturnData<T>> {
    public ReturnDataResponse(TypeToken<ReturnData<T>> typeToken, ReturnDataCallback<T> callback) {
    }

    @Override
    public void onSuccess(ReturnData<T> data) {

    }
}
