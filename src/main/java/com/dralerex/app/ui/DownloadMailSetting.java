/*
 * Screen where the user enters the mail address for a download. It is started with an article id
 * and fills the field with the logged-in user's email. On the next-step button it checks the
 * address and hands the id and address to DownloadEngine together with SendMailResultActivity. Any
 * result that returns RESULT_OK closes this screen.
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
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.DownloadEngine;
import com.dralerex.app.utils.LoginHelper;

/**
 * 用户输入邮箱界面
 */
public class DownloadMailSetting extends BaseActivity implements View.OnClickListener {

    private String articleId;
    private EditText mailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_mail_setting);
        setTitle("邮箱设置");
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        // Null when the screen is not opened through startSelf or another caller that sets this
        // extra.
        articleId = getIntent().getStringExtra("articleId");
        mailEditText = (EditText) findViewById(R.id.mailEditText);
        initMailAddress();
    }

    /**
     * Puts the article id under the extra key that onCreate reads.
     */
    public static void startSelf(Activity activity, String articleId) {
        Intent intent = new Intent(activity, DownloadMailSetting.class);
        intent.putExtra("articleId", articleId);
        activity.startActivity(intent);
    }

    /**
     * 将登录用户的邮箱自动填入
     */
    public void initMailAddress() {
        // With no login, no user or an empty email, the field is left as it is.
        if (LoginHelper.getsInstance(this).checkLogin()) {
            UserInfo userInfo = LoginHelper.getsInstance(this).getUserInfo();
            if (null != userInfo) {
                if (!TextUtils.isEmpty(userInfo.email)) {
                    mailEditText.setText("" + userInfo.email);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextStep:
                nextStep();
                break;
            default:
                break;
        }
    }

    /**
     * 检查邮箱并提交下载信息
     */
    private void nextStep() {
        // Nothing is checked or submitted unless checkLogin() returns true.
        if (LoginHelper.getsInstance(this).checkLogin()) {
            String mailAddress = mailEditText.getText().toString();
            if (null != mailAddress && mailAddress.length() != 0) {
                // Only the presence of an @ is checked; an address such as a@ passes and is
                // submitted.
                if (!mailAddress.contains("@")) {
                    Toast.makeText(DownloadMailSetting.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                } else {
                    //提交邮箱信息
                    DownloadEngine engine = new DownloadEngine(this);
                    // true here, where DetailActicleActivity passes false, and the result screen
                    // is SendMailResultActivity.
                    engine.checkId(articleId, mailAddress, true, SendMailResultActivity.class);
                }
            } else {
                // An empty field gets this toast instead of a submit.
                Toast.makeText(this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on RESULT_OK from any request code, not only the one from the mail submit.
        if (resultCode == Activity.RESULT_OK) {
            //关闭当前界面
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
