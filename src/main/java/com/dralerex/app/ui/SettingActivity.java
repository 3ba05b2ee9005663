/*
 * Shows the settings screen: it fills in the app's version name, restores a notification checkbox
 * from the private preferences file SP_NAME and greys out the logout button when no user is logged
 * in. onClick dispatches on the tapped view's id to toggle the checkbox, open the wizard, the
 * password screen or a web page, or log out. The checkbox is written back to preferences only in
 * onDestroy, so a toggle persists when the activity is destroyed, not at the moment it is tapped.
 */
package com.dralerex.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerex.app.R;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.LoginHelper;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity  implements View.OnClickListener{

    /**
     * Private preferences file read by initInfo and written by onDestroy; UMENG_NOTIFICATION is
     * the boolean key in it for the checkbox.
     */
    public static final String SP_NAME = "dralerex_setting";
    public static final String UMENG_NOTIFICATION = "umeng_notification_setting";

    private CheckBox cbNotification;
    public static final String DOWNLOAD_SETTING = "download_setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        cbNotification = (CheckBox) findViewById(R.id.cbNotifiaction);
        setTitle("设置");
        Button btnLoginOut = (Button) findViewById(R.id.btnLoginOut);
        btnLoginOut.setOnClickListener(this);

        initInfo();
    }

    public void initInfo(){
        // If the package lookup throws, the exception is printed and the version label keeps its
        // layout text; the rest of the method still runs.
        try{
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            TextView version = (TextView) findViewById(R.id.textVersion);
            version.setText(info.versionName);
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        // With no saved value the checkbox starts checked.
        cbNotification.setChecked(sp.getBoolean(UMENG_NOTIFICATION,true));

        // Runs after onCreate has set the click listener; setOnClickListener makes a view
        // clickable, so disabling it has to come after that call.
        if(!LoginHelper.getsInstance().isLogin()){
            View btnLoginOut = findViewById(R.id.btnLoginOut);
            btnLoginOut.setClickable(false);
            btnLoginOut.setAlpha(0.44f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.umengNotification:
                cbNotification.setChecked(!cbNotification.isChecked());
                break;
            case R.id.goWizard:
                Intent goWizard = new Intent(this,WizardActivity.class);
                startActivity(goWizard);
                break;
            case R.id.modifyPasswd:
                // Nothing happens unless checkLogin returns true. Only the "mobile" login type may
                // change a password, and it also needs cached user info with a non-empty mobile
                // number; other login types just get a toast.
                if(LoginHelper.getsInstance().checkLogin()){
                    if ("mobile".equals(LoginHelper.getsInstance().getmLoginType())) {
                        UserInfo userInfo = LoginHelper.getsInstance().getUserInfo();
                        if(userInfo == null || TextUtils.isEmpty(userInfo.mobile)){
                            Toast.makeText(this,"出错了，请尝试重新登录后再来修改。",Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent(this,ModifyPasswordActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Toast.makeText(this,"第三方登录，不支持修改密码",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.about:
                Intent intent = new Intent(this,DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.app-site.example/article/about");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
                break;
            case R.id.help:
                // Reuses the intent variable declared in the about case; it is in scope across the
                // whole switch block but unassigned on this path, so it is assigned here before
                // use.
                intent = new Intent(this, DefaultWebViewActivity.class);
                intent.putExtra("url", "http://web.app-site.example/article/help");
                intent.putExtra("title", "使用帮助");
                startActivity(intent);
                break;
            case R.id.btnLoginOut:
                LoginHelper loginHelper = LoginHelper.getsInstance(this);
                loginHelper.loginOut();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy; apply updates the in-memory preferences at once and writes
        // to disk in the background.
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(UMENG_NOTIFICATION,cbNotification.isChecked());
        editor.apply();
        super.onDestroy();
    }
}
