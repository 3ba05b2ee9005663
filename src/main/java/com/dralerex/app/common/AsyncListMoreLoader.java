/*
 * Holds the paging state of a list loader (URL, page number, page size, and the more and loading
 * flags) with the same hooks as AsyncMoreLoader. Its loadMore returns at once and sends no
 * request, so the flags change only through reInit or subclasses in this package.
 */
package com.dralerex.app.common;

import android.content.Context;

import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;

import org.json.JSONObject;

abstract class AsyncListMoreLoader<T> {
	
	Context mContext;
	String mUrl;
	
	boolean mMore = true;
	protected int mCurrent;
	protected int mLimit;
	boolean mIsLoading = false;
	
	
	public AsyncListMoreLoader(Context c, String url, int current, int limit) {
		this.mContext = c;
		this.mUrl = url;
		this.mCurrent = current;
		this.mLimit = limit;
	}
	
	
	public boolean isLoading() {
		return mIsLoading;
	}
	
	public boolean isFinish() {
		return !mMore;
	}
	
	public void reInit() {
		// Restarts at page 1, whatever start page the constructor was given.
		mCurrent = 1;
		mMore = true;
	}
	
	public void loadMore() {
		return ;
	}
	
	public boolean doPost() {
		return false;
	}
	
	protected abstract Request createRequest(Context c, String url);
	
	protected abstract PostParameter[] getParams();
	
	protected void onLoadRawData(JSONObject object) {
		
	}
	
	/**
	 * onLoad impl
	 * @param t not null
	 * @return loaded data size
	 */
	protected abstract int onLoad(String url, int current, int limit, T t);
	
	
	protected void onLoadFinish() {
		
	}
	
	protected void onError() {
		
	}
}
