/*
 * Keeps a stack of the app's open activities, so that any code can find the topmost live one,
 * finish a single one, or finish them all and end the process. getAppManager creates the one
 * shared instance on first use. Activities enter the stack only through addActivity.
 */
package cn.jalvidex.merchant;

import android.app.Activity;
import android.os.Process;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static AppManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的；已自行结束的先移出）
	 */
	public Activity currentActivity() {
		// Activities on top that are already finishing are popped first, so an empty stack, or one
		// whose every activity is finishing, yields null.
		while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing()) {
			activityStack.pop();
		}
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 退出应用程序：结束所有Activity并结束进程
	 */
	public void appExit() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
		Process.killProcess(Process.myPid());
	}
}
