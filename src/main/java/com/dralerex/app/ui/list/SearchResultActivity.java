/*
 * Shows search results in a CommonFragment and lets the user search again from a text box.
 * onCreate reads a keyword and three filter ids from the intent. A keyword on its own goes through
 * doSearch, which fills the box, hides the keyboard and records history; any filter sends the
 * whole model straight to goSearchResult without touching the box or history. Each search replaces
 * the fragment in framgmentContainer with a new one whose request parameters come from a
 * SearchModel.
 */
package com.dralerex.app.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.db.dao.SearchDao;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.ui.BaseActivity;
import com.dralerex.app.ui.fragment.CommonFragment;
import com.dralerex.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity  extends BaseActivity{
	private SearchDao searchDao;
	private EditText mSearchEdit;
	private View btnSerach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result);
		findViews();
		setListeners();

		SearchModel searchModel = new SearchModel();
		searchModel.keyword = getIntent().getStringExtra("keyword");
		searchModel.childCategoryId = getIntent().getStringExtra(
				"childCategoryId");
		searchModel.columnId = getIntent().getStringExtra("columnId");
		searchModel.companyId = getIntent().getStringExtra("companyId");

		if (searchModel.isKeyWordOnly()) {
			doSearch(searchModel.keyword);
		} else {
			goSearchResult(searchModel);
		}
	}

	/**
	 * Overridden with an empty body, so the top-right control does nothing on this screen.
	 */
	@Override
	public void onTopRightClick(View v) {

	}

	public void goSearchResult(final SearchModel searchModel) {
		CommonFragment commonFragment = new CommonFragment();
		commonFragment.setInteractInterface(new CommonFragment.InteractInterface() {

			@Override
			public String getUrl() {
				// The path ends at "?" with no values; the model's fields are passed separately
				// through getPostParameters.
				return Constants.URL.getHost() + "/xue/api/search?";
			}

			@Override
			public boolean doCache() {
				return false;
			}

			@Override
			public String cacheName() {
				return null;
			}

			@Override
			public PostParameter[] getPostParameters() {
				return searchModel.getParameters();
			}

			@Override
			public boolean doPost() {
				return false;
			}

			@Override
			public boolean showFontColor() {
				// Unlike CommonList, search results are shown with font colouring on.
				return true;
			}
		});
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.framgmentContainer,
						commonFragment).commit();
	}

	private void findViews() {
		mSearchEdit = (EditText) findViewById(R.id.searchText);
		btnSerach = findViewById(R.id.btnSearch);
	}

	public void doSearch(String keyword) {
		// A null keyword keeps the box's current text, which is how the keyboard and the button
		// search again with what the user typed.
		if (keyword != null) {
			mSearchEdit.setText(keyword);
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),0);

		// The DAO is created on the first search and reused after that.
		if (searchDao == null) {
			searchDao = new SearchDao(this);
		}
		// History is recorded from the box after it has been filled, whatever its content,
		// including an empty string.
		searchDao.addHis(mSearchEdit.getText().toString());

		// A new model carries only the keyword, so any filters from the launching intent are
		// dropped on a repeat search.
		SearchModel searchModel = new SearchModel();
		searchModel.keyword = mSearchEdit.getText().toString();
		goSearchResult(searchModel);
	}

	private void setListeners() {
		mSearchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// The Enter key comes down and up; one search is enough.
							if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
								doSearch(null);
							}
							return true;
						}
						return false;
					}
				});
		btnSerach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doSearch(null);
					}
				});
	}
	
	private class SearchModel{
		public String keyword;
		public String childCategoryId;
		public String columnId;
		public String companyId;
		
		/**
		 * True only when a keyword is present and all three ids are empty; for example, keyword
		 * "java" with columnId "3" gives false, and onCreate then skips the box and the history.
		 */
		public boolean isKeyWordOnly(){
			return !TextUtils.isEmpty(keyword)&&TextUtils.isEmpty(columnId)&&TextUtils.isEmpty(childCategoryId)&&TextUtils.isEmpty(companyId);
		}
		
		/**
		 * Adds one parameter for each non-empty field, in the fixed order keyword,
		 * childCategoryId, columnId, companyId; a model with every field empty gives an empty
		 * array, not null.
		 */
		private PostParameter[] getParameters(){
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			if(!TextUtils.isEmpty(keyword)){
				parameters.add(new PostParameter("keyword", keyword));
			}
			if(!TextUtils.isEmpty(childCategoryId)){
				parameters.add(new PostParameter("childCategoryId", childCategoryId));
			}
			if(!TextUtils.isEmpty(columnId)){
				parameters.add(new PostParameter("columnId", columnId));
			}
			if(!TextUtils.isEmpty(companyId)){
				parameters.add(new PostParameter("companyId", companyId));
			}
			
			return parameters.toArray(new PostParameter[0]);
		}
		
	}
}
