/*
 * Error value passed to IHttpCallback.onError, holding a status code, an optional message and,
 * when built from JSON, the server's code field.
 */
package com.dralerex.app.http;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestError extends Exception {

    private int mStatusCode;
    private String mError;
    private int mCode;

    /**
     * The message is kept only when code is not 200.
     */
    public RequestError(int aStatusCode, JSONObject aJson) {
        mStatusCode = aStatusCode;
        // A missing or non-integer code leaves mCode at 0. The message is read only when the code
        // is not 200, so a code of 200 leaves mError null.
        if (aJson.has("code")) {
            try {
                mCode = aJson.getInt("code");
                if (mCode != 200) {
                    if (aJson.has("message")) {
                        mError = aJson.getString("message");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public RequestError(int aStatusCode, String aError) {
        mStatusCode = aStatusCode;
        mError = aError;

    }

    public RequestError(Exception e, int aStatusCode, String aError) {
        // The given exception is kept as this error's cause.
        super(e);
        mStatusCode = aStatusCode;
        mError = aError;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }

}
