package com.dralerex.app.model;

import java.io.Serializable;

/**
 * One tab of a home entry; id is the filter its list is loaded with.
 */
public class TabModel implements Serializable {
    /**
     * TabItem sends it unchanged and also uses it in the tab's cache name.
     */
    private String id;
    private String tabName;

    public String getId() {
        return id;
    }

    public String getTabName() {
        return tabName;
    }
}
