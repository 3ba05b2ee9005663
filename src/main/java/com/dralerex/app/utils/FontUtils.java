package com.dralerex.app.utils;

import android.text.Html;

/**
 * Turns the server's {@code <font color="...">} markup of search hits into coloured text.
 */
public class FontUtils {

    public static CharSequence setFontColor(String text) {
        // Null is returned as null and never reaches Html.fromHtml.
        if (text == null) {
            return null;
        }
        return Html.fromHtml(text);
    }
}
