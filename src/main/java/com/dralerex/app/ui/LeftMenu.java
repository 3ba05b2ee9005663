/*
 * Drives the side menu view: every menu button goes to one click handler, and the header shows the
 * stored user's name and avatar. The header follows login changes through a callback registered
 * with LoginHelper. The constructor restores saved login info before the first draw, and the
 * owning activity must call onActivityDestroy to remove the callback. History, favorites and
 * downloads open the login screen instead while nobody is logged in. The header opens login or the
 * personal page with request codes 0 and 1.
 */
package com.dralerex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.dralerex.app.R;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.utils.LoginHelper;
import com.squareup.picasso.Picasso;

public class LeftMenu implements  View.OnClickListener{
    protected TextView mUserName;
    protected ImageView mHead;
    @InjectView(R.id.btnSetting)
    View mBtnSetting;
    protected Activity mActivity ;
    protected View mView;

    /**
     * Registered in the constructor and removed in onActivityDestroy; on logout the header returns
     * to the login prompt and the default head image.
     */
    LoginHelper.IAccountCallback mCallback = new LoginHelper.IAccountCallback() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            initUserInfo(userInfo);
        }

        @Override
        public void onLoginOut() {
            mUserName.setText("请登录");
            mHead.setImageResource(R.drawable.head);
        }
    };

    /**
     * v must contain every id looked up here, and activity must be a MainActivity for the home
     * item to work.
     */
    public LeftMenu(Activity activity,View v){
        mActivity = activity;
        mView = v;
        mView.findViewById(R.id.headLayout).setOnClickListener(this);
        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnHostory).setOnClickListener(this);
        mView.findViewById(R.id.btnFavorit).setOnClickListener(this);
        mView.findViewById(R.id.btnSetting).setOnClickListener(this);
        mView.findViewById(R.id.btnDownload).setOnClickListener(this);
        mUserName = (TextView) mView.findViewById(R.id.userName);
        mHead = (ImageView) mView.findViewById(R.id.head);
        LoginHelper loginHelper = LoginHelper.getsInstance(mActivity);
        // restoreInfo runs before getUserInfo so whatever it restores shows on the first display.
        loginHelper.restoreInfo();
        initUserInfo(loginHelper.getUserInfo());
        loginHelper.addCallback(mCallback);
    }



    /**
     * The avatar loads only when non-empty, with the default head as placeholder and error image.
     * The name falls back in the order userName, nickName, mobile, email; for example, with empty
     * userName and nickName and a set mobile, the mobile is shown. If all four are empty the label
     * keeps its previous text, and a null user shows the login prompt.
     */
    private  void initUserInfo(UserInfo userInfo){

        if (userInfo != null && !TextUtils.isEmpty(userInfo.avatar)){
            ImageUtil.load(mActivity.getApplicationContext(),
                    userInfo.avatar, R.drawable.head,R.drawable.head,mHead);
        }
        if (null != userInfo) {
            if (!TextUtils.isEmpty(userInfo.userName)) {
                mUserName.setText(userInfo.userName);
            }else if (!TextUtils.isEmpty(userInfo.nickName)){
                mUserName.setText(userInfo.nickName);
            }else if (!TextUtils.isEmpty(userInfo.mobile)){
                mUserName.setText(userInfo.mobile);
            } else if (!TextUtils.isEmpty(userInfo.email)){
                mUserName.setText(userInfo.email);
            }
        }else {
            mUserName.setText("请登录");
        }
    }

    /**
     * Must run when the owning activity is destroyed, so LoginHelper no longer holds the callback
     * that writes into this menu's views.
     */
    public void onActivityDestroy(){
        LoginHelper loginHelper = LoginHelper.getsInstance(mActivity);
        loginHelper.removeCallback(mCallback);
    }


    /**
     * Sets only the name label, always from nickName without initUserInfo's fallback chain, and
     * does nothing when there is no user.
     */
    public void updateUserInfo(){
        LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
        UserInfo userInfo =  loginHelper.getUserInfo();
        if (userInfo != null) mUserName.setText(userInfo.nickName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.headLayout:{//头像
                LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
                if (!loginHelper.isLogin()){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    // Started for a result: request code 0 for login and 1 for the personal page.
                    mActivity.startActivityForResult(intent,0);
                }else {
                    Intent intent = new Intent(mActivity, PersonalActivity.class);
                    mActivity.startActivityForResult(intent,1);
                }
            }
            break;
            case R.id.btnHome:{//首页
                ((MainActivity)mActivity).mMenu.showContent();
            }
            break;
            case R.id.btnHostory:{//阅读历史
                LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
                if (!loginHelper.isLogin()){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity, ReadHistoryActivity.class);
                    mActivity.startActivity(intent);
                }
            }break;
            case R.id.btnFavorit:{//收藏夹
                LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
                if (!loginHelper.isLogin()){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity, FavoriteActivity.class);
                    mActivity.startActivity(intent);
                }
            }
            break;
            case R.id.btnSetting:{//设置
                Intent intent = new Intent(mActivity, SettingActivity.class);
                mActivity.startActivity(intent);
            }
            break;
            case R.id.btnDownload:{//下载
                LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
                if (!loginHelper.isLogin()){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity, DownloadListActivity.class);
                    mActivity.startActivity(intent);
                }
            }break;
            default:break;
        }
    }

    /**
     * Like updateUserInfo, but also reloads the avatar through Picasso with only a placeholder
     * rather than through ImageUtil. A null user leaves the header unchanged.
     */
    public void refresh() {
        LoginHelper loginHelper =  LoginHelper.getsInstance(mActivity);
        UserInfo userInfo =  loginHelper.getUserInfo();
        if (null != userInfo) {
            mUserName.setText(userInfo.nickName);
            if (!TextUtils.isEmpty(userInfo.avatar)){
                Picasso.with(mActivity).load(userInfo.avatar).placeholder(R.drawable.head).into(mHead);
            }
        }
    }
}
