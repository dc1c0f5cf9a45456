/*
 * Stand-in for the push SDK, which can't be had here. It receives no pushes; it keeps the tags
 * the app sets and answers the callback on the main thread with code 0, as the service does when
 * the tags are stored.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Always answers 0; the real SDK reports an error code when storing fails.
	 */
	public static void setTags(Context context, final Set<String> newTags, final TagAliasCallback callback) {
		synchronized (tags) {
			tags.clear();
			tags.addAll(newTags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, null, newTags);
			}
		});
	}
}
