/*
 * Lets the user change the account's phone number: a button requests a verification code for the
 * typed number and starts a countdown that keeps the button disabled, while submitting sends
 * number, code and password and, on success, stores the returned user info and finishes with
 * RESULT_OK. It reuses the parent editor's onCreate, which calls the overridden setLayout, and the
 * parent's top-right action, which forwards to onClick, so one onClick handles both the code
 * button and the submit.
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
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.LoginHelper;

public class ModifyPhoneActivity extends ModifyUserInfoActivity {
    EditText mNewPhone, mValidateCode, mPassword;
    Button mGetValideCode;
    protected ValidateCodeHandler mHandler;
    /**
     * Drives the countdown on the code button; each instance starts at 60, and onClick creates a
     * fresh one for every code request instead of reusing the old one.
     */
    class ValidateCodeHandler extends Handler{
        public static final int MSG_TIME_TICK=0;
        int count=60;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each tick decrements first, so the immediate first tick shows 59 and the button
            // comes back on the tick where count reaches 0, about 59 seconds later.
            if(msg.what==MSG_TIME_TICK) {
                --count;
                if(count>0) {
                    mGetValideCode.setText(String.valueOf(count)+"秒后重新获取");
                    // The tick re-posts itself while count is positive; this chain re-enables the
                    // button unless reset runs first.
                    sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
                } else {
                    mGetValideCode.setEnabled(true);
                    mGetValideCode.setText("获取验证码");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate calls this class's setLayout, so the views looked up below already
        // exist.
        super.onCreate(savedInstanceState);
        mNewPhone = (EditText) findViewById(R.id.newPhone);
        mValidateCode = (EditText) findViewById(R.id.valideCode);
        mPassword = (EditText) findViewById(R.id.password);
        mGetValideCode = (Button) findViewById(R.id.getValideCode);
        // Only the code button gets this listener here; any other view reaching onClick, such as
        // the top-right action, takes the submit path.
        mGetValideCode.setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.modify_phone_layout);
    }

    @Override
    public void onClick(View v) {
        //获取验证码
        if(v.getId() == R.id.getValideCode) {
            String mobile = mNewPhone.getText().toString();
            if(TextUtils.isEmpty(mobile)) {
                Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                return;
            }
            //实现 倒计时功能
            if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
            // Removing the old handler's pending ticks before replacing it keeps two countdowns
            // from writing to the button at once.
            mHandler=new ValidateCodeHandler();
            mHandler.sendEmptyMessage(ValidateCodeHandler.MSG_TIME_TICK);
            mGetValideCode.setEnabled(false);

            // The code request goes out after the countdown starts; its onError does not call
            // reset, unlike the submit request's.
            sendMessage(mobile);
            return;
        }

        //提交修改
        String mobile = mNewPhone.getText().toString();
        // The three fields are checked in this order and only the first empty one is reported.
        if(TextUtils.isEmpty(mobile)) {
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        String authCode = mValidateCode.getText().toString();
        if(TextUtils.isEmpty(authCode)) {
            Toast.makeText(this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }

        String passwd = mPassword.getText().toString();
        if(TextUtils.isEmpty(passwd)) {
            Toast.makeText(this,"密码不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }
        // The submit is an authenticated request on the HTTPS host, while the code request uses
        // createRequest on getHost.
        Request request = RequestBuilder.createAuthRequest(this, Constants.URL.getHostHttps()+"/xue/api/user/mobile");
        request.parameter("passwd",passwd);
        request.parameter("mobile",mobile);
        request.parameter("authCode",authCode);
        request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>() {},
                new ReturnDataCallbackV3<UserInfo>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        Toast.makeText(ModifyPhoneActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
                        // A network failure stops the countdown and re-enables the code button so
                        // the user can ask again.
                        ModifyPhoneActivity.this.reset();
                    }
                    @Override
                    public void onSuccess(UserInfo r, String msg, String code) {
                        // Storing the returned user in LoginHelper before finishing lets the
                        // caller rebuild its view from LoginHelper when it sees RESULT_OK.
                        if(CODE_OK.equals(code)) {
                            LoginHelper.getsInstance().setUserInfo(r);
                            ModifyPhoneActivity.this.setResult(RESULT_OK);
                            ModifyPhoneActivity.this.finish();
                        } else {
                            Toast.makeText(ModifyPhoneActivity.this, msg,Toast.LENGTH_SHORT).show();
                        }
                    }
        });
    }

    /**
     * Stops any running countdown and puts the code button back to its initial label and enabled
     * state.
     */
    protected void reset() {
        if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mGetValideCode.setEnabled(true);
        mGetValideCode.setText("获取验证码");
    }

    private void sendMessage(String mobile) {
        Request request = RequestBuilder.createRequest(this, Constants.URL.getHost()+"/xue/api/user/authcode");
        request.parameter("mobile",mobile);
        request.asyncPost(new TypeToken<ReturnDataV3<String>>() {},
                new ReturnDataCallbackV3<String>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                    }
                    @Override
                    public void onSuccess(String r, String msg, String code) {
                        if(CODE_OK.equals(code)) {
                            ModifyPhoneActivity.this.showToast("修改成功!");
                        } else {
                            // Codes "2" and "3" get fixed messages; any other non-OK code shows
                            // the server's msg.
                            if("2".equals(code)) {
                                ModifyPhoneActivity.this.showToast("短信发送网络异常");
                            } else if ("3".equals(code)) {
                                ModifyPhoneActivity.this.showToast("一分钟内已经发送过短信");
                            } else {
                                ModifyPhoneActivity.this.showToast(msg);
                            }
                        }
                    }
                });
    }

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
