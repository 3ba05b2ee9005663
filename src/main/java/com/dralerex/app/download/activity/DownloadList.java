/*
 * A list-based screen that runs its base setup and then calls loadData once when it is created.
 */
package com.dralerex.app.download.activity;

import android.app.ListActivity;
import android.os.Bundle;

public class DownloadList extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadData();
    }

    private void loadData() {

    }

}
