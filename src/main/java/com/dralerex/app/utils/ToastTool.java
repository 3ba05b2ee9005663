/*
 * Shows a short toast only when isDebug is false, so messages flagged as debug are suppressed.
 */
package com.dralerex.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
    public static void showToast(Context context, String text, boolean isDebug) {
        if (!isDebug) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
