// Stand-in for Umeng's share and sign-in SDK (not served by any registry): the plain Activity that
// WeChat's callbacks open.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
