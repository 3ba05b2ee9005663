/*
 * One reading history entry tying an article id and title to its summary, read time text and
 * thumbnail.
 */
package com.dralerex.app.model;

public class ReadHistoryItem {

    public long id;
    public long articleId;
    public String articleTitle;
    public String subTitle;
    public String summary;
    public String readTimeStr;
    public String thumbPic;
}
