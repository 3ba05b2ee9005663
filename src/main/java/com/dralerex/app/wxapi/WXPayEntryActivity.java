/*
 * Receives the WeChat SDK's payment result for the order kept in ShopingActivity.order, then shows
 * an OrderResultFragment. onCreate shows a progress dialog that cannot be cancelled, copies the
 * order, and hands the launching intent to the IWXAPI. onNewIntent does the same for each new
 * intent. onResp ignores responses that are not payments and sends SDK failures straight to
 * setPayResult. A success goes to checkOrder, which queries the server's pay endpoint by trade
 * number before reporting. setPayResult closes the dialog and adds the result fragment.
 */
package com.dralerex.app.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.Order;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.ui.BaseActivity;
import com.dralerex.app.ui.ShopingActivity;
import com.dralerex.app.ui.fragment.OrderResultFragment;
import com.dralerex.app.utils.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView tvShoppingResult;
    private boolean orderState;
	private ProgressDialog progressDialog;
	private Order order;
	private View resultPage;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);
        setTitle("订单状态");
        progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The order is copied before the intent is handled because onResp and checkOrder read this
		// field.
		initOrder();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
        
    }

	private void initOrder() {
		// Reads the static field shared with ShopingActivity, so this holds null if no order was
		// stored there.
		order=ShopingActivity.order;
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that getIntent returns the latest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: pay response type
		if (resp.getType() != 5) {
			return;
		}
		// errCode 0 is only the SDK's report of success, so the server is asked to confirm it. Any
		// other code is shown as a failure at once.
		if(resp.errCode==0){
			checkOrder();
		}else{
			setPayResult(order,"支付失败", false);
		}
		
		
	}
	private void checkOrder() {
		if(order==null){
			setPayResult(null, "支付失败",false);
			return;
		}
		// The null check above covers the field, but the trade number is read from the static
		// order again.
		String tradeNo = ShopingActivity.order.getTradeNo();
		// Sends an authenticated GET to the query URL, passing the trade number as a parameter.
		Request res=RequestBuilder.createAuthRequest(this, getUrl());
		//设置参数
		res.parameter("tradeNo", tradeNo);
		res.asyncGet(new TypeToken<ReturnDataV3>(){}, new ReturnDataCallbackV3(){
			@Override
			public void onError(RequestError error) {
				setPayResult(order,"网络错误。",false);
			}
			@Override
			public void onSuccess(Object data, String msg, String code) {
				// Only CODE_OK counts as paid, and any other code shows the failure page.
				if(CODE_OK.equals(code)){
					setPayResult(order,"恭喜您,支付成功！", true);
				}else{
					setPayResult(order,"支付失败了！", false);
				}
			}
		});
	}
	
	public String getUrl() {
		// The query path is appended to the host configured in Constants.URL.
		return Constants.URL.getHost()+"/xue/api/pay/query";
	}
	/**
	 * 设置购买结果
	 */
	private void setPayResult(Order order,String message,boolean state) {
		// The dialog is closed 300 ms later, and only if it is still showing.
		if(progressDialog.isShowing()){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.cancel();
					
				}
			}, 300);
		}
		
		FragmentManager fm=getSupportFragmentManager();
		// A new fragment carries the order, message and state in its arguments for each result.
		Fragment fragmentOrderResult=new OrderResultFragment();
		OrderResultFragment.setBundle(fragmentOrderResult, order, message, state);
		// Each call adds a new fragment to the container, so repeated results stack rather than
		// replace. The answer may come after the state was saved.
		fm.beginTransaction().add(R.id.wxFragmentContainer, fragmentOrderResult).commitAllowingStateLoss();
		
	}
}
