/*
 * Generic web screen that reads a title and a URL from its launching intent, sets its layout and
 * title, runs the parent's init and then loads the URL.
 */
package com.dralerex.app.ui;

import android.os.Bundle;

import com.dralerex.app.R;

public class DefaultWebViewActivity extends WebViewActivity {

    /**
     * Writes the needPull field inherited from WebViewActivity.
     */
    public void setNeedPull(boolean needPull) {
        this.needPull = needPull;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_webview_layout);
        String title=this.getIntent().getStringExtra("title");
        setTitle(title);
        init();
        String url = getIntent().getStringExtra("url");
        loadUrl(url);
    }
}
