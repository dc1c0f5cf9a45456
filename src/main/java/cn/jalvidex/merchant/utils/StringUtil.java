/*
 * Input checks for screens, each a match against the whole string, plus extraction of the server's
 * checkInfo status.
 */
package cn.jalvidex.merchant.utils;

import cn.jalvidex.merchant.bean.CheckInfo;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 字符串校验与解析工具
 */
public class StringUtil {

	/**
	 * 取出服务器返回的校验信息 checkInfo
	 */
	public static CheckInfo getCheckInfo(JSONObject jsonObject) {
		// A reply without a checkInfo object yields an empty CheckInfo whose fields are null,
		// never null itself.
		JSONObject checkInfo = jsonObject.optJSONObject("checkInfo");
		if (checkInfo == null) {
			return new CheckInfo();
		}
		return new Gson().fromJson(checkInfo.toString(), CheckInfo.class);
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber.matches("1\\d{10}");
	}

	/**
	 * 车牌号码：省份简称 + 字母 + 5位字母或数字
	 */
	public static boolean isCarCardValid(String carCard) {
		// Exactly seven characters: one province character from the set, one letter, then five
		// letters or digits.
		return carCard.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][a-zA-Z][a-zA-Z0-9]{5}");
	}

	/**
	 * 车辆颜色：汉字
	 */
	public static boolean isCarColorValid(String carColor) {
		return carColor.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * 金额：非负数，最多两位小数
	 */
	public static boolean isMoneyValid(String money) {
		// Accepts 12, 12.5 and 12.50; rejects "12.", ".5", 12.345 and a minus sign.
		return money.matches("\\d+(\\.\\d{1,2})?");
	}
}
