/*
 * Shows a pull-to-refresh list of articles whose source, caching and request type come from an
 * InteractInterface, which must be set before the view is created. onResume calls loadData while
 * the adapter is empty. When caching is on, loadData first tries the SharedPreferences cache; a
 * successful restore starts the paging loader at page 2 and sends no request, otherwise the loader
 * starts at page 1 and fetches. ArticleItemMoreLoader builds the request, appends paging
 * parameters, appends each page to the adapter in onLoad, and writes the raw page-one response to
 * the cache on a background thread. Scrolling to the last row shows a loading footer and asks for
 * the next page a second later, and pull-to-refresh clears the list and loads again.
 */
package com.dralerex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralerex.app.R;
import com.dralerex.app.adapter.CommonAdapter;
import com.dralerex.app.common.AsyncMoreLoader;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.utils.ActivityJumpTool;

import org.json.JSONObject;

/** 有关文章列表的都用这个Fragment来显示
 */
public class CommonFragment extends Fragment implements AbsListView.OnScrollListener {

    public static final String TAG = "CommonFragment";

    /**
     * Key for the raw page-one JSON inside the preferences file named by cacheName(), so each list
     * keeps its own cache file under the same key.
     */
    private static final String SP_NAME = "TAB_CACHE";

    /**
     * Per-list settings: doPost picks the authenticated request, doCache and cacheName control the
     * page-one cache, getUrl is the endpoint (loading is skipped when it is null or empty),
     * showFontColor goes to the adapter, and getPostParameters is the base of every request's
     * parameters.
     */
    public interface InteractInterface {
        public boolean doPost();
        public boolean doCache();
        public String cacheName();
        public String getUrl();
        public boolean showFontColor();
        public PostParameter[] getPostParameters();
    }

    /**
     * Set through setInteractInterface before onCreateView; initView throws without it, and
     * onResume, onDestroyView and the loader callbacks all dereference it.
     */
    private InteractInterface interactInterface;

