/*
 * A process-wide singleton built with the application context. Its constructor reads the three
 * stored values, and setUserInfo, setLoginInfo and loginOut each write all three back. isLogin
 * looks only at the user object, so a stored cookie without a user counts as logged out. Listeners
 * run on the calling thread after the values are saved, and are called from a copy of the list.
 */
package com.dralerex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, the "u" cookie and the login type, kept in SharedPreferences so a login
 * survives a restart. Callbacks hear of every login and logout.
 */
public class LoginHelper {
    private static final String SP_NAME = "login_info";
    /**
     * Set by the first getsInstance(Context); the no-argument getter returns it unchanged.
     */
    private static LoginHelper sInstance;

    private Context mContext;
    private UserInfo mUserInfo;
    private String muCookie;
    private String mLoginType;
    private List<IAccountCallback> mCallbacks = new ArrayList<IAccountCallback>();

    public interface IAccountCallback {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginOut();
    }

    private LoginHelper(Context context) {
        // The application context is kept because the singleton outlives any activity that first
        // asks for it.
        mContext = context.getApplicationContext();
        restoreInfo();
    }

    /**
     * Synchronized so that two threads calling first cannot build two instances.
     */
    public static synchronized LoginHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginHelper(context);
        }
        return sInstance;
    }

    /**
     * Null until getsInstance(Context) has run once.
     */
    public static LoginHelper getsInstance() {
        return sInstance;
    }

    public void restoreInfo() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Gson returns null for the null default, so a fresh install starts logged out.
        mUserInfo = new Gson().fromJson(sp.getString("user", null), UserInfo.class);
        muCookie = sp.getString("u", null);
        mLoginType = sp.getString("type", null);
    }

    private void save() {
        // Putting a null string removes that key, so after loginOut restoreInfo reads the defaults
        // again.
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("user", mUserInfo == null ? null : new Gson().toJson(mUserInfo))
                .putString("u", muCookie)
                .putString("type", mLoginType)
                .apply();
    }

    public String getuCookie() {
        return muCookie;
    }

    public boolean isLogin() {
        return mUserInfo != null;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getmLoginType() {
        return mLoginType;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Changes only the user, keeping cookie and type, and notifies no listener.
        mUserInfo = userInfo;
        save();
    }

    public void setLoginInfo(UserInfo userInfo, String u, String loginType) {
        mUserInfo = userInfo;
        muCookie = u;
        mLoginType = loginType;
        save();
        // Looping over a copy lets a callback add or remove itself during the notification.
        for (IAccountCallback callback : new ArrayList<IAccountCallback>(mCallbacks)) {
            callback.onLoginSuccess(userInfo);
        }
    }

    public void loginOut() {
        mUserInfo = null;
        muCookie = null;
        mLoginType = null;
        save();
        // Listeners hear of the logout only after the cleared values have been saved.
        for (IAccountCallback callback : new ArrayList<IAccountCallback>(mCallbacks)) {
            callback.onLoginOut();
        }
    }

    public void addCallback(IAccountCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(IAccountCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Opens the login screen from the application context.
     */
    public void login() {
        // NEW_TASK is needed because an application context is not an activity.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * False, after opening the login screen, when nobody is logged in.
     */
    public boolean checkLogin() {
        if (!isLogin()) {
            login();
            return false;
        }
        return true;
    }

    /**
     * False, after opening the login screen for requestCode, when nobody is logged in.
     */
    public boolean checkLogin(Activity activity, int requestCode) {
        if (!isLogin()) {
            // The caller receives the outcome in its onActivityResult under requestCode.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
            return false;
        }
        return true;
    }
}
