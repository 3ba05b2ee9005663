/*
 * Article detail screen that loads the article page into the inherited web view, fetches the
 * article's metadata to set the like, favorite and download buttons, and sends like, favorite,
 * share and download actions. The id comes from saved state or the launching intent and is
 * recorded in the viewed history. When the web view starts a page whose id query parameter
 * differs, the id is replaced and metadata is fetched again. While a fetch is pending
 * loadingNewArticle is true, and button clicks are refused until it clears and articleItem is set.
 */
package com.dralerex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.db.dao.ArticleViewedDao;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.DownloadEngine;
import com.dralerex.app.utils.LoginHelper;
import com.dralerex.app.utils.ShareUtils;
import com.dralerex.app.utils.ToastTool;

/***
 * 文章详情页面
 */
public class DetailActicleActivity extends WebViewActivity implements View.OnClickListener {

    /**
     * Action type codes sent as the type parameter of the add and del requests.
     */
    public static final int UP = 0;
    public static final int FAVORITE = 1;
    /**
     * Request code for the login check in goDownload.
     */
    private static final int DOWNLOAD_TYPE = 3;
    View bottomMenu;
    ImageView mUp;
    ImageView mFavorite;
    ImageView mdownload;
    View btnDownload;
    private Activity mActivity = this;
    /**
     * Metadata of the current article, null until an info request succeeds; its hasLike and
     * hasFavorite flags mirror the icons.
     */
    private ArticleItem articleItem;
    /**
     * Id of the article being shown, replaced when the web view moves to another article.
     */
    private String id;
    /**
     * True from the start of initArticleInfo until its callback runs, on success or error.
     */
    private boolean loadingNewArticle = false;

