package com.dralerex.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * One home entry from "/xue/api/list/tab": its type ("column" or "category"), its name and its tabs.
 */
public class IndexData implements Serializable {
    private String enterType;
    private String enterName;
    /**
     * Serializable together with its TabModel list, so a whole entry can travel as an Intent or
     * Bundle extra.
     */
    private List<TabModel> tabViewList;

    public String getEnterType() {
        return enterType;
    }

    public String getEnterName() {
        return enterName;
    }

    public List<TabModel> getTabViewList() {
        return tabViewList;
    }
}
