/*
 * Every overload ends in the five-argument load, where a resource id of 0 means no placeholder or
 * no error picture. The one-picture overload uses the same resource for both.
 */
package com.dralerex.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads pictures into ImageViews with Picasso; an empty url shows the default picture.
 */
public class ImageUtil {

    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, 0, 0, imageView);
    }

    public static void load(Context context, String url, int defaultRes, ImageView imageView) {
        load(context, url, defaultRes, defaultRes, imageView);
    }

    public static void load(Context context, String url, int defaultRes, int errorRes, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // Cancelling stops an earlier Picasso request for this view from filling it later with
            // an old picture, as in a reused list row.
            Picasso.with(context).cancelRequest(imageView);
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            } else {
                // Without a default, the view is blanked rather than keeping its previous image.
                imageView.setImageDrawable(null);
            }
            return;
        }
        RequestCreator creator = Picasso.with(context).load(url);
        if (defaultRes != 0) {
            creator.placeholder(defaultRes);
        }
        if (errorRes != 0) {
            creator.error(errorRes);
        }
        creator.into(imageView);
    }
}
