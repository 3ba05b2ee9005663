/*
 * Banner entry linking a picture URL to an article id and an action string, exposed through plain
 * getters and setters with no validation.
 */
package com.dralerex.app.model;

public class BannerArticle {
    private long articleId;
    private String bannerPicUrl;
    private String action;

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public String getBannerPicUrl() {
        return bannerPicUrl;
    }

    public void setBannerPicUrl(String bannerPicUrl) {
        this.bannerPicUrl = bannerPicUrl;

    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
