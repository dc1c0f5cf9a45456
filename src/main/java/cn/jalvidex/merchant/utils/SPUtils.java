/*
 * Stores values as strings in the private share_data preferences file, with objects turned into
 * JSON by Gson. put stores String.valueOf, so every value comes back from get as a String, and
 * get's default must be a String or null. getObject returns null when the key is absent.
 */
package cn.jalvidex.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 存取工具，对象以 JSON 保存
 */
public class SPUtils {

	private static final String FILE_NAME = "share_data";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object object) {
		getPreferences(context).edit().putString(key, String.valueOf(object)).apply();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return getPreferences(context).getString(key, (String) defaultObject);
	}

	public static void setObject(Context context, String key, Object object) {
		put(context, key, new Gson().toJson(object));
	}

	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		return new Gson().fromJson(getPreferences(context).getString(key, null), clazz);
	}
}
