/*
 * Slider entry linking a banner picture URL and a title to an article id.
 */
package com.dralerex.app.model;

public class SlidingItem {
    public String bannerPicUrl;
    public String articleTitle;
    public long articleId;
}
