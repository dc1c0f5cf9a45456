/*
 * Helpers for versions and packages. getVersionCode reads this package's versionCode, or 0 when
 * the package manager cannot find it. An APK is stored by name at the root of external storage,
 * and startInstall hands that file to the system installer with the APK MIME type. hasSDCard
 * ignores its context.
 */
package cn.jalvidex.merchant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 版本与安装包工具
 */
public class SoftwareUtils {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean hasSDCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getApkFilePath(String name) {
		return new File(Environment.getExternalStorageDirectory(), name).getPath();
	}

	public static void startInstall(Context context, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getApkFilePath(name))), "application/vnd.android.package-archive");
		// NEW_TASK lets a Context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
