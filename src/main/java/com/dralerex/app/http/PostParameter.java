package com.dralerex.app.http;

/**
 * One request parameter; int values are sent as their decimal text.
 */
public class PostParameter {
    /**
     * Fields are public and not final, so a parameter can still be changed after it is built.
     */
    public String key;
    public String value;

    public PostParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public PostParameter(String key, int value) {
        this(key, String.valueOf(value));
    }
}
