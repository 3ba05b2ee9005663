/*
 * Generic response carrying a success flag, a numeric error code and message, and an array of
 * results.
 */
package com.dralerex.app.model;

public class ListData<T> {
    public boolean success;
    public int errorCode;
    public String errorMsg;
    public T[] data;
}
