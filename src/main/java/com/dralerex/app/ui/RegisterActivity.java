/*
 * Collects a phone number, a password typed twice, an SMS code and an optional referrer phone, and
 * posts them to a registration endpoint. Tapping the code button sends the phone to a send-code
 * endpoint and starts a countdown on the button through ValidateCodeHandler. The button stays
 * disabled until the countdown ends or reset runs. Tapping register runs check, then
 * onButtonClick, which calls register with the phone as user name, nick name and mobile. On
 * success the screen closes; on error the server message is shown and the countdown is reset.
 * initLayout, check and onButtonClick are protected, so a subclass can override the layout, the
 * validation or the submit step.
 */
package com.dralerex.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.RegisterResponseInfo;
import com.dralerex.app.model.ReturnData;

public class RegisterActivity extends BaseActivity {

	/**
	 * Current countdown handler. A new one replaces it on each code request, after its pending
	 * ticks are cleared, so two countdowns never run at once.
	 */
	protected ValidateCodeHandler mHandler;
	
	EditText mPhoneEditText;
	EditText mPwdEditText;
	EditText mPwdTwiceEditText;
	EditText mAuthCodeEditText;
	EditText mRecommendFriendPhone;
	Button mGetValideCode;
	
	/**
	 * Called from onCreate before any findViewById, so an override must set a layout that holds
	 * all the ids looked up there.
	 */
	protected void initLayout(){
		setContentView(R.layout.register_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		setTitle("注册");
		// The referrer row is made visible only when the layout contains one.
		View recomendLayout = findViewById(R.id.recommendLayout);
		if(recomendLayout!=null){
			recomendLayout.setVisibility(View.VISIBLE);
		}
		mRecommendFriendPhone = (EditText) findViewById(R.id.recommendFriendPhone);
		mPhoneEditText = (EditText) findViewById(R.id.phone);
		mPwdEditText = (EditText) findViewById(R.id.password);
		mPwdTwiceEditText =(EditText)findViewById(R.id.passwordTwice);
		mAuthCodeEditText =(EditText)findViewById(R.id.valideCode);
		mGetValideCode =(Button)findViewById(R.id.getValideCode);
		mGetValideCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phonestr = mPhoneEditText.getText().toString();
				if(TextUtils.isEmpty(phonestr)){
					Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
					}
					mHandler = new ValidateCodeHandler();
					// The first tick is handled right away, so the button shows 59 seconds at once
					// instead of waiting a second.
					mHandler.sendEmptyMessage(ValidateCodeHandler.MSG_TIME_TICK);
					mGetValideCode.setEnabled(false);
					sendMessage(phonestr);
				}
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(check()){
					onButtonClick(mPwdEditText.getText().toString(), 
							mPhoneEditText.getText().toString(), mAuthCodeEditText.getText().toString());
				}
			}
		});
		
	}
	
	/**
	 * Stops the countdown and restores the code button's text and enabled state, so the user can
	 * ask for a new code immediately.
	 */
	protected void reset(){
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mGetValideCode.setEnabled(true);
		mGetValideCode.setText("获取验证码");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending ticks so the handler does not touch the button after the activity is
		// destroyed.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Uses the plain request builder rather than the authenticated one; fromUser is sent only when
	 * a referrer phone was typed.
	 */
	private void register(String userName,String nickName,String passwd,String mobile,String authCode,String recommend){
		Request request = RequestBuilder.createRequest(this, "https://web.app-service.example/user/register");
		request.parameter("userName", userName);
		request.parameter("nickName", nickName);
		request.parameter("passwd", passwd);
		request.parameter("mobile", mobile);
		request.parameter("authCode", authCode);
		if(!TextUtils.isEmpty(recommend)){
			request.parameter("fromUser", recommend);
		}
		request.asyncPost(new TypeToken<ReturnData<RegisterResponseInfo>>(){}, new ReturnDataCallback<RegisterResponseInfo>() {

			@Override
			public void onSuccess(RegisterResponseInfo backData) {
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				RegisterActivity.this.finish();
			}
			
			@Override
			public void onError(RequestError error) {
				super.onError(error);
				Toast.makeText(RegisterActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
				// Re-enables the code button at once instead of leaving the countdown running.
				reset();
			}
		});
	}
	
	private void sendMessage(String phone){
		Request request = RequestBuilder.createRequest(this, "https://web.app-service.example/user/send");
		request.parameter("mobile", phone);
		// The send result is ignored; the countdown started by the click runs whether or not the
		// code was sent.
		request.asyncPost(new TypeToken<ReturnData<String>>(){}, new ReturnDataCallback<String>() {

			@Override
			public void onSuccess(String backData) {
			}
			@Override
			public void onError(RequestError error) {
				super.onError(error);
			}
		});
	}
	
	
	/**
	 * Created in a click handler with no looper argument, so it runs on the main thread and can
	 * update the button directly.
	 */
	class ValidateCodeHandler extends Handler{
		public static final int MSG_TIME_TICK=0;
		int count=60;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_TIME_TICK){
				// The count drops before it is shown: starting at 60, the first tick shows 59. The
				// tick that takes the count to 0 comes 59 seconds after the click, and that tick
				// re-enables the button.
				count--;
				if(count>0){
					mGetValideCode.setText(String.valueOf(count)+"秒后重新获取");
					sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
				}else{
					mGetValideCode.setEnabled(true);
					mGetValideCode.setText("获取验证码");
				}
			}
		}
	}
	
	/**
	 * Validates in order: phone, password, matching repeat, then SMS code. Only the first failing
	 * rule is toasted, and it returns true only when all four pass.
	 */
	protected boolean check(){
		String phonestr = mPhoneEditText.getText().toString();
		String pwd = mPwdEditText.getText().toString();
		String pwdTwice = mPwdTwiceEditText.getText().toString();
		boolean ret=false;
		if(TextUtils.isEmpty(phonestr)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			//手机号不能为空
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			//密码不能为空
		}else if(!pwd.equals(pwdTwice)){
			Toast.makeText(this, "两次输入密码不一样,请重新输入！", Toast.LENGTH_SHORT).show();
			//两次密码输入不一样
		}else{
			String authCodeStr =mAuthCodeEditText.getText().toString();
			if(TextUtils.isEmpty(authCodeStr)){
				Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				//手机验证码不能为空
			}else{
				ret=true;
			}
		}
		return ret;
	}
	
	/**
	 * The phone number doubles as user name and nick name; the referrer text may be empty, in
	 * which case register leaves it out.
	 */
	protected void onButtonClick(String pwd, String phone, String authCode) {
		String recommend=mRecommendFriendPhone.getText().toString();
		register(phone, phone, pwd, phone, authCode,recommend);
	}
	
}
