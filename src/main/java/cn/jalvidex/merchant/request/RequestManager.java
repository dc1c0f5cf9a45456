/*
 * Owns the single Volley queue, which caches to a "volley" folder under the app's cache directory
 * and sends requests over HttpURLConnection. init must run first, and MerchantApplication calls
 * it; until then requestQueue is null.
 */
package cn.jalvidex.merchant.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 网络请求队列，所有请求都带标签 "CCHVolley"，以便统一取消
 */
public class RequestManager {

	private static final String TAG = "CCHVolley";

	private static RequestQueue requestQueue;

	public static void init(Context context) {
		requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		requestQueue.start();
	}

	public static <T> void addToRequestQueue(Request<T> request) {
		// Any tag the caller set is overwritten, so cancelAll can only select these requests by
		// this one tag.
		request.setTag(TAG);
		requestQueue.add(request);
	}

	public static void cancelPendingRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}
}
