// Stand-in for the Umeng push SDK (not served by any registry). No push service is reached: it
// keeps the handlers and callbacks it is given, enable() reports a registration id to the register
// callback and disable() to the unregister one. The handlers are what a delivered message reaches.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private boolean mEnabled;
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private IUmengRegisterCallback mRegisterCallback;
    private IUmengUnregisterCallback mUnregisterCallback;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * The callback is set after enable() in the app, so the registration is reported when it
     * arrives, as the service would do later.
     */
    public void enable() {
        mEnabled = true;
        if (mRegisterCallback != null) {
            mRegisterCallback.onRegistered(getRegistrationId());
        }
    }

    public void disable() {
        mEnabled = false;
        if (mUnregisterCallback != null) {
            mUnregisterCallback.onUnregistered(getRegistrationId());
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getRegistrationId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        mRegisterCallback = callback;
        if (mEnabled) {
            callback.onRegistered(getRegistrationId());
        }
    }

    public void setUnregisterCallback(IUmengUnregisterCallback callback) {
        mUnregisterCallback = callback;
    }
}
