package com.dralerex.app.http;

import com.dralerex.app.model.ReturnData;

/**
 * 包含code系统，返回JSON数据将封装为
 * {
 * "success" : true,
 * "code" : 0,
 * "errorMsg" : "",
 * "data" : {}
 * }
 */
public class DefaultRequest<T> extends Request<ReturnData<T>> {

    /**
     * Typed to ReturnData, so callers pass a TypeToken for the whole success/code/data wrapper.
     */
    public DefaultRequest(String url) {
        this.mUrl = url;
    }


}
