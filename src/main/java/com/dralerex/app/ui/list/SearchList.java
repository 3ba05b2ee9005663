/*
 * Search entry screen with a text box, a search button and two tabs: a SearchHintFragment and a
 * WebViewFragment that shows the host's category map page. On creation it builds the tab list,
 * binds it to the pager and the tab strip, and then fetches a default hint word asynchronously.
 * Searches started from the keyboard or the button open SearchResultActivity with the text as its
 * "keyword" extra; the button uses the fetched hint word instead when the box is blank.
 */
package com.dralerex.app.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.model.SearchKeyWord;
import com.dralerex.app.ui.BaseActivity;
import com.dralerex.app.ui.fragment.SearchHintFragment;
import com.dralerex.app.ui.fragment.WebViewFragment;
import com.dralerex.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SearchList extends BaseActivity {

	PagerSlidingTabStrip pagerSlidingTabStrip;
	ViewPager tabViewPager;
	
	private EditText mSearchEdit;
	private View btnSerach;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		findViews();
		setListeners();
		
		// tabs must be filled before the adapter is created, because the adapter keeps this same
		// list and reads its size and entries when asked.
		tabs = new ArrayList<SearchList.TabItem>();
		tabs.add(new TabItem(new SearchHintFragment(), "热门搜索"));

		WebViewFragment mapFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		// The map tab gets no "needPull" argument, so pull-to-refresh depends only on a "pull"
		// parameter in the URL; with this URL it stays off.
		bundle.putString("url", Constants.URL.getHost()
				+ "/xue/api/category/map");
		mapFragment.setArguments(bundle);
		tabs.add(new TabItem(mapFragment, "知识地图"));

		tabViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				tabs));
		pagerSlidingTabStrip.setViewPager(tabViewPager);
		
		initHint();
	}
	
	/**
	 * Stays null until the hint request succeeds; the button's fallback checks it.
	 */
	private SearchKeyWord mSearchKeyWord; //搜索默认提示词
	private void initHint(){
		Request request = RequestBuilder.createRequest(this, "http://web.example/recommendWord/getNew");
		request.asyncGet(new TypeToken<ReturnData<SearchKeyWord>>(){}, new ReturnDataCallback<SearchKeyWord>() {

			@Override
			public void onSuccess(SearchKeyWord data) {
				mSearchKeyWord = data;
				// The hint is set only if the box is still empty when the response arrives.
				if(TextUtils.isEmpty(mSearchEdit.getText())){
					mSearchEdit.setHint(data.desc);
				}
			}});
	}

	private void findViews() {
		mSearchEdit = (EditText) findViewById(R.id.searchText);
		btnSerach = findViewById(R.id.btnSearch);
		tabViewPager = (ViewPager) findViewById(R.id.tabViewPager);
		pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
	}

	/**
	 * The text is not checked; an empty string is passed on as the keyword.
	 */
	public void doSearch(String text) {
		Intent mIntent = new Intent(SearchList.this,
				SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keyword", text);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	private void setListeners() {
		mSearchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME actions may arrive with a null event. The Enter key searches even
						// when the text is empty, once for its down and up.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
								doSearch(mSearchEdit.getText().toString());
							}
							return true;
						}
						return false;
					}
				});
		btnSerach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// && binds tighter than ||, so the typed text is used when it has a
						// non-blank character or when no hint word has arrived yet; for example "
						// " with a hint loaded searches the hint's word, while "  " before the
						// hint arrives searches "  ".
						if(mSearchEdit.getText().toString()!=null && mSearchEdit.getText().toString().trim().length() >= 1
								|| mSearchKeyWord == null){ //搜索框不为空或没有默认提示词
							doSearch(mSearchEdit.getText().toString());
						}else{ //使用默认提示词
							doSearch(mSearchKeyWord.word);
						}
						
					}
				});
	}

	private List<TabItem> tabs;

	private class TabPagerAdapter extends FragmentPagerAdapter {
		private List<TabItem> items;

		public TabPagerAdapter(FragmentManager fm, List<TabItem> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public Fragment getItem(int position) {
			return items.get(position).fragment;
		}

		@Override
		public int getCount() {
			// A null list counts as zero tabs.
			return items != null ? items.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).name;
		}

	}

	private class TabItem {
		Fragment fragment;
		String name;

		private TabItem(Fragment fragment, String name) {
			super();
			this.fragment = fragment;
			this.name = name;
		}

	}
}
