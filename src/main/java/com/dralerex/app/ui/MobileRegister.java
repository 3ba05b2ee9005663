/*
 * Base screen for phone-verified account actions. It requires the number in the "phone" intent
 * extra, lets the user request a verification code with a 60-second countdown on the button, and
 * checks passwords and code before calling onButtonClick. By default onButtonClick registers an
 * account with the phone as user name and nickname, and stores the returned user and "u" cookie
 * through LoginHelper. Subclasses override initLayout or onButtonClick to reuse the same flow, and
 * reset() restores the code button after a failed request.
 */
package com.dralerex.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.LoginHelper;

public class MobileRegister extends BaseActivity {
    private Button mGetValideCode;
    private String phoneNumber;
    private EditText mAuthCodeEditText;
    /**
     * Replaced by a fresh handler on each code request, so every countdown starts again from 60.
     */
    protected ValidateCodeHandler mHandler;
    private View phoneHint;

    private EditText mPwdTwiceEditText;
    private EditText mPwdEditText;

    /**
     * Called in onCreate before any view lookup; an override must set a layout that holds every id
     * used below.
     */
    protected void initLayout() {
        setContentView(R.layout.register_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        setTitle("手机号注册");

        phoneNumber = getIntent().getStringExtra("phone");

        // A missing or empty "phone" extra aborts creation with an exception, so every caller must
        // pass the number.
        if (phoneNumber==null || phoneNumber.length()==0){
            throw new NullPointerException("电话号码为空");
        }

        phoneHint = findViewById(R.id.phoneHint);

        TextView phoneNumberText = (TextView) findViewById(R.id.phoneNumber);
        phoneNumberText.setText(phoneNumber);

        mPwdEditText = (EditText) findViewById(R.id.password);
        mPwdTwiceEditText = (EditText) findViewById(R.id.passwordTwice);
        mAuthCodeEditText = (EditText) findViewById(R.id.valideCode);
        mGetValideCode = (Button) findViewById(R.id.getValideCode);
        mGetValideCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneNumber)){
                    Toast.makeText(MobileRegister.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // Drops pending ticks of an earlier countdown so two countdowns never update
                    // the button at once.
                    if (mHandler!=null) mHandler.removeCallbacksAndMessages(null);
                    mHandler = new ValidateCodeHandler();
                    // The first tick runs at once, taking count from 60 to 59 and showing 59;
                    // later ticks follow one per second.
                    mHandler.sendEmptyMessage(ValidateCodeHandler.MSG_TIME_TICK);
                    mGetValideCode.setEnabled(false);
                    // The button stays disabled until the countdown ends or reset() runs after a
                    // failed request.
                    sendMessage(phoneNumber);
                }
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check()){
                    // check() has compared the trimmed passwords; the code is trimmed here.
                    onButtonClick(mPwdEditText.getText().toString().trim(),
                            phoneNumber.trim(),
                            mAuthCodeEditText.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Stops the countdown and restores the button immediately; mGetValideCode must already be set,
     * so this requires onCreate to have run.
     */
    protected void reset(){
        if (mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
        mGetValideCode.setEnabled(true);
        mGetValideCode.setText("获取验证码");
    }

    private void register(String userName,String nickName,String passwd,String phone,String authCode){
        final Request request = RequestBuilder.createRequest(this, Constants.URL.getHostHttps() + "/xue/api/user/regist");
        request.parameter("userName", userName);
        request.parameter("nickName", nickName);
        request.parameter("passwd", passwd);
        request.parameter("mobile", phone);
        request.parameter("authCode", authCode);
        request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>(){}, new ReturnDataCallbackV3<UserInfo>(){
            @Override
            public void onSuccess(UserInfo data, String msg, String code) {
                // Both a non-null user and the OK code are required; the "u" cookie is then stored
                // as returned.
                if (data!=null&(CODE_OK.equals(code))) {
                    String u = request.getCookie("u");
                    LoginHelper.getsInstance(MobileRegister.this).setLoginInfo(data, u, "mobile");
                    Toast.makeText(MobileRegister.this, "注册成功", Toast.LENGTH_SHORT).show();
                    MobileRegister.this.setResult(RESULT_OK);
                    MobileRegister.this.finish();
                }else{
                    Toast.makeText(MobileRegister.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                Toast.makeText(MobileRegister.this, "注册失败：" + error.getError(), Toast.LENGTH_SHORT).show();
                reset();
            }
        });
    }

    /**
     * Sent as a GET to getHost(), while registration posts to getHostHttps(). The phone hint
     * appears before any reply. A success code changes nothing and lets the countdown go on; any
     * other code or a network error resets the button.
     */
    private void sendMessage(String phone){
        Request request = RequestBuilder.createRequest(this, Constants.URL.getHost() + "/xue/api/user/authcode");
        phoneHint.setVisibility(View.VISIBLE);
        request.parameter("mobile",phone);
        request.asyncGet(new TypeToken<ReturnDataV3<String>>(){}, new ReturnDataCallbackV3<String>() {
            @Override
            public void onSuccess(String data, String msg, String code) {
                if (!CODE_OK.equals(code)) {
                    reset();
                    Toast.makeText(MobileRegister.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                Toast.makeText(MobileRegister.this, "网络错误", Toast.LENGTH_SHORT).show();
                reset();
            }
        });
    }

    /**
     * Checks in order: phone present, password non-empty, both passwords equal after trimming,
     * code non-empty. The first failure shows a toast and returns false; for example "abc " and
     * "abc" count as equal because both are trimmed.
     */
    protected boolean check(){
        boolean result = false;

        String pwd = mPwdEditText.getText().toString().trim();
        String pwdTwice = mPwdTwiceEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)){
            Toast.makeText(MobileRegister.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(pwd)){
            Toast.makeText(MobileRegister.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if (!pwd.equals(pwdTwice)){
            Toast.makeText(MobileRegister.this, "两次输入密码不一样,请重新输入！",Toast.LENGTH_SHORT).show();
        }else {
            String authCodeStr = mAuthCodeEditText.getText().toString();
            if (TextUtils.isEmpty(authCodeStr)){
                Toast.makeText(MobileRegister.this, "验证码不能为空！",Toast.LENGTH_SHORT).show();
            }else {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep updating this closed screen.
        if (mHandler!=null) mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Default action: the phone serves as userName, nickName and mobile all at once.
     */
    protected void onButtonClick(String pwd,String phone,String authCode){
        register(phone, phone, pwd,phone,authCode);
    }

    /**
     * 等待验证码倒计时
     */
    class ValidateCodeHandler extends Handler {
        public final static int MSG_TIME_TICK = 0;
        int count = 60;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME_TICK: {
                    count--;
                    if (count > 0) {
                        mGetValideCode.setText(String.valueOf(count) + "秒后重新获取");
                        sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
                    } else {
                        mGetValideCode.setEnabled(true);
                        mGetValideCode.setText("获取验证码");
                    }
                }
                break;
            }
        }
    }
}
