/*
 * Generic response with success flag, code and message strings, payload and timestamp.
 */
package com.dralerex.app.model;

public class ReturnDataV3<T> {
    public boolean success;
    public String code;
    public String msg;
    public T data;
    public long timestamp;
}
