/*
 * WeChat callback activity that only inflates the wx_entry layout on creation and leaves
 * everything else to WXCallbackActivity.
 */
package com.dralerex.app.wxapi;

import android.os.Bundle;

import com.dralerex.app.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

    private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wx_entry);
	}
	
}
