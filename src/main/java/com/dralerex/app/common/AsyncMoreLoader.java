/*
 * Loads a paged list one page per loadMore call and hands each page to the subclass. Each call
 * asks createRequest for a request, adds getParams plus pageNum and limit, and sends it as a GET
 * or, when doPost is true, a POST. On success onLoad gets the page and returns its size; the page
 * number then advances. A null page or one shorter than limit ends paging and fires onLoadFinish.
 * Only one request runs at a time, and reInit resets paging so the next loadMore starts again from
 * page 1.
 */
package com.dralerex.app.common;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.ReturnData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncMoreLoader<T> {
	
	Context mContext;
	String mUrl;
	
	boolean mMore = true;
	protected int mCurrent;
	protected int mLimit;
	boolean mIsLoading = false;
	// The request in flight; its answer is dropped once reInit starts over.
	Request mRequest;
	
	
	public AsyncMoreLoader(Context c, String url, int current, int limit) {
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
		mCurrent = 1;
		mMore = true;
		mIsLoading = false;
		mRequest = null;
	}
	
	public void loadMore(TypeToken<ReturnData<T>> typeToken) {
		// Once paging has ended, each further call only fires onLoadFinish again.
		if (!mMore) {
			// had loaded all data
			onLoadFinish();
			return ;
		}
		
		// Stops a second request for the same page while one is running.
		if (mIsLoading) {
			return ;
		}
		
		mIsLoading = true;
		
		final Request r = createRequest(mContext, mUrl);
		mRequest = r;
		r.parameters(getParams());
		// Sends the current page number before it is advanced, so the first request uses the page
		// given to the constructor, or 1 after reInit.
		r.parameter("pageNum", mCurrent);
		r.parameter("limit", mLimit);
		r.setOnRawDataListener(new Request.IRawDataListener() {
			@Override
			public void onRawData(String rawData) {
				// Compares by identity with the request captured in r, so raw data from a request
				// replaced by a later loadMore or cleared by reInit is ignored.
				if (r != mRequest) return;
				try {
					AsyncMoreLoader.this.onLoadRawData(new JSONObject(rawData));
				} catch (JSONException e) {
					// A body that is not a JSON object is only logged; the typed callback still
					// runs.
					e.printStackTrace();
				}
			}
		});
		if (!doPost()) {
			r.asyncGet(typeToken, new ReturnDataCallback<T>() {
				@Override
				public void onError(RequestError e) {
					super.onError(e);
					if (r != mRequest) return;
					// An error leaves mMore and mCurrent unchanged, so the next loadMore asks for
					// the same page again; onLoadFinish runs before onError.
					AsyncMoreLoader.this.mIsLoading = false;
					AsyncMoreLoader.this.onLoadFinish();
					AsyncMoreLoader.this.onError();
				}

				@Override
				public void onSuccess(T t) {
					if (r != mRequest) return;
					AsyncMoreLoader.this.mIsLoading = false;
					if (t == null) {
						AsyncMoreLoader.this.mMore = false;
						AsyncMoreLoader.this.onLoadFinish();
					} else {
						int size = AsyncMoreLoader.this.onLoad(AsyncMoreLoader.this.mUrl,
								AsyncMoreLoader.this.mCurrent, AsyncMoreLoader.this.mLimit, t);
						++AsyncMoreLoader.this.mCurrent;
						// With limit 20, a full page of 20 keeps paging open and moves to the next
						// page; a later page of 7 ends it. onLoadFinish is not called after a full
						// page.
						if (size < AsyncMoreLoader.this.mLimit) {
							AsyncMoreLoader.this.mMore = false;
							AsyncMoreLoader.this.onLoadFinish();
						}
					}
				}
			});
		} else {
			// Same handling as the GET branch, sent as a POST.
			r.asyncPost(typeToken, new ReturnDataCallback<T>() {
				@Override
				public void onError(RequestError e) {
					super.onError(e);
					if (r != mRequest) return;
					AsyncMoreLoader.this.mIsLoading = false;
					AsyncMoreLoader.this.onLoadFinish();
					AsyncMoreLoader.this.onError();
				}

				@Override
				public void onSuccess(T t) {
					if (r != mRequest) return;
					AsyncMoreLoader.this.mIsLoading = false;
					if (t == null) {
						AsyncMoreLoader.this.mMore = false;
						AsyncMoreLoader.this.onLoadFinish();
					} else {
						int size = AsyncMoreLoader.this.onLoad(AsyncMoreLoader.this.mUrl,
								AsyncMoreLoader.this.mCurrent, AsyncMoreLoader.this.mLimit, t);
						++AsyncMoreLoader.this.mCurrent;
						if (size < AsyncMoreLoader.this.mLimit) {
							AsyncMoreLoader.this.mMore = false;
							AsyncMoreLoader.this.onLoadFinish();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Subclasses return true to send their requests as POST instead of GET.
	 */
	public boolean doPost() {
		return false;
	}
	
	protected abstract Request createRequest(Context c, String url);
	
	protected abstract PostParameter[] getParams();
	
	/**
	 * Receives the whole response body parsed as JSON, for data outside the typed page.
	 */
	protected void onLoadRawData(JSONObject object) {
		
	}
	
	/**
	 * onLoad impl
	 * @param t not null
	 * @return loaded data size
	 */
	protected abstract int onLoad(String url, int current, int limit, T t);
	
	
	/**
	 * Called when paging ends, after every error, and on each loadMore once paging has ended, but
	 * not after a full page.
	 */
	protected void onLoadFinish() {
		
	}
	
	protected void onError() {
		
	}
}
