/*
 * Sets up process-wide services when the app starts: the Volley request queue, which must exist
 * before any screen queues a request, and the image loader with its default configuration.
 */
package cn.jalvidex.merchant;

import android.app.Application;

import cn.jalvidex.merchant.request.RequestManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：创建网络请求队列，初始化图片加载工具
 */
public class MerchantApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
