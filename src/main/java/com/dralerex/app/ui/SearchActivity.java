/*
 * Search screen that shows results in the web view inherited from WebViewActivity. It loads a
 * starting URL from the intent if one is given. When opened with isFromIndex, it focuses the
 * search field and raises the keyboard. It also fetches a suggested keyword whose description
 * becomes the field's hint. The search button, the keyboard send action or Enter runs doSearch.
 * doSearch loads the results page for the typed text or, when the field is empty, for the
 * suggested word.
 */
package com.dralerex.app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.model.SearchKeyWord;

public class SearchActivity extends WebViewActivity {

	EditText mSearchEdit;
	SearchKeyWord mSearchKeyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// init runs after this layout is set and before the first loadUrl.
		init();
		String url = getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url)){
			loadUrl(url);
		}
		webGoBack = false; 
		mSearchEdit = (EditText) findViewById(R.id.searchText);
		boolean fromIndex = getIntent().getBooleanExtra("isFromIndex", false);
		if(fromIndex){
			mSearchEdit.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(mSearchEdit.getWindowToken(), 0);
		}
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret=false;
				// Handles both the keyboard send action and a hardware Enter key; for Enter only
				// the key-down runs the search, so one press does not search twice, but both
				// events are consumed.
				if(actionId == EditorInfo.IME_ACTION_SEND || 
						(event!= null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER) ){
					if(event == null || event.getAction() == KeyEvent.ACTION_DOWN){
						doSearch();
					}
					ret = true;
				}
				return ret;
			}
		});
		View btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		Request request = RequestBuilder.createRequest(this, "http://web.app-service.example/recommendWord/getNew");
		request.asyncGet(new TypeToken<ReturnData<SearchKeyWord>>(){}, 
				new ReturnDataCallback<SearchKeyWord>() {
			@Override
			public void onSuccess(SearchKeyWord keyword) {
				// Kept so an empty search can fall back to the suggested word.
				mSearchKeyWord = keyword;
				mSearchEdit.setHint(keyword.desc);
			}
		});
	}
	
	private void doSearch(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		// With an empty field, it searches the suggested word if one has arrived and otherwise
		// does nothing; the query is URL-encoded either way.
		if(TextUtils.isEmpty(mSearchEdit.getText().toString())){
			if(mSearchKeyWord!= null){
				loadUrl("http://web.app-service.example/searchList?keyword="+Uri.encode(mSearchKeyWord.word));
			}
		}else{
			loadUrl("http://web.app-service.example/searchList?keyword="
					+Uri.encode(mSearchEdit.getText().toString()));
		}
	}

	
	
}
