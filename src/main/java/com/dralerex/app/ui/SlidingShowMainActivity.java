/*
 * Builds a home screen whose pull to refresh list carries a header with a banner slideshow and
 * four shortcut entries, followed by pages of article rows. getData clears the adapter, fetches
 * the banner through getBanner and creates a fresh ArticleItemMoreLoader that loads page one, and
 * onScroll asks that same loader for later pages once the last row is visible. Raw banner and
 * first page responses are written to the "cache" preferences on background threads, and when a
 * request fails the cached copy is parsed and shown instead. mMoreLoader, mIsLoading and
 * mFooterView are shared by the scroll handler and the loader callbacks so a new page is not
 * started while one is pending.
 */
package com.dralerex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralerex.app.R;
import com.dralerex.app.common.AsyncMoreLoader;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.BannerArticle;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.model.SlidingItem;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.widget.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SlidingShowMainActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	SlideShowView mSlidingShowView;
	PullToRefreshListView mPullRefreshListView;
	ListView mListView;
	/**
	 * Banner items from the last live or cached banner response; null until one arrives, which the
	 * slideshow click handler checks.
	 */
	SlidingItem[] mSlidingItems;
	ArticleListAdapter mAdapter;
	/**
	 * Footer holding the loading row; inflated on first use and then reused for every later page.
	 */
	View mFooterView;
	ViewGroup mImages;
	/**
	 * Loader of the current refresh; getData replaces it, and onLoad ignores results from any
	 * older instance.
	 */
	ArticleItemMoreLoader mMoreLoader;
	/**
	 * Set when the footer is shown and a delayed page request is scheduled; cleared again in
	 * onLoad and onLoadFinish.
	 */
	boolean mIsLoading = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    protected void initUI() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                        // Waits 500 ms on the main thread before getData clears and re-fetches
                        // both the banner and the list.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 500);
                    }
                });
        // The banner layout becomes a list header, so it scrolls with the articles and shifts
        // every article position by the header count.
        View view = LayoutInflater.from(this).inflate(R.layout.banner_layout, null);
        mImages = (ViewGroup) view.findViewById(R.id.images);
        // Each of the four shortcut entries opens DefaultWebViewActivity with a fixed page address
        // and title.
        view.findViewById(R.id.newEntry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingShowMainActivity.this, DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.portal.example/searchList?sortType=1");
                intent.putExtra("title", "最新");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingShowMainActivity.this, DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.portal.example/searchList?sortType=2");
                intent.putExtra("title", "热门");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.standard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingShowMainActivity.this, DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.portal.example/benchmark/index");
                intent.putExtra("title", "标杆企业");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingShowMainActivity.this, DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.portal.example/categoryTag/listAll");
                intent.putExtra("title", "职能业态");
                startActivity(intent);
            }
        });
        mSlidingShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
        mSlidingShowView.setOnItemClickListener(new SlideShowView.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Taps before any banner data has arrived do nothing; the position indexes
                // mSlidingItems because the slideshow was fed from the same array.
                if (mSlidingItems != null) {
                    Intent intent = new Intent(SlidingShowMainActivity.this, DetailActicleActivity.class);
                    intent.putExtra("id", mSlidingItems[position].articleId);
                    intent.putExtra("url", "http://web.portal.example/article/detail?id=" + String.valueOf(mSlidingItems[position].articleId));
                    intent.putExtra("title", mSlidingItems[position].articleTitle);
                    startActivity(intent);
                }
            }
        });
        mListView.addHeaderView(view);
        mAdapter = new ArticleListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header view, tapped position 1 maps to article index 0, and
                // tapping the header gives -1, which is rejected.
                int index = position - mListView.getHeaderViewsCount();
                // Header and footer rows have no article behind them
                if (index < 0 || index >= mAdapter.getCount()) {
                    return;
                }
                Intent intent = new Intent(SlidingShowMainActivity.this, DetailActicleActivity.class);
                ArticleItem item = mAdapter.getItem(index);
                intent.putExtra("url", "http://web.portal.example/article/detail?id=" + String.valueOf(item.id));
                // Unlike the banner click, the id is passed here as a String.
                intent.putExtra("id", String.valueOf(item.id));
                intent.putExtra("thumbPic", item.thumbPic);
                intent.putExtra("subtitle", item.title);
                startActivity(intent);
            }
        });
        // The first load runs only after the adapter exists, since getData clears mAdapter.
        getData();
    }


	protected void getData() {
		// Old rows are cleared before the new first page arrives, so a refresh starts from an
		// empty list.
		mAdapter.removeAll();
		mAdapter.notifyDataSetChanged();
		getBanner();
		// A new loader starts at page 1 with 10 rows per page; replacing the field makes onLoad
		// drop results from any earlier loader.
		mMoreLoader = new ArticleItemMoreLoader(this,
				"http://web.portal.example/searchJson", 1, 10);
		mMoreLoader.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
		});
	}

	protected void getBanner() {
		Request request = RequestBuilder.createRequest(this,
				"http://web.portal.example/index");
		// The raw response is stored unparsed on a background thread, so onError can later parse
		// it with the same type as a live reply.
		request.setOnRawDataListener(new Request.IRawDataListener() {
			@Override
			public void onRawData(final String data) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences sp = getSharedPreferences("cache",
								MODE_PRIVATE);
						sp.edit().putString("banner", data).apply();
					}
				}).start();
			}
		});
		request.asyncGet(new TypeToken<ReturnData<SlidingItem[]>>() {
		}, new ReturnDataCallback<SlidingItem[]>() {

			@Override
			public void onSuccess(SlidingItem[] data) {
				mSlidingItems = data;
				// Converts SlidingItem[] to List<BannerArticle> by a JSON round trip through Gson:
				// fields with matching JSON names carry over, the rest keep their defaults.
				mSlidingShowView.setSlidingItems(new Gson().<List<BannerArticle>>fromJson(new Gson().toJson(data), new TypeToken<List<BannerArticle>>() {}.getType()));
				mSlidingShowView.initUI(SlidingShowMainActivity.this);
				mSlidingShowView.startPlay();
				// Only the banner callbacks end the pull to refresh animation, not the article
				// list load.
				mPullRefreshListView.onRefreshComplete();
                // The shortcut row is made visible only once banner data, live or cached, has been
                // shown.
                mImages.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				mPullRefreshListView.onRefreshComplete();
				// Fall back to the last cached banner response
				SharedPreferences sp = getSharedPreferences("cache",
						MODE_PRIVATE);
				// The empty default means nothing was cached, and then the banner is left as it
				// was.
				String string = sp.getString("banner", "");
				if (!TextUtils.isEmpty(string)) {
					try {
						ReturnData<SlidingItem[]> returnData = new Gson()
								.fromJson(
										string,
										new TypeToken<ReturnData<SlidingItem[]>>() {
										}.getType());
						if (returnData.success) {
							// Reusing onSuccess shows the cached banner exactly as a live one.
							onSuccess(returnData.data);
						}
					} catch (Exception e) {
						// A cached copy that fails to parse is only printed, leaving the banner
						// unchanged.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible position is the final row, footer included once added.
		// Example: 11 rows with last visible index 10 gives 10 + 1 == 11.
		if (view.getLastVisiblePosition() + 1 == totalItemCount) {
			if (totalItemCount > 0) {
				if (!mMoreLoader.isLoading() && !mMoreLoader.isFinish()) {
					if (view.getLastVisiblePosition() + 1 >= totalItemCount) {
						if (!mIsLoading) {
							// The footer view is inflated only once and reused on later pages.
							if (mFooterView == null) {
								mFooterView = LayoutInflater.from(this)
										.inflate(R.layout.more_layout, null);
							}
							mIsLoading = true;
                            // Removing before adding keeps repeated triggers from stacking a
                            // second footer.
                            mListView.removeFooterView(mFooterView);
							mListView.addFooterView(mFooterView);
							// The next page is requested after a one second delay while the footer
							// shows; the request goes to whatever mMoreLoader is when the runnable
							// runs.
							new Handler(Looper.getMainLooper()).postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mMoreLoader
													.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
													});
										}
									}, 1000);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSlidingShowView != null) {
			// Stops slideshow playback when the activity goes away.
			mSlidingShowView.stopPlay();
		}
	}

	/**
	 * Holds articles in arrival order. add skips a null array, and callers must call
	 * notifyDataSetChanged themselves.
	 */
	class ArticleListAdapter extends BaseAdapter {
		ArrayList<ArticleItem> list = new ArrayList<ArticleItem>();

		public void add(ArticleItem[] data) {
			if (data != null) {
				for (ArticleItem art : data) {
					list.add(art);
				}
			}
		}

		public void removeAll() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ArticleItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from positions instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SlidingShowMainActivity.this)
						.inflate(R.layout.index_article_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView subTitle = (TextView) convertView
					.findViewById(R.id.subTitle);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			ArticleItem item = getItem(position);
			// Loads the first thumbnail, or an empty string when the article has none.
			ImageUtil.load(SlidingShowMainActivity.this,
					item.thumbPic == null || item.thumbPic.length == 0 ? "" : item.thumbPic[0], image);
			title.setText(item.title);
			subTitle.setText(item.subtitle);
			// The time field is always shown for each row.
			time.setVisibility(View.VISIBLE);
			time.setText(item.time);
			return convertView;
		}
	}

	class ArticleItemMoreLoader extends
			AsyncMoreLoader<ArticleItem[]> {

		public ArticleItemMoreLoader(Context context, String url, int current,
				int limit) {
			super(context, url, current, limit);
		}

		@Override
		protected Request createRequest(Context context, String url) {
			return RequestBuilder.createRequest(context, url);
		}

		@Override
		protected void onLoadRawData(final JSONObject object) {
			super.onLoadRawData(object);
			// Only the first page is cached, so the cache always holds the top of the list.
			if (mCurrent == 1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences sp = getSharedPreferences("cache",
								MODE_PRIVATE);
						sp.edit().putString("indexList", object.toString())
								.apply();
					}
				}).start();
			}
		}

		@Override
		protected int onLoad(String json, int current, int length,
				ArticleItem[] data) {
			int count = 0;
			// The footer is removed before rows are added so it never sits between old and new
			// articles; mIsLoading is cleared so the next scroll can trigger another page. A loader
			// that a refresh replaced adds nothing.
			mListView.removeFooterView(mFooterView);
			mIsLoading = false;
			if (data != null && this == mMoreLoader) {
				mAdapter.add(data);
				mAdapter.notifyDataSetChanged();
				count = data.length;
			}
			// Returns the number of rows added, zero for a null array or a replaced loader.
			return count;
		}

		@Override
		protected PostParameter[] getParams() {
			// page and pageSize come from the loader's current page and limit, and sortType is
			// fixed at 3.
			return new PostParameter[] { new PostParameter("page", mCurrent),
					new PostParameter("pageSize", mLimit),
					new PostParameter("sortType", 3) };
		}

		private boolean restoreFromCache() {
			try {
				SharedPreferences sp = getSharedPreferences("cache",
						MODE_PRIVATE);
				// An empty default means no first page has been cached yet.
				String string = sp.getString("indexList", "");
				if (!TextUtils.isEmpty(string)) {
					ReturnData<ArticleItem[]> returnData = new Gson()
							.fromJson(
									string,
									new TypeToken<ReturnData<ArticleItem[]>>() {
									}.getType());
					if (returnData.success) {
						// Cached rows go through onLoad with an empty json string and page 0, so
						// the footer removal and the current loader check apply to them too. A
						// response without data throws here and is caught below, making the method
						// return false.
						onLoad("", 0, returnData.data.length, returnData.data);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onLoadFinish() {
			super.onLoadFinish();
			// Clears the flag and footer when loading ends, so the scroll handler is ready to
			// start another page.
			mIsLoading = false;
			mListView.removeFooterView(mFooterView);
		}

		@Override
		protected void onError() {
			super.onError();
			// A failed first page is replaced by the cached list, and then the next load asks for
			// page 2
			if (mCurrent == 1) {
				if (restoreFromCache()) {
					mCurrent++;
				}
			}
		}
	}
}
