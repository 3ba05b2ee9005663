/*
 * Hosts a CommonFragment that lists data from the HTTPS host address plus the "url" intent extra,
 * with caching, POST and font colouring all off. The optional "title" extra replaces the activity
 * title. Subclasses can supply request parameters by overriding getPostParameters, which the
 * fragment reaches through its interface.
 */
package com.dralerex.app.ui.list;

import android.os.Bundle;

import com.dralerex.app.R;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.ui.BaseActivity;
import com.dralerex.app.ui.fragment.CommonFragment;
import com.dralerex.app.utils.Constants;

public class CommonList extends BaseActivity {
	
	protected String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url");
		setContentView(R.layout.common_list);

		CommonFragment commonFragment = new CommonFragment();
		commonFragment.setInteractInterface(new CommonFragment.InteractInterface() {

			@Override
			public String getUrl() {
				return Constants.URL.getHostHttps() + mUrl;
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
				return CommonList.this.getPostParameters();
			}

			@Override
			public boolean doPost() {
				return false;
			}

			@Override
			public boolean showFontColor() {
				return false;
			}
			
		});
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.framgmentContainer,
						commonFragment).commit();

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
	}

	/**
	 * Default is an empty array, not null.
	 */
	public PostParameter[] getPostParameters() {
		return new PostParameter[0];
	}
}
