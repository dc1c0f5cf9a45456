/*
 * Static fields shared by every screen: the session token and cookie, the member, car and car type
 * picked in the garage, flags that tell lists to reload, references to particular activities, and
 * a Timer with its task. Only direct assignment changes them, and the values last until the
 * process ends.
 */
package cn.jalvidex.merchant.utils;

import android.app.Activity;

import cn.jalvidex.merchant.bean.Member;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 界面之间共享的数据
 */
public class ClientData {

	public static String token;
	public static String cookie;

	// 车库中选中的会员、车辆，以及选择的车型
	public static Member member;
	public static String car;
	public static String carType;

	// 各列表是否需要刷新
	public static boolean ADD_CAR_SUCCESS = false;
	public static boolean NEED_REFRESH_MEMBER_LIST = false;
	public static boolean NEED_REFRESH_RECHARGE_LIST = false;
	public static boolean NEED_REFRESH_TEMP_ORDER_LIST = false;
	public static boolean UPDATE_ORDER_SUCCESS = false;

	public static Activity currentActivity;
	public static Activity memberDetailActivity;

	// 后台停留计时
	public static Timer timer = new Timer();
	public static TimerTask timerTask;
}
