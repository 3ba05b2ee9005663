/*
 * Shows a web page inside a fragment: onCreateView reads the "url" and "needPull" arguments and
 * inflates the layout, then init configures the WebView and loadUrl starts the first load. init
 * finds the web view, which may sit inside a pull-to-refresh wrapper, and turns on JavaScript,
 * zoom and file access. It also adds the app version to the user agent and installs a
 * WebViewClient and a WebChromeClient. Those clients send links through ActivityJumpTool, report
 * page starts to an optional PageStartListener, load a bundled error page on failure, and drive a
 * thin progress bar placed over the web view. init must run before loadUrl, because it assigns
 * mWebView and progressBar.
 */
package com.dralerex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

public class WebViewFragment extends Fragment {

	/**
	 * Host activity, saved in onAttach; init uses it for the package lookup, to inflate the
	 * progress bar, and as the context passed to ActivityJumpTool.
	 */
	private Activity activity;
	public String url;// 页面中的url

	private WebView mWebView;
	private View v;
	public boolean needPull;// 是否需要下拉刷新

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments must be non-null here; a missing "needPull" key reads as false. init must
		// run before loadUrl because loadUrl uses mWebView, which init sets.
		url = getArguments().getString("url");
		needPull = getArguments().getBoolean("needPull");
		v = inflater.inflate(R.layout.webview_layout, container, false);
		init();
		loadUrl(url);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	protected void init() {
		View view = v.findViewById(R.id.webView);
		if (view instanceof PullToRefreshWebView) { // 支持下拉刷新功能

			PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) view;

			// Pull-to-refresh turns on when the argument asks for it or when the URL carries a
			// non-empty "pull" query parameter; for example "…/page?pull=1" turns it on, while
			// "…/page?pull=" leaves it off.
			if (!needPull && !TextUtils.isEmpty(url)) {
				Uri urlModel = Uri.parse(url);
				String pull = urlModel.getQueryParameter("pull");
				if (!TextUtils.isEmpty(pull)) {
					needPull = true;
				}
			}
			if (!needPull) {
				pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			mWebView = pullToRefreshWebView.getRefreshableView();
			pullToRefreshWebView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
						@Override
						public void onRefresh(PullToRefreshBase<WebView> refreshView) {
							// Pulling down reloads whatever page the web view is showing at that
							// moment.
							mWebView.reload();
						}
					});
		} else { // 普通浏览器
			// Without the wrapper the view itself must be a WebView, or this cast throws
			// ClassCastException.
			mWebView = (WebView) view;
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		// 不显示原生 zoom 控件
		webSettings.setDisplayZoomControls(false);

		// 获取版本号
		String ua = mWebView.getSettings().getUserAgentString();
		// If the version lookup throws, versionName stays empty and the user agent still gets the
		// suffix, with nothing after the colon.
		String versionName = "";
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_ACTIVITIES);

			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 添加版本码
		mWebView.getSettings().setUserAgentString(
				ua + "; dccPlan/kunlve:" + versionName);

		// 应用内打开链接
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true consumes the navigation when ActivityJumpTool handles the URL;
				// otherwise the default handling lets the WebView load it itself.
				if (ActivityJumpTool.doIntercept(activity, url)) {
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

				// progressBar is assigned further down in init, but no page can start before init
				// has finished and loadUrl runs, so it is set by the time this runs.
				progressBar.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns automatic image loading back on when a page finishes, if it had been
				// switched off.
				if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with a bundled asset page; this load also passes
				// through onPageStarted, so the listener is told the asset URL as well.
				mWebView.loadUrl("file:///android_asset/network_error.html");
			}
		});

		// 进度条
		ViewGroup mWebViewParent = (ViewGroup) mWebView.getParent();
		// The bar is added to the web view's parent rather than to the web view, at full width and
		// 2dp tall; for example, at a density of 3 that is 6 pixels.
		View container = View.inflate(activity, R.layout.webview_progressbar,
				null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(
	                    TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		container.setLayoutParams(params);
		progressBar = (ProgressBar) container.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		mWebViewParent.addView(container);

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				System.out
						.println(newProgress + ".....................");
				// At 100% the bar hides after 180 ms instead of at once; the Handler posts to the
				// thread this callback runs on.
				if (newProgress == 100) {
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									progressBar
											.setVisibility(View.GONE);
								}
							}, 180);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};

		mWebView.setWebChromeClient(webChromeClient);

	}

	// 页面加载进度条
	private ProgressBar progressBar;

	protected void loadUrl(String url) {
		Log.v("webview",
				"isHardwareAccelerated: " + mWebView.isHardwareAccelerated());

		// Each load made through this method sends a fixed Cookie header with the request.
		String cookieString = "from=xue";
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", cookieString);
		mWebView.loadUrl(url, headerMap);
	}

	/**
	 * Always returns null; the client built in init is held only by the web view.
	 */
	public WebChromeClient getWebChromeClient() {
		return null;
	}

	private PageStartListener mPageStartListener;

	public void setOnPageStartListener(PageStartListener mPageStartListener) {
		this.mPageStartListener = mPageStartListener;
	}

	/**
	 * Page-start callback, registered through setOnPageStartListener and called from onPageStarted
	 * with each starting URL; while it is unset, those calls are skipped.
	 */
	protected interface PageStartListener {
		public void OnPageStart(String url);

	}
	
}
