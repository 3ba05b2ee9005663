/*
 * The TYPE in the intent picks both the title and the next screen, and startActvity is the entry
 * that sets it. The number is trimmed and checked only for emptiness before it goes on as the
 * "phone" extra. The result chain then relays RESULT_OK upward.
 */
package com.dralerex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dralerex.app.R;

/**
 * Asks for the phone number, then opens registration or the password reset with it. Their
 * RESULT_OK is passed back, so the login screen closes as well.
 */
public class PhoneNumberSetting extends BaseActivity {

    public enum TYPE {
        MOBILE_REGISTER, FIND_PWD
    }

    private TYPE mType;

    /**
     * The enum travels as a Serializable extra under "type" and is read back in onCreate.
     */
    public static void startActvity(Activity activity, TYPE type, int requestCode) {
        Intent intent = new Intent(activity, PhoneNumberSetting.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_setting);
        // Opening this screen without the extra leaves mType null, and both checks below then
        // treat it as registration.
        mType = (TYPE) getIntent().getSerializableExtra("type");
        setTitle(mType == TYPE.FIND_PWD ? "找回密码" : "手机号注册");
        findViewById(R.id.btnNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PhoneNumberSetting.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(PhoneNumberSetting.this,
                        mType == TYPE.FIND_PWD ? FindPasswordActivity.class : MobileRegister.class);
                intent.putExtra("phone", phone);
                // Request code 0 is not checked in onActivityResult, so any child returning
                // RESULT_OK ends this screen too.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press in the child, keeps this screen open so the
        // number can be edited.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
