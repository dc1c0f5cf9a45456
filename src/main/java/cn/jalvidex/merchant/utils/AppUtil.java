/*
 * Asks the system connectivity service for the active network; when there is none (null), the
 * result counts as not connected.
 */
package cn.jalvidex.merchant.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkOk(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
