package com.dralerex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralerex.app.ui.DefaultWebViewActivity;
import com.dralerex.app.ui.DetailActicleActivity;
import com.dralerex.app.ui.list.SearchResultActivity;

/**
 * Opens the screen an action names. Actions look like "xue://article?id=12": the host picks the
 * screen and every query parameter becomes a String extra of the given intent.
 */
public class ActivityJumpTool {
    public static final String SCHEME = "xue";

    /**
     * Returns false, and opens nothing, for a null action, another scheme or an unknown screen.
     */
    public static boolean startActivity(Context context, String action, Intent intent) {
        if (action == null) {
            return false;
        }
        // Uri.parse does no validation; text that is not an app link just has another scheme, or
        // none.
        Uri uri = Uri.parse(action);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        Class<?> screen;
        if ("article".equals(uri.getHost())) {
            screen = DetailActicleActivity.class;
        } else if ("web".equals(uri.getHost())) {
            screen = DefaultWebViewActivity.class;
        } else if ("search".equals(uri.getHost())) {
            screen = SearchResultActivity.class;
        } else {
            return false;
        }
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        // setClass keeps whatever flags and extras the caller already put on the intent.
        intent.setClass(context, screen);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK on the intent.
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens an app link met in a WebView and returns true; other links are left to the WebView.
     */
    public static boolean doIntercept(Activity activity, String url) {
        // With a fresh Intent, the link's query parameters are the only extras.
        return startActivity(activity, url, new Intent());
    }
}
