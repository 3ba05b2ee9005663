/*
 * Edits one user field: the intent extras give the title, the field key and its current value, and
 * saving posts key=value to the user modify endpoint, stores the returned user info and finishes
 * with RESULT_OK. Subclasses replace setLayout to show their own form and handle saving in their
 * own onClick.
 */
package com.dralerex.app.ui;

import android.os.Bundle;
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

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener{

    EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout runs here, before the title and action bar are set, and subclasses rely on it
        // having run when their onCreate continues after super.
        setLayout();
        String title =getIntent().getStringExtra("title");
        setTitle(title);
        setActionBarType(TYPE_TEXT, true, "保存");
    }

    @Override
    public void onTopRightClick(View v) {
        // The save action in the action bar goes through the same onClick as a view click.
        onClick(v);
    }

    protected void setLayout() {
        setContentView(R.layout.modify_user_info_layout);
        mEdit = (EditText) findViewById(R.id.text);
        String text = getIntent().getStringExtra("value");
        mEdit.setText(text);
        // Puts the cursor at the end of the prefilled text; the "value" extra must be present,
        // since its length is read.
        mEdit.setSelection(text.length());
    }

    @Override
    public void onClick(View v) {
        if(mEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "输入信息不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        Request request = RequestBuilder.createAuthRequest(this, Constants.URL.getHostHttps()+"/xue/api/user/modify");
        // The key extra becomes the parameter name, so one endpoint serves every field, e.g. key
        // "nickName" sends nickName=<text>.
        String key =getIntent().getStringExtra("key");
        request.parameter(key,mEdit.getText().toString());
        request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>() {},
                new ReturnDataCallbackV3<UserInfo>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        Toast.makeText(ModifyUserInfoActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(UserInfo r, String msg, String code) {
                        if(CODE_OK.equals(code)) {
                            LoginHelper.getsInstance().setUserInfo(r);
                            ModifyUserInfoActivity.this.setResult(RESULT_OK);
                            ModifyUserInfoActivity.this.finish();
                        } else {
                            Toast.makeText(ModifyUserInfoActivity.this, msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
