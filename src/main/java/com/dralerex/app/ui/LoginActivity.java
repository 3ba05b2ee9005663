/*
 * Presents mobile and password login and links to registration and password recovery. Login posts
 * both fields, and success needs user data, the OK code and a non-empty "u" cookie from the
 * response. LoginHelper then stores the user with that cookie, and the screen returns RESULT_OK.
 * Any screen started from here that returns RESULT_OK also closes this one with RESULT_OK.
 */
package com.dralerex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_login);
        setTitle("登录地产头条");

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forgetPwd).setOnClickListener(this);

        // Called only for the side effect of getsInstance; the returned helper is not used.
        LoginHelper.getsInstance(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.register:{
                PhoneNumberSetting.startActvity(LoginActivity.this, PhoneNumberSetting.TYPE.MOBILE_REGISTER,0);
            }break;
            case R.id.forgetPwd:{
                PhoneNumberSetting.startActvity(LoginActivity.this, PhoneNumberSetting.TYPE.FIND_PWD,0);
            }break;
            case R.id.login:{
                EditText userNameEditText = (EditText) findViewById(R.id.mobile);
                EditText passwordEditTxt = (EditText) findViewById(R.id.password);
                final String userName = userNameEditText.getText().toString();
                final String password = passwordEditTxt.getText().toString();
                // Only emptiness is checked and nothing is trimmed, so a single space counts as
                // input and is sent as is.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    final Request request = RequestBuilder.createRequest(this, Constants.URL.getHostHttps() + "/xue/api/user/login");
                    request.parameter("userName", userName);
                    request.parameter("passwd", password);

                    request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>(){}, new ReturnDataCallbackV3<UserInfo>(){
                        @Override
                        public void onSuccess(UserInfo data, String msg, String code) {
                            // The cookie is read from the same request object that was sent, which
                            // is why request is final and captured by the callback.
                            String u = request.getCookie("u");
                            // All three conditions must hold; a success code without the cookie is
                            // treated as a failure and shows the server message.
                            if (data!=null &(CODE_OK.equals(code)) && !TextUtils.isEmpty(u)) {
                                LoginHelper.getsInstance(LoginActivity.this).setLoginInfo(data, u, "mobile");
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                LoginActivity.this.setResult(RESULT_OK);
                                LoginActivity.this.finish();
                            }else{
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            super.onError(error);
                            Toast.makeText(LoginActivity.this, "登录失败：" + error.getError(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(this, "手机号或密码不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
            default:break;
        }
    }

    /**
     * Runs for every request code and only looks at RESULT_OK. For example, registration finishing
     * with RESULT_OK closes this screen with RESULT_OK, while a cancelled child screen leaves it
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            this.setResult(RESULT_OK);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
