/*
 * Plain mutable record of one article as shown in lists and on the detail page, read and written
 * through its public fields.
 */
package com.dralerex.app.model;

public class ArticleItem {
    public String id;
    public String title;
    public String subtitle;
    public String[] thumbPic;
    public int articleType;
    public boolean hasLike;
    public boolean hasFavorite;
    public boolean hasPay;
    public int price;
    public int read_count;
    public String time;
    public String showTag;
    public int showType;
    public String action;
}
