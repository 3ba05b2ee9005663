package com.dralerex.app.model;

/**
 * The JSON a push message carries in its extra "data".
 */
public class PushData {
    /**
     * There is no setter; the value can only come from the parsed JSON.
     */
    private String action;

    public String getAction() {
        return action;
    }
}
