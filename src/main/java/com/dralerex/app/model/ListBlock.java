package com.dralerex.app.model;

import java.util.List;

/**
 * A named block of articles with the action of its "read more" row.
 */
public class ListBlock {
    private String name;
    private List<ArticleItem> list;
    /**
     * If this is handed to ActivityJumpTool, an action outside the "xue" scheme or its known hosts
     * opens nothing.
     */
    private String action;

    public String getName() {
        return name;
    }

    public List<ArticleItem> getList() {
        return list;
    }

    public String getAction() {
        return action;
    }
}