    private CommonAdapter mAdapter;
    private ListView mListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Null until loadData runs and again after onDestroyView; the delayed runnables test it for
     * null, so a load posted before the view was destroyed does nothing.
     */
    private ArticleItemMoreLoader mMoreLoader;
    /**
     * Cleared when a page arrives or a load finishes; onScroll adds the footer and schedules a
     * load only while it is false.
     */
    private boolean mIsLoading = false;
    private View mFooterView;
    private ViewGroup mHead;
    private ViewStub articleListBackground;
    private FrameLayout view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView assigns view, so it must run before view is returned.
        initView(inflater, container);
        return view;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        if (interactInterface == null) {
            throw new NullPointerException("interactInterface can not be null ,set it before using it！");
        }
        // The cast requires the layout root to be a FrameLayout, which lets the empty-view stub
        // sit over the list.
        view = (FrameLayout) inflater.inflate(R.layout.articlel_list_fragment, container, false);
        articleListBackground = (ViewStub) view.findViewById(R.id.articleListBackground);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.articleList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The 300 ms delay lets the pull-down animation play before the list is cleared
                // and page one is requested again, unless the view is gone by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMoreLoader != null) {
                            refresh();
                        }
                    }
                }, 300);
            }
        });
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setHeaderDividersEnabled(false);//只有在有addHeaderView的时候才能起作用
        mListView.setFooterDividersEnabled(false);//只有在有addFooterView的时候才能起作用
        // Because of this empty header, list positions are offset from adapter positions by
        // getHeaderViewsCount() in the click handler.
        mHead = new LinearLayout(getActivity());
        mListView.addHeaderView(mHead);
        mAdapter = new CommonAdapter(getActivity());
        mAdapter.setShowFontColor(interactInterface.showFontColor());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("onItemClick pos=" + position);
                // The loading footer has no article behind it
                if (position - mListView.getHeaderViewsCount() >= mAdapter.getCount()) {
                    return;
                }
                // With the one header, list position 3 maps to adapter item 2.
                final CommonAdapter.TopicItem topicItem = mAdapter.getItem(position-mListView.getHeaderViewsCount());
                if (topicItem.articleItem != null) {

                    // Marks the article as read in the adapter before leaving the list.
                    mAdapter.temporaryReading(topicItem.articleItem.id);
                    // The row's tag holds the adapter's view holder, so the title of the clicked
                    // row is recolored to the viewed color after 800 ms without rebuilding the
                    // list.
                    Object obj = view.getTag();
                    if (obj != null && obj instanceof CommonAdapter.HolderBase) {
                        final CommonAdapter.HolderBase hb = (CommonAdapter.HolderBase) obj;
                        if (hb.title != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hb.title.setTextColor(getResources().getColor(R.color.titleviewed));
                                }
                            }, 800);
                        }
                    }
                    // Where the click goes is decided by the item's action string, passed to
                    // ActivityJumpTool with an empty Intent.
                    ActivityJumpTool.startActivity(getActivity(), topicItem.articleItem.action, new Intent());

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the list is empty, so resuming a fragment that already shows items sends
        // no new request.
        if (mAdapter.getCount() <= 0) {
            loadData(interactInterface.getUrl());
        }
    }

    public void loadData(String mUrl) {
        if (mUrl != null && mUrl.length() > 0) {
            if (interactInterface.doCache()) {
                if (restoreFromCache()) {
                    // The restored cache counts as page one, so the loader starts at page 2 and no
                    // request is sent here; new data arrives only by scrolling or pulling.
                    mMoreLoader = new ArticleItemMoreLoader(getActivity(), mUrl, 2, 15);
                    return;
                } else {
                    // Dropping the loader makes the next step create a fresh one starting at page
                    // 1.
                    mMoreLoader = null;
                }
            }

            // With caching off, an existing loader is reused and goes on from its current page.
            if (mMoreLoader == null) {
                mMoreLoader = new ArticleItemMoreLoader(getActivity(), mUrl, 1, 15);
            }

            mMoreLoader.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the items and drops the loader, so pending delayed loads see null and skip, and a
        // recreated view starts empty and reloads in onResume.
        mAdapter.romoveAll();
        mMoreLoader = null;
        view = null;
        emptyView = null;
        System.out.println("onDestroyView " + interactInterface.cacheName());
        super.onDestroyView();
    }

    /**
     * Empties the list and calls reInit on the loader before loading again; it needs mMoreLoader
     * to be non-null, which the pull-to-refresh callback checks.
     */
    public void refresh() {
        mIsLoading = true;
        mAdapter.romoveAll();
        mMoreLoader.reInit();
        mIsLoading = false;
        mMoreLoader.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }


    @Override
    public void onScroll(AbsListView absListView,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Fires only when the last visible row is the last row of the list, headers and footer
        // included. For example, with the header and 15 articles totalItemCount is 16, and a last
        // visible position of 15 gives 15 + 1 == 16.
        if (mMoreLoader != null && absListView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount > 0) {
            if (!mMoreLoader.isLoading() && !mMoreLoader.isFinish() && absListView.getLastVisiblePosition() + 1 >= totalItemCount) {
                if (!mIsLoading) {
                    // The footer is inflated once and reused for every later page.
                    if (mFooterView == null) {
                        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout, null);
                    }
                    // Removing before adding keeps a single footer when onScroll fires repeatedly
                    // at the bottom.
                    mListView.removeFooterView(mFooterView);
                    mListView.addFooterView(mFooterView);


                    // The next page is requested after 1000 ms, and the loader is checked again
                    // because the view may have been destroyed in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMoreLoader != null) {
                                mMoreLoader.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
                                });
                            }
                        }
                    }, 1000);


                }
            }
        }
    }

    /**
     * Paging loader for this list; mCurrent and mLimit come from AsyncMoreLoader and feed the page
     * parameters.
     */
    private class ArticleItemMoreLoader extends AsyncMoreLoader<ArticleItem[]> {

        public ArticleItemMoreLoader(Context context, String url, int current, int limit) {
            super(context, url, current, limit);
        }

        @Override
        protected Request createRequest(Context context, String url) {
            return interactInterface.doPost() ? RequestBuilder.createAuthRequest(context, url) : RequestBuilder.createRequest(context, url);
        }

        @Override
        protected void onLoadRawData(final JSONObject rawData) {
            super.onLoadRawData(rawData);
            // Only page one is cached, so the cache holds at most one page of 15, which fits the 1
            // to 15 item check in restoreFromCache.
            if (mCurrent == 1) {
                //保存为缓存
                if (interactInterface.doCache() && interactInterface.cacheName() != null && interactInterface.cacheName().length() > 0) {
                    // The whole raw JSON is written on a separate thread; any exception is
                    // printed, including the NullPointerException thrown if getActivity() returns
                    // null after the fragment has been detached.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (interactInterface.getUrl() != null && interactInterface.getUrl().length() != 0) {
                                try {
                                    SharedPreferences sp = getActivity().getSharedPreferences(interactInterface.cacheName(), Context.MODE_PRIVATE);
                                    sp.edit().putString(SP_NAME, rawData.toString()).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                }
            }
        }

        @Override
        protected int onLoad(String url, int current, int count, ArticleItem[] data) {
            // The footer comes off as soon as any page result arrives, empty or not.
            mListView.removeFooterView(mFooterView);
            mIsLoading = false;
            // An empty page returns 0 items loaded and shows the empty view only when the list has
            // nothing at all.
            if (data == null || data.length == 0) {
                if (mAdapter.getCount() == 0) {
                    showEmptyView();
                }
                return 0;
            }
            // Called before add, while the adapter may still be empty, so the empty view is hidden
            // before the first items appear.
            hideEmptyView();
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }

            mAdapter.add(data);

            // The returned count is the number of articles appended from this page.
            return data.length;
        }

        @Override
        protected PostParameter[] getParams() {

            PostParameter[] params;
            // When the interface gives null, the method returns null and no pageNum, pageSize or
            // sortType is sent.
            if (interactInterface.getPostParameters() != null) {
                PostParameter[] interactParams = interactInterface.getPostParameters();
                // Three extra slots follow the caller's parameters; with 2 of them the array has
                // length 5, with pageNum at 2, pageSize at 3 and sortType at 4.
                params = new PostParameter[interactParams.length+3];
                int index = 0;
                for (PostParameter postParameter : interactParams) {
                    params[index] = postParameter;
                    index++;
                }
                params[interactParams.length] = new PostParameter("pageNum", mCurrent);
                params[interactParams.length+1] = new PostParameter("pageSize", mLimit);
                params[interactParams.length+2] = new PostParameter("sortType", 3);
            } else {
                params = null;
            }
            return params;

        }

        /**
         * Delegates to the fragment's method so onError can fall back to cached data.
         */
        private boolean restoreFromCache() {
            return CommonFragment.this.restoreFromCache();
        }

        @Override
        protected void onLoadFinish() {
            super.onLoadFinish();
            mIsLoading = false;
            mListView.removeFooterView(mFooterView);
            // An empty page or a failed load ends a pull-to-refresh too.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        protected void onError() {
            super.onError();
            // If page one fails and cached data is shown, mCurrent is advanced so the next load
            // requests page 2, not page 1 again.
            if (mCurrent == 1) {
                // A successful restore has already appended the cached items to the adapter.
                if (restoreFromCache()) {
                    mCurrent++;
                }
            }
        }

    }

    public void setInteractInterface(InteractInterface interactInterface) {
        this.interactInterface = interactInterface;
    }

    /**
     * Returns false when caching is off or no name is given. Otherwise it parses the stored JSON
     * with Gson and appends the items only for a successful result of 1 to 15 articles. Any
     * exception, such as malformed JSON or a null data array, clears the whole preferences file so
     * the bad entry is not read again.
     */
    public boolean restoreFromCache() {
        boolean succeed = false;
        if (interactInterface.doCache() && interactInterface.cacheName() != null && interactInterface.cacheName().length() != 0) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences(interactInterface.cacheName(), Context.MODE_PRIVATE);
                String str = sp.getString(SP_NAME, "");
                if (!TextUtils.isEmpty(str)) {
                    Gson gson = new Gson();
                    ReturnData<ArticleItem[]> returnData = gson.fromJson(str, new TypeToken<ReturnData<ArticleItem[]>>() {
                    }.getType());
                    // A count from 1 to 15 matches the page size of 15 that loadData gives the
                    // loader; anything else leaves the cache unused but kept.
                    if (returnData.success && returnData.data.length > 0 && returnData.data.length < 16) {
                        succeed = true;
                        mAdapter.add(returnData.data);
                        hideEmptyView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    SharedPreferences sp = getActivity().getSharedPreferences(interactInterface.cacheName(), Context.MODE_PRIVATE);
                    if (sp != null) {
                        // clear() removes every key in the file named by cacheName(), not just
                        // SP_NAME.
                        sp.edit().clear().apply();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } finally {
                // Ends a pull-to-refresh whether or not the restore succeeded, but only inside the
                // caching branch.
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        }
        return succeed;

    }


    /**
     * Inflated lazily from the stub; onDestroyView resets it because inflate consumes the stub of
     * the old view.
     */
    View emptyView;

    private void showEmptyView() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once; the null check on emptyView keeps inflate from
            // running twice.
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.articleListBackground);
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub viewStub, View view) {
                    // 吞掉触摸事件，避免穿透到下面的列表
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            });
            emptyView = viewStub.inflate();
        }
        if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        // Acts only while the adapter is empty, and forces the empty view to be inflated first so
        // there is a view to set to GONE.
        if (mAdapter.getCount() == 0) {
            if (emptyView == null) {
                showEmptyView();
            }
            emptyView.setVisibility(View.GONE);
        }
    }

}
