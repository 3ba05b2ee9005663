/*
 * Topic page data: an id, a header picture, a description and the topic's articles split into
 * named groups, each an ArticleGroup with its own id and item lists. Setters store the given
 * references as they are, and nothing is validated.
 */
package com.dralerex.app.model;

import java.util.List;

public class TopicData {
    private long id;
    private String topicPic;
    private String topicDesc;
    private List<ArticleGroup> groupArticleList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public List<ArticleGroup> getGroupArticleList() {
        return groupArticleList;
    }

    public void setGroupArticleList(List<ArticleGroup> groupArticleList) {
        this.groupArticleList = groupArticleList;
    }
}
