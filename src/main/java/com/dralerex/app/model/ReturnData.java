/*
 * Generic response wrapper with success flag, string error code and message, payload and
 * timestamp.
 */
package com.dralerex.app.model;

public class ReturnData<T> {
    public boolean success;
    public String errorCode;
    public String errorMsg;
    public T data;
    public long timestamp;
}
