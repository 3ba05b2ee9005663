package com.dralerex.app.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares an article through the system share sheet.
 */
public class ShareUtils {
    private Activity mActivity;

    public ShareUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * The text is the title and the url; the picture is not attached, as the sheet takes text.
     */
    public void shareImageText(String subTitle, String title, String imageUrl, String url) {
        // ACTION_SEND with type text/plain offers the share to any app that takes plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Title and url on two lines; e.g. title "A" and url "u" give the text "A\nu".
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        // The chooser is shown every time, so no app is picked by default.
        mActivity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * The share sheet gives no result to handle.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
