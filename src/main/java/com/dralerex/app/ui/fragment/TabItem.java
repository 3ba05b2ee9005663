/*
 * Sets up CommonFragment with an InteractInterface built from the arguments "tabModel" and "type",
 * which must be present before onCreate. The answers ask for a cached, non-POST request to the
 * search url, without font colouring, carrying one parameter that names the tab id.
 */
package com.dralerex.app.ui.fragment;

import android.os.Bundle;

import com.dralerex.app.http.PostParameter;
import com.dralerex.app.model.TabModel;
import com.dralerex.app.utils.Constants;

/**
 * One tab page of DownSelectFragment: the articles of its tab, filtered by columnId for a
 * "column" entry and by childCategoryId for a "category" one, first page cached per tab.
 */
public class TabItem extends CommonFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TabModel tabModel = (TabModel) getArguments().getSerializable("tabModel");
        final String type = getArguments().getString("type");
        // Any type other than "column", null included, filters by childCategoryId.
        final String filter = "column".equals(type) ? "columnId" : "childCategoryId";
        setInteractInterface(new InteractInterface() {
            @Override
            public boolean doPost() {
                return false;
            }

            @Override
            public boolean doCache() {
                return true;
            }

            @Override
            public String cacheName() {
                // Joins type and tab id, e.g. type "column" and id "7" give "tab_column_7", so
                // tabs of different entries keep separate caches.
                return "tab_" + type + "_" + tabModel.getId();
            }

            @Override
            public String getUrl() {
                return Constants.URL.getHost() + "/xue/api/search";
            }

            @Override
            public boolean showFontColor() {
                return false;
            }

            @Override
            public PostParameter[] getPostParameters() {
                // One parameter only: the filter name chosen above, with the tab's id as its
                // value.
                return new PostParameter[]{new PostParameter(filter, tabModel.getId())};
            }
        });
    }
}
