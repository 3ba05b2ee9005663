/*
 * Builds the local path of a downloaded document from its url, and opens a local file in an
 * installed app chosen by its MIME type, showing a toast when none can take it. The static path
 * helper and the instance opener share only the folder.
 */
package com.dralerex.app.download.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Where downloaded documents are kept, and opening one with a viewer chosen by its extension.
 */
public class CallOtherOpeanFile {

    public static final String SAVE_DIR = "/mnt/sdcard/xue_docs/";

    public static String getSavePath(String url) {
        return SAVE_DIR + url.substring(url.lastIndexOf('/') + 1);
    }

    public void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文档的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
