/*
 * Checks a 15- or 18-character ID number in stages and returns the message of the first stage that
 * fails, or an empty string when all pass: length, characters, birth date, then the check
 * character for 18 characters. idCard must not be null.
 */
package cn.jalvidex.merchant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验
 */
public class IDCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 合法时为空字符串，否则为错误提示
	 */
	public static String IDCardValidate(String idCard) {
		if (idCard.length() != 15 && idCard.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
		}
		// For 18 characters, the birth date is characters 6 to 13. A 15-digit number holds only
		// six digits (yyMMdd), which are read with "19" prefixed.
		String birthday = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			if (date.after(new Date()) || date.before(format.parse("19000101"))) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			// Each of the first 17 digits is multiplied by its WEIGHTS entry, and the sum mod 11
			// indexes CHECK_CODES. A sum of 22 expects '1'; a final x is upper-cased before
			// comparing.
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
