/*
 * Shows a paged list of read articles from an authenticated POST endpoint, and opens an article's
 * detail screen when a row is tapped. onCreate wires the ListView to ReadHistoryAdapter, creates
 * ReaderItemMoreLoader starting at page 1 with 10 items per page, and requests the first page.
 * Scrolling to the last row shows a footer. After a one-second delay it then asks the loader for
 * the next page, unless the loader reports it is finished. mIsLoading is the shared flag that
 * blocks repeat requests until onLoad or onLoadFinish clears it. Subclasses choose the request
 * parameters and whether each row shows its read time.
 */
package com.dralerex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.common.AsyncMoreLoader;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.model.ReadHistoryItem;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.utils.ImageUtil;

import java.util.ArrayList;

public abstract class ArticleListActivity extends BaseActivity implements AbsListView.OnScrollListener{


	
	ListView mListView;
	ReadHistoryAdapter mAdapter;
	/**
	 * Loading footer, inflated on the first scroll-triggered load and reused for every later one.
	 */
	View mFooterView;
	/**
	 * Set when onScroll schedules a page request and cleared in onLoad and onLoadFinish; while it
	 * is set, further scroll events do not queue another request.
	 */
	boolean mIsLoading = false;
	ReaderItemMoreLoader mMoreLoader;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_history_layout);
		setTitle("阅读记录");
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ReadHistoryAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		// The same loader instance serves the first page and every later scroll-triggered page.
		mMoreLoader = new ReaderItemMoreLoader(this, "https://web.app-service.example/userActivity/list", 1,10);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer has no item behind it
				if (position >= mAdapter.getCount()) {
					return;
				}
				Intent intent =new Intent(ArticleListActivity.this,
						DetailActicleActivity.class);
				ReadHistoryItem item = mAdapter.getItem(position);
				intent.putExtra("url", "http://web.app-service.example/article/detail?id="+String.valueOf(item.articleId));
				intent.putExtra("id", String.valueOf(item.articleId));
				intent.putExtra("thumbPic", item.thumbPic);
				intent.putExtra("subtitle", item.subTitle);
				startActivity(intent);
			}
			
		});
		
		// Requests the first page right away; later pages come only from onScroll.
		load(1, 10);

	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when the last visible row is the last entry the ListView holds (the footer
		// counts once it is added), the list is not empty, and the loader is not finished.
		if (view.getLastVisiblePosition() + 1 == totalItemCount
				&& totalItemCount > 0 
				&& !mMoreLoader.isFinish()) {
			// mIsLoading keeps the repeated onScroll callbacks at the bottom from queueing more
			// than one request.
			if (view.getLastVisiblePosition() + 1 >= totalItemCount
					&&!mIsLoading) {
				if(mFooterView == null){
					mFooterView = LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.more_layout, null);
				}
				mIsLoading=true;
				// Removing before adding keeps the footer from being attached twice if it is still
				// present.
				mListView.removeFooterView(mFooterView);
				mListView.addFooterView(mFooterView);
				// The request runs one second later on the main thread, so the footer is on screen
				// before loading starts.
				new Handler(Looper.getMainLooper())
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								mMoreLoader.loadMore(new TypeToken<ReturnData<ReadHistoryItem[]>>(){});
							}
						}, 1000);
			}
		}
	}
	
	
	private void load(int pageNum,int limit) {
		mMoreLoader.loadMore(new TypeToken<ReturnData<ReadHistoryItem[]>>(){});
	}

	
	/**
	 * Connects the loader to this screen: each page uses an authenticated request plus the
	 * subclass's parameters, and each result is appended to the adapter.
	 */
	class ReaderItemMoreLoader extends AsyncMoreLoader<ReadHistoryItem[]>{

		public ReaderItemMoreLoader(Context context, String path, int pageNum, int pageSize) {
			super(context, path, pageNum, pageSize);
		}

		@Override
		protected Request createRequest(Context context, String uri) {
			return RequestBuilder.createAuthRequest(context, uri);
		}

		@Override
		protected int onLoad(String uri, int pageNum, int pageSize, ReadHistoryItem[] data) {
			// Hides the footer and clears mIsLoading so the next scroll to the bottom can request
			// another page; returns how many items were appended, or 0 when data is null.
			mListView.removeFooterView(mFooterView);
			mIsLoading = false;
			int ret = 0;
			if(data != null){
				mAdapter.add(data);
				mAdapter.notifyDataSetChanged();
				ret = data.length;
			}
			return ret;
		}

		@Override
		protected PostParameter[] getParams() {
			return ArticleListActivity.this.getPostParameters();
		}

		@Override
		protected void onLoadFinish() {
			super.onLoadFinish();
			mIsLoading = false;
			// Reattaching the adapter and removing the footer after loading ends leaves the list
			// showing only the loaded rows.
			mListView.setAdapter(mAdapter);
			mListView.removeFooterView(mFooterView);
		}
		
	}
	
	class ReadHistoryAdapter extends BaseAdapter{

		/**
		 * Rows in arrival order; each page is appended and never replaces earlier ones, so
		 * positions stay stable for onItemClick.
		 */
		ArrayList<ReadHistoryItem> list = new ArrayList<ReadHistoryItem>();
		
		public void add(ReadHistoryItem[] data) {
			if(data != null){
				for (ReadHistoryItem readHistoryItem : data) {
					list.add(readHistoryItem);
				}
			}
		}
		@Override
		public int getCount() {
			return list .size();
		}

		@Override
		public ReadHistoryItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when there is none to recycle; every field below,
			// including the time visibility, is set on each call, so a recycled row never keeps
			// values from its previous item.
			if(convertView == null){
				convertView = LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.read_history_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView textView = (TextView) convertView.findViewById(R.id.title);
			TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
			ReadHistoryItem item = getItem(position);
			ImageUtil.load(ArticleListActivity.this, item.thumbPic, imageView);
			textView.setText(item.articleTitle);
			subTitle.setText(item.subTitle);
			if(needShowTime()){
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(item.readTimeStr);
			}else{
				timeTextView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * The subclass decides whether each row's read-time text is shown or removed from the layout.
	 */
	protected abstract boolean needShowTime();

	/**
	 * The subclass supplies the POST parameters attached to every page request through the
	 * loader's getParams.
	 */
	protected abstract PostParameter[] getPostParameters();
	
}
