/*
 * Wraps a Volley JSON request: callers add form parameters and headers, then start a GET or a
 * POST, either synchronously or asynchronously. For a GET the parameters go into the URL query,
 * and for a POST they go into a form-encoded body. The inner MyJsonObjectRequest sends them with
 * the shared headers map and records any Set-Cookie response header. Asynchronous replies come
 * back to this object, which parses the JSON with Gson into T using the stored type token, then
 * hands the result to the IHttpCallback or reports a RequestError. Parameters must be set before a
 * start method is called, because each start method reads them once.
 */
package com.dralerex.app.http;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class Request<T> implements Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Created on first use by the parameter methods and stays null if nothing was added; the start
     * methods treat null as no query and no body.
     */
    HashMap<String, String> mParams;
    String mUrl;
    /**
     * Gson target type; each start method sets it and onResponse reads it.
     */
    TypeToken<T> mTypeToken;
    IHttpCallback<T> mCallback;
    /**
     * The most recently built Volley request; each start method replaces it.
     */
    MyJsonObjectRequest mRequest;
    /**
     * The raw Set-Cookie value of the latest response, written on Volley's parse path and read by
     * getCookie and getRawCookie.
     */
    private String rawCookies;
    /**
     * The same map that MyJsonObjectRequest.getHeaders returns, so headers added through addHead
     * are the ones Volley sends.
     */
    private Map<String, String> mHeads;
    /**
     * Optional; it receives the raw JSON text only after a successful parse, before the callback
     * runs.
     */
    IRawDataListener mRawDataListener;

    public void setOnRawDataListener(IRawDataListener mRawDataListener) {
        this.mRawDataListener = mRawDataListener;
    }

    /**
     * A non-static inner class, so it can read and write the outer request's headers and cookie
     * fields.
     */
    class MyJsonObjectRequest extends JsonObjectRequest {

        private HashMap<String, String> mParams;

        /**
         * Used for GET: the URL already carries the parameters, and jsonRequest is null, so no
         * body is sent.
         */
        public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest, HashMap<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            mParams = params;
        }

        /**
         * Used for POST: the encoded query string is sent as the body exactly as given.
         */
        public MyJsonObjectRequest(String url, String params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, params, listener, errorListener);
        }

        public void setParams(HashMap<String, String> params) {
            mParams = params;
        }

        @Override
        public String getBodyContentType() {
            // The POST body here is a URL-encoded query rather than JSON, so the content type is
            // switched to form encoding; other methods keep the parent's type.
            return getMethod() == Method.POST ? "application/x-www-form-urlencoded" : super.getBodyContentType();
        }

        @Override
        public Map<String, String> getHeaders() {
            // Creates the outer headers map on first use, so Volley never receives null and later
            // addHead calls fill this same map.
            if (mHeads == null) {
                mHeads = new HashMap<String, String>();
            }
            return mHeads;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Map<String, String> headers = response.headers;
            if (headers != null) {
                // Captured before the parent parses the body, so the cookie is recorded even when
                // the body is not valid JSON.
                rawCookies = headers.get("Set-Cookie");
            }

            return super.parseNetworkResponse(response);
        }
    }

    public static interface IRawDataListener {
        void onRawData(String raw);
    }

    /**
     * Splits the raw header on ";" and each piece on "=", then returns the second part of the
     * first piece whose name equals key exactly. For example, with "u=abc; path=/", key "u" gives
     * "abc", but key "path" matches nothing, because that piece's name is " path" with a leading
     * space. Pieces that do not split into exactly two parts are skipped.
     */
    public String getCookie(String key) {
        if (rawCookies == null)
            return null;
        String[] cs = rawCookies.split(";");
        if (cs == null)
            return null;
        for (String c : cs) {
            String[] cc = c.split("=");
            if (cc != null && cc.length == 2) {
                if (key.equals(cc[0]))
                    return cc[1];
            }
        }
        return null;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mCallback != null) {
            // Volley failures are reported with status 0 and Volley's message; if no callback is
            // set, they are dropped.
            RequestError e = new RequestError(0, error.getMessage());
            mCallback.onError(e);
        }

    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            // Gson parses the JSON text of the object; the type token decides the result type,
            // such as the ReturnData wrapper used by DefaultRequest.
            T object = gson.fromJson(jsonObject.toString(), mTypeToken.getType());
            // Gson yields null for empty or null JSON; that case and any thrown exception both
            // become the same status-0 RequestError with a fixed message.
            if (object == null) {
                RequestError e = new RequestError(0, "解析数据失败");
                mCallback.onError(e);
            } else {
                if (mRawDataListener != null)
                    mRawDataListener.onRawData(jsonObject.toString());
                mCallback.onResponse(object);
            }
        } catch (Exception e) {
            RequestError error = new RequestError(0, "解析数据失败");
            mCallback.onError(error);
            e.printStackTrace();
        }

    }

    /**
     * A later value for the same key overwrites an earlier one; the int and long overloads store
     * the decimal text.
     */
    public void parameter(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, value);
    }

    public void parameter(String key, int value) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, String.valueOf(value));
    }

    public void parameters(PostParameter[] postParameters) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        // Copies the pairs in array order, so a later duplicate key wins.
        for (PostParameter postParameter : postParameters) {
            mParams.put(postParameter.key, postParameter.value);
        }
    }

    public void parameter(String key, long value) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, String.valueOf(value));
    }

    /**
     * POST to an explicit URL. The parameters are appended as a query on that URL, and only the
     * encoded query (for example a=1&b=x%20y) is sent as the body; any query already in the URL is
     * included too. With no parameters, the body is null.
     */
    public void asyncPost(String url, TypeToken<T> aType, IHttpCallback<T> callback) {
        mUrl = url;
        mTypeToken = aType;
        mCallback = callback;
        String param = null;
        if (mParams != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            param = builder.build().getEncodedQuery();
        }
        mRequest = new MyJsonObjectRequest(mUrl, param, this, this);
        VolleyUtil.get().addRequest(mRequest);

    }

    /**
     * Works like the three-argument form but uses the URL given to the constructor, and sends an
     * empty body when no parameter was added.
     */
    public void asyncPost(TypeToken<T> aType, IHttpCallback<T> callback) {
        mTypeToken = aType;
        mCallback = callback;
        String param = "";
        if (mParams != null) {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            param = builder.build().getEncodedQuery();
        }
        mRequest = new MyJsonObjectRequest(mUrl, param, this, this);
        VolleyUtil.get().addRequest(mRequest);

    }

    /**
     * GET: the parameters are appended to the URL's query, and the resulting URL is saved in mUrl.
     */
    public void asyncGet(String url, TypeToken<T> aType, IHttpCallback<T> callback) {
        mTypeToken = aType;
        mCallback = callback;
        if (mParams != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
            mUrl = url;
        } else {
            mUrl = url;
        }

        mRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.GET, mUrl, null, mParams, this, this);
        VolleyUtil.get().addRequest(mRequest);

    }


    /**
     * Blocks the calling thread until Volley delivers, then returns the raw JSON, or null on
     * interruption or request failure; the type token is stored but no parsing or callback
     * happens. Calling it on the main thread, where a default Volley queue delivers results, would
     * keep future.get from ever returning.
     */
    public JSONObject syncPost(TypeToken<T> aType) {
        mTypeToken = aType;
        String param = "";
        if (mParams != null) {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            param = builder.build().getEncodedQuery();
        }
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        mRequest = new MyJsonObjectRequest(mUrl, param, future, future);
        VolleyUtil.get().addRequest(mRequest);
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rewrites mUrl in place, so each call appends the current parameters to the URL stored by the
     * previous call.
     */
    public void asyncGet(TypeToken<T> aType, IHttpCallback<T> callback) {
        mTypeToken = aType;
        mCallback = callback;
        if (mParams != null) {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            mUrl = builder.build().toString();
        }
        mRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.GET, mUrl, null, mParams, this, this);
        VolleyUtil.get().addRequest(mRequest);

    }

    public void addHead(String key, String value) {
        if (mHeads == null)
            mHeads = new HashMap<String, String>();
        // The same key overwrites the earlier value in the map that getHeaders returns.
        mHeads.put(key, value);
    }

    /**
     * Null until this request has parsed a response that carried a Set-Cookie header.
     */
    public String getRawCookie() {
        return rawCookies;
    }
}
