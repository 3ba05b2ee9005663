/*
 * Sets up the app when the process starts. It initialises VolleyUtil, then turns Umeng push on or
 * off according to a stored preference. When push is on, initUmengMessage installs handlers on the
 * PushAgent for custom messages, notification clicks, and register and unregister events. Both of
 * those last two events send the same CALLBACK_RECEIVER_ACTION broadcast, so a receiver cannot
 * tell them apart from the intent alone. The callbacks are also kept in public static fields.
 */
package com.dralerex.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dralerex.app.http.VolleyUtil;
import com.dralerex.app.model.PushData;
import com.dralerex.app.utils.ActivityJumpTool;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MainApplication extends Application {
	
	private static final String TAG = MainApplication.class.getName();
	
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	
	/**
	 * Assigned in both branches of onCreate before anything else uses it; initUmengMessage relies
	 * on this assignment having already happened.
	 */
	private PushAgent mPushAgent;
	/**
	 * 接收Push的注册状态
	 */
	public static IUmengRegisterCallback mRegisterCallback;
	/**
	 * 接收Push的unregister状态
	 */
	public static IUmengUnregisterCallback mUnregisterCallback;
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first and regardless of the push preference, so Volley is initialised even when
		// push is turned off.
		VolleyUtil.init(this);
		// The preference defaults to true, so a fresh install with no saved setting takes the
		// enabled branch.
		if (ifShowUmengMessage()) {
			// open push
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
			mPushAgent.setNoDisturbMode(0, 0, 0, 0);
			mPushAgent.setDebugMode(BuildConfig.DEBUG);
			// Handlers and callbacks are registered only on this path; the disabled branch just
			// sets a quiet-time window and disables the agent.
			initUmengMessage();
		} else {
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.setNoDisturbMode(20, 0, 19, 0);
			mPushAgent.disable();
		}
	}
	
	// 是否显示推送消息，默认是true，即开启。
	public boolean ifShowUmengMessage() {
		SharedPreferences sp = getSharedPreferences(
				"dralerex_setting", MODE_PRIVATE);
		return sp.getBoolean("umeng_notification_setting", true);
	}
	
	private void initUmengMessage() {

        
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            
        	/**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
            	// The thread that delivers this callback is not assumed to be the main one, so
            	// tracking and the Toast are posted to the main looper, where a Toast can be
            	// shown.
            	new Handler(MainApplication.this.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						//调用统计SDK
                        UTrack.getInstance(MainApplication.this.getApplicationContext()).trackMsgClick(msg);
                        //这里为了演示debug用的
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
            }

            /**
             * 通过该方法来定义通知栏样式
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                System.out.println("getNotification ...................");
                return super.getNotification(context, msg);
            }
            
        };
        mPushAgent.setMessageHandler(messageHandler);
        
        /**
         * 自定义通知打开动作
         * */
        UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                
            	Gson gson = new Gson();
            	// When the "data" extra is absent, no activity starts, but the println further
            	// down still runs and logs the missing value.
            	String data = msg.extra.get("data");
            	if (data != null) {
            		PushData pushData = gson.fromJson(data, PushData.class);
            		Intent intent = new Intent();
            		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            		// Application context rather than from an Activity.
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		System.out.println(pushData.getAction());
            		ActivityJumpTool.startActivity(MainApplication.this, pushData.getAction(), intent);
            	}
            	System.out.println("extra="  + gson.toJson(msg.extra.get("data")));
            }
        };
        mPushAgent.setNotificationClickHandler(handler);
        
        mRegisterCallback = new IUmengRegisterCallback() {
        	
			@Override
			public void onRegistered(String registrationId) {
				// The registrationId argument is not put into the intent, so the broadcast carries
				// only its action.
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION );
                sendBroadcast(intent);
			}
		};  
        mPushAgent.setRegisterCallback(mRegisterCallback);
        
     
        mUnregisterCallback = new IUmengUnregisterCallback() {
            
			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION );
                sendBroadcast(intent);
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
	}
}
