/*
 * Favorites list screen that writes the list endpoint and the title into its own launching intent
 * before CommonList's onCreate runs, and sends type 1 as the post parameter.
 */
package com.dralerex.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dralerex.app.http.PostParameter;
import com.dralerex.app.ui.list.CommonList;

public class FavoriteActivity extends CommonList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置Intent url 和 title
        Intent intent = getIntent();
        String url = "/xue/api/user/act/list";
        String title = "收藏";
        // Placed before super.onCreate so the extras are on the intent when the parent's onCreate
        // runs.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        super.onCreate(savedInstanceState);
    }

    @Override
    public PostParameter[] getPostParameters() {
        // The value 1 matches DetailActicleActivity.FAVORITE, the type sent when adding favorites.
        return new PostParameter[]{
                new PostParameter("type", "1")
        };
    }
}
