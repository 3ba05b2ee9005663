/*
 * Reuses the phone registration screen to reset a forgotten password. It inherits the layout, the
 * code countdown and the input checks from MobileRegister, relabels the screen and its submit
 * button, and replaces the final step with a reset request. A success code returns RESULT_OK and
 * closes the screen. Any other code shows the server message, and a network error also re-enables
 * the code button through reset().
 */
package com.dralerex.app.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ReturnDataV3;

/**
 * 手机注册后，可查找回密码
 */
public class FindPasswordActivity extends MobileRegister{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("重置密码");

        // The inherited register button becomes the reset button; only its label changes, and its
        // click still runs check() and then onButtonClick.
        TextView regButton = (TextView) findViewById(R.id.register);
        regButton.setText("重置");
    }

    @Override
    protected void onButtonClick(String pwd, String phone,String authCode) {
        Request request = RequestBuilder.createRequest(FindPasswordActivity.this,
                "https://web.backend-service.example/xue/api/user/resetpw");
        request.parameter("mobile", phone);
        request.parameter("authCode", authCode);
        request.parameter("newPasswd", pwd);
        request.asyncPost(new TypeToken<ReturnDataV3<String>>(){}, new ReturnDataCallbackV3<String>(){
            @Override
            public void onSuccess(String data, String msg, String code) {
                if (CODE_OK.equals(code)){
                    setResult(RESULT_OK);
                    Toast.makeText(FindPasswordActivity.this,"密码修改成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                Toast.makeText(FindPasswordActivity.this, "网络出错了," + error.getError(), Toast.LENGTH_SHORT).show();
                reset();
            }
        });
    }
}
