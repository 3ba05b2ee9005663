/*
 * Lists the user's records through CommonList, pointed at the act/list endpoint with a "type" of
 * "2".
 */
package com.dralerex.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dralerex.app.http.PostParameter;
import com.dralerex.app.ui.list.CommonList;

public class ReadHistoryActivity extends CommonList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The url and title extras go onto the intent before super.onCreate, so they are there
        // when the parent's onCreate runs.
        Intent intent = getIntent();
        intent.putExtra("url", "/xue/api/user/act/list");
        intent.putExtra("title", "记录");
        super.onCreate(savedInstanceState);
    }

    @Override
    public PostParameter[] getPostParameters() {
        return new PostParameter[]{new PostParameter("type","2")};
    }
}
