/*
 * Static GET helper. All requests share one AsyncHttpClient, and the handler receives the response
 * callbacks.
 */
package com.app.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 共用一个AsyncHttpClient的异步请求
 */
public class AsyncHttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
