/*
 * Initializes the shared Volley helper with this application when the process starts.
 */
package com.dralerex.app;

import android.app.Application;

import com.dralerex.app.http.VolleyUtil;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		VolleyUtil.init(this);
	}
	
}