    /**
     * Run only when an add or del request returns the OK code.
     */
    private interface OnSuccessInterface {
        void onSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticle_detail_layout);
        init();
        setTitle("地产头条");
        // Saved state wins over the intent, so after recreation the id from onSaveInstanceState is
        // used.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            id = getIntent().getStringExtra("id");
        }
        // Without an id nothing is loaded and the bottom menu listeners are never set.
        if (null == id || id.length() < 1) {
            ToastTool.showToast(this, "文章详情页的id不能为空", true);
            Log.e("ArticleDetailActivity", "articleId==null");
        } else {
            ArticleViewedDao dao = new ArticleViewedDao(this);
            dao.addArticleViewedHis(id);
            // Must run before initArticleInfo, whose success callback sets icons on mUp and
            // mFavorite and the visibility of btnDownload.
            initBottom();
            loadUrl(Constants.URL.getHost() + "/xue/web/article/detail?&id=" + id);
            initArticleInfo(id);
            setLoadingNewArticleListener();
        }
    }

    /**
     * 初始文章的文章下面的操作菜单
     */
    public void initBottom() {
        bottomMenu = findViewById(R.id.bottomMenu);
        mUp = (ImageView) findViewById(R.id.addUpImg);
        mFavorite = (ImageView) findViewById(R.id.favoriteImg);
        mdownload = (ImageView) findViewById(R.id.downloadImg);
        btnDownload = findViewById(R.id.btnDownload);
        // The download icon is always shown; btnDownload itself is shown or hidden later from the
        // article type.
        mdownload.setVisibility(View.VISIBLE);
        findViewById(R.id.btnAddUp).setOnClickListener(this);
        findViewById(R.id.btnFavorite).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    /**
     * 去下载流程
     */
    private void goDownload() {
        // When not logged in, checkLogin gets DOWNLOAD_TYPE and nothing is downloaded;
        // onActivityResult calls this method again when that request code returns RESULT_OK.
        if (LoginHelper.getsInstance(this).checkLogin(this, DOWNLOAD_TYPE)) {
            DownloadEngine engine = new DownloadEngine(this);
            // Uses the logged-in user's email and false, where DownloadMailSetting passes the
            // typed address and true.
            engine.checkId(articleItem.id, LoginHelper.getsInstance().getUserInfo().email,
                    false, DownloadListActivity.class);
        }
    }

    private void setLoadingNewArticleListener() {
        setOnPageStartListener(new PageStartListener() {
            @Override
            public void OnPageStart(String url) {
                // A URL without an id gives null and keeps the current article. Example: with id
                // 12, a page with id=15 makes id 15 and fetches its info; a reload of id=15 does
                // nothing.
                String tid = Uri.parse(url).getQueryParameter("id");
                if (tid != null && !tid.equals(id)) {
                    // 防止重复初始化
                    id = tid;
                    initArticleInfo(tid);
                }
            }
        });
    }

    /**
     * 初始化新文章的信息.
     *
     * @see setLoadingNewArticleListener
     */
    private void initArticleInfo(String id) {
        // Set before the request so taps made while it runs are refused.
        loadingNewArticle = true;
        Request request = RequestBuilder.createRequest(this, Constants.URL.getHost() + "/xue/api/article/info");
        request.parameter("id", id);
        request.asyncGet(new TypeToken<ReturnDataV3<ArticleItem>>() {
                         },
                new ReturnDataCallbackV3<ArticleItem>() {
                    @Override
                    public void onSuccess(ArticleItem data, String msg, String code) {
                        // On a non-OK code or null data articleItem keeps its previous value,
                        // which after a navigation still describes the prior article; the flag is
                        // cleared either way.
                        if (CODE_OK.equals(code) && data != null) {
                            articleItem = data;
                            if (data.hasLike) {
                                mUp.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.detail_zan_on));
                            } else {
                                mUp.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.detail_zan_off));
                            }
                            if (data.hasFavorite) {
                                mFavorite.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.detail_get_on));
                            } else {
                                mFavorite.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.detail_get_off));
                            }
                            //文章类型是3时，显示下载按钮
                            if(articleItem.articleType == 3) {
                                btnDownload.setVisibility(View.VISIBLE);
                            } else {
                                btnDownload.setVisibility(View.GONE);
                            }
                        }
                        loadingNewArticle = false;
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        // Clearing the flag here too means a failed fetch does not block the
                        // buttons for good.
                        loadingNewArticle = false;
                    }
                }
        );
    }

    /**
     * 改变文章的操作状态
     *
     * @param vid viewId
     */
    private void changeArticelState(int vid) {
        // The request asks for the opposite of the current flag: add when not liked, del when
        // liked.
        if (vid == R.id.btnAddUp) {
            changeArticleState(articleItem.id, DetailActicleActivity.UP, !articleItem.hasLike,
                    new OnSuccessInterface() {
                        @Override
                        public void onSuccess() {
                            // The icon is picked from the flag before it flips: hasLike false
                            // picks detail_zan_on, then hasLike becomes true and the toast shows;
                            // unliking picks detail_zan_off with no toast.
                            mUp.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                    articleItem.hasLike ? R.drawable.detail_zan_off : R.drawable.detail_zan_on));
                            articleItem.hasLike = !articleItem.hasLike;
                            if(articleItem.hasLike) {
                                Toast.makeText(mActivity, "已赞!"  , Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (vid == R.id.btnFavorite) {
            changeArticleState(articleItem.id, DetailActicleActivity.FAVORITE,
                    !articleItem.hasFavorite, new OnSuccessInterface() {
                @Override
                public void onSuccess() {
                    // Same order as for likes: icon from the old flag, then the flip, with a toast
                    // only when a favorite is added.
                    mFavorite.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            articleItem.hasFavorite ? R.drawable.detail_get_off : R.drawable.detail_get_on));
                    articleItem.hasFavorite = !articleItem.hasFavorite;
                    if(articleItem.hasFavorite){
                        Toast.makeText(mActivity,"收藏成功!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 分享
     */
    private void doShare() {
        // A null articleItem is already refused by onClick before this runs.
        if (loadingNewArticle) {
            Toast.makeText(this, "加载中，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first thumbnail is shared.
        String thumbUrl = articleItem.thumbPic != null && articleItem.thumbPic.length > 0 ? articleItem.thumbPic[0] : "";
        String subTitle = articleItem.subtitle;
        ShareUtils shareUtils = new ShareUtils(this);
        // Title and URL are read from the web view as it is now, so after an in-page navigation
        // they describe the page on screen; an article with no thumbnails shares an empty image
        // URL.
        shareUtils.shareImageText(subTitle, mWebView.getTitle(), thumbUrl, mWebView.getUrl());
    }

    /**
     * 文章状态操作的接口
     *
     * @param id                 文章id
     * @param type               操作类型：UP 或 FAVORITE
     * @param add                是加还是减
     * @param onSuccessInterface 操作成功后的回调
     */
    private void changeArticleState(String id, int type,
                                    boolean add, final OnSuccessInterface onSuccessInterface) {
        // Example: liking sends articleId with type 0 to /xue/api/user/act/add; removing a
        // favorite sends type 1 to the del endpoint.
        String mUrl = Constants.URL.getHost() + (add ? "/xue/api/user/act/add" : "/xue/api/user/act/del");
        // Uses an authenticated request, unlike the info request in initArticleInfo.
        Request request = RequestBuilder.createAuthRequest(this, mUrl);
        request.parameter("articleId", id);
        request.parameter("type", type);
        request.asyncGet(new TypeToken<ReturnDataV3<String>>() {
                         },
                new ReturnDataCallbackV3<String>() {
                    @Override
                    public void onSuccess(String data, String msg, String code) {
                        // A non-OK code leaves the flag and icon as they were and shows a generic
                        // network error toast.
                        if(CODE_OK.equals(code)) {
                            onSuccessInterface.onSuccess();
                        } else {
                            Toast.makeText(DetailActicleActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        // Errors also leave the state as it was; the parent handler runs first,
                        // then the error message is toasted.
                        Toast.makeText(DetailActicleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than DOWNLOAD_TYPE goes to ShareUtils.
        switch (requestCode) {
            case DOWNLOAD_TYPE:
                if (Activity.RESULT_OK == resultCode) {
                    goDownload();
                }
                break;
            default:
                ShareUtils.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Checked in this order, so taps during a fetch get the loading message even when
        // articleItem is still null.
        if (loadingNewArticle) {
            Toast.makeText(this, "加载中，稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (articleItem == null){
            Toast.makeText(this, "暂时无法使用，稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        // btnAddUp and btnFavorite share one path that branches on the view id.
        switch (v.getId()) {
            case R.id.btnAddUp:
            case R.id.btnFavorite:
                changeArticelState(v.getId());
                break;
            case R.id.btnShare:
                doShare();
                break;
            case R.id.btnDownload:
                goDownload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the loaded article's id, or the raw id before any metadata arrives, so onCreate
        // can restore either.
        if (articleItem != null) {
            outState.putString("id", articleItem.id);
            System.out.println("onSave.....articleItem.id");
        } else {
            outState.putString("id", id);
            System.out.println("onSave.....id");
        }
        super.onSaveInstanceState(outState);

    }
}
