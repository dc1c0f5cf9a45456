/*
 * Reads the screen height in pixels once, at construction, from the activity's display metrics.
 */
package cn.jalvidex.merchant.bean;

import android.app.Activity;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		height = activity.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return height;
	}

}
