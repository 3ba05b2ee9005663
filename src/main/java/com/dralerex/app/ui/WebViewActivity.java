/*
 * Displays web content in a WebView, taken either directly from the layout or from inside a
 * pull-to-refresh wrapper, and sets it up in init(). Link loads go to ActivityJumpTool first. Page
 * starts are reported to an optional listener and show a thin progress bar, which init() adds to
 * the WebView's parent. The chrome client fills that bar and hides it after it reaches 100. init()
 * must run before loadUrl() or onBackPressed(), since both use mWebView, and Back walks WebView
 * history while webGoBack is set.
 */
package com.dralerex.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dralerex.app.R;
import com.dralerex.app.utils.ActivityJumpTool;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    /**
     * Bundled asset shown when a page fails to load; onBackPressed compares the current URL
     * against it.
     */
    private static final String ERROR_PAGE = "file:///android_asset/network_error.html";
    WebView mWebView;
    /**
     * Clearing this makes Back leave the activity directly instead of stepping through page
     * history.
     */
    boolean webGoBack = true;
    /**
     * When already true before init() runs, pull-to-refresh stays enabled; otherwise init() sets
     * it only from the intent URL.
     */
    boolean needPull;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void init() {
        View view = findViewById(R.id.webView);
        if (view instanceof PullToRefreshWebView) {
            PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) view;
            if (!needPull) {
                String url = getIntent().getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    Uri urlModel = Uri.parse(url);
                    String pull = urlModel.getQueryParameter("pull");
                    if (!TextUtils.isEmpty(pull)) {
                        needPull = true;
                    }
                }
            }
            if (!needPull) {
                pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            mWebView = pullToRefreshWebView.getRefreshableView();
            pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                //下拉刷新
                @Override
                public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                    // A pull reloads whatever page the inner WebView currently shows.
                    mWebView.reload();
                }
            });
        } else {
            mWebView = (WebView) view;
        }

        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);
        // The wide viewport honours the page's viewport meta tag, and pinch zoom works with the
        // on-screen zoom buttons hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        String ua = mWebView.getSettings().getUserAgentString();
        String versionName = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app version is appended to the WebView's default user agent; if the package lookup
        // fails, versionName stays empty and the string ends right after the colon.
        mWebView.getSettings().setUserAgentString(ua + "; dccPlan/" + "kunlve:" + versionName);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL that ActivityJumpTool
                // handled; otherwise the default result lets the WebView load it itself.
                if (ActivityJumpTool.doIntercept(WebViewActivity.this, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mPageStartListener != null) {
                    mPageStartListener.OnPageStart(url);
                }
                // progressBar is assigned further down in init(), but no page can start before
                // then, because nothing loads until loadUrl() is called.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If anything turned automatic image loading off, it is restored once the page
                // finishes, so later pages load images normally.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with a bundled asset, which becomes a history entry after
                // the failing URL; onBackPressed steps back past both.
                mWebView.loadUrl(ERROR_PAGE);
            }
        });

        ViewGroup mWebViewParent = ((ViewGroup) mWebView.getParent());
        View webview_progress_view = View.inflate(this, R.layout.webview_progressbar, null);
        // The bar is 2 dp tall, converted with the display density: at density 3.0 that is 6
        // pixels, and it spans the parent's full width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        webview_progress_view.setLayoutParams(params);
        progressBar = (ProgressBar) webview_progress_view.findViewById(R.id.progressBar);
        // Progress runs from 0 to 100, matching the values onProgressChanged receives.
        progressBar.setMax(100);
        mWebViewParent.addView(webview_progress_view);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                System.out.println(newProgress + ".....................");
                // The 180 ms delay keeps the full bar on screen briefly before hiding it; the next
                // onPageStarted shows it again.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 180);
                }
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
    }

    protected void loadUrl(String url) {
        Log.v("webview", "isHardwareAccelerated: " + mWebView.isHardwareAccelerated());
        // The cookie travels as an extra header with this single load only.
        String cookieString = "from=xue";
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Cookie", cookieString);
        mWebView.loadUrl(url, headerMap);
    }

    @Override
    public void onBackPressed() {
        // With webGoBack set, Back steps through WebView history first and only leaves the
        // activity once there is no page to return to. From the error page it skips the failing
        // URL too, which would only fail again.
        int steps = ERROR_PAGE.equals(mWebView.getUrl()) ? 2 : 1;
        // Example: history [page A, failing page, ERROR_PAGE] has current index 2, so steps is 2
        // and Back returns to A; with history [failing page, ERROR_PAGE] the index 1 is below 2,
        // so the activity handles Back itself.
        if (webGoBack && mWebView.copyBackForwardList().getCurrentIndex() >= steps) {
            mWebView.goBackOrForward(-steps);
        } else {
            super.onBackPressed();
        }
    }


    /** ************************webview 接口事件 回调 *******************************/
    // webview 加载页面事件回调
    private PageStartListener mPageStartListener;

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops the callbacks.
     */
    public void setOnPageStartListener(PageStartListener listener) {
        mPageStartListener = listener;
    }

    protected interface PageStartListener {
        void OnPageStart(String url);
    }

}
