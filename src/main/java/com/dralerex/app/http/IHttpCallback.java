/*
 * Receives either the parsed response object or a RequestError when a request finishes.
 */
package com.dralerex.app.http;

public interface IHttpCallback<T> {
    public void onResponse(T data);

    public void onError(RequestError error);
}
