/*
 * Holds one named group of articles, keeping both the ids of its articles and a list of article
 * view items, through plain getters and setters.
 */
package com.dralerex.app.model;

import java.util.List;

public class ArticleGroup {
    private String groupName;//分组名称
    private List<Integer> articleIdList;//该组包含的文章的id
    /**
     * Nothing here keeps this list in step with articleIdList; each is set separately.
     */
    private List<ArticleItem> articleViewList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Integer> getArticleIdList() {
        return articleIdList;
    }

    public void setArticleIdList(List<Integer> articleIdList) {
        this.articleIdList = articleIdList;
    }

    public List<ArticleItem> getArticleViewList() {
        return articleViewList;
    }

    public void setArticleViewList(List<ArticleItem> articleViewList) {
        this.articleViewList = articleViewList;
    }
}
