/*
 * Lets the user change the password by entering the old password, the new one and the new one
 * again. The action bar's save button runs the same handler as onClick. When the fields are valid,
 * an authenticated request sends the old and new passwords. A success code returns RESULT_OK and
 * closes the screen, and other codes show the server message.
 */
package com.dralerex.app.ui;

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

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText mPasswordEdit;
    EditText mNewPasswordEdit;
    EditText mTwicePasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_layout);
        setTitle("修改密码");
        setActionBarType(TYPE_TEXT, true, "保存");

        mPasswordEdit = (EditText) findViewById(R.id.password);
        mNewPasswordEdit = (EditText) findViewById(R.id.newpassword);
        mTwicePasswordEdit = (EditText) findViewById(R.id.passwordTwice);
    }

    @Override
    public void onTopRightClick(View v) {
        // Forwards the save tap to onClick, which ignores the view and reads only the fields.
        onClick(v);
    }

    /**
     * Checks in order: old password non-empty, new password non-empty, then the repeat non-empty
     * and equal to the new one. Every other case, including an empty repeat, shows the mismatch
     * toast. Nothing is trimmed, so "abc " and "abc" count as different.
     */
    @Override
    public void onClick(View view) {
        String password = mPasswordEdit.getText().toString();
        String newPassword = mNewPasswordEdit.getText().toString();
        String twicePassword = mTwicePasswordEdit.getText().toString();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ModifyPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(newPassword)){
            Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        }else if (!TextUtils.isEmpty(twicePassword) && newPassword.equals(twicePassword)) {
            Request request = RequestBuilder.createAuthRequest(ModifyPasswordActivity.this,
                    "https://web.backend-service.example/xue/api/user/setpw");
            request.parameter("oldPasswd", password);
            request.parameter("newPasswd", newPassword);
            request.asyncPost(new TypeToken<ReturnDataV3<Object>>(){}, new ReturnDataCallbackV3<Object>(){
                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    // A network failure only shows a toast; the fields keep their input for
                    // another try.
                    Toast.makeText(ModifyPasswordActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object data, String msg, String code) {
                    if (CODE_OK.equals(code)){
                        Toast.makeText(ModifyPasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        Toast.makeText(ModifyPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            Toast.makeText(ModifyPasswordActivity.this, "两次输入密码不一样", Toast.LENGTH_SHORT).show();
        }
    }
}
