/*
 * Pins down, with sample inputs, what the validators in StringUtil and IDCard accept and the
 * period strings that TimeFormatUtils returns. Each test pairs accepted values with rejected ones
 * that break a single rule at a time. The ID test also checks the exact message returned for each
 * kind of failure, where an empty string means the number is valid.
 */
package cn.jalvidex.merchant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;

/** The input rules the screens rest on. */
public class RulesTest {

	@Test
	public void phoneIsElevenDigitsStartingWithOne() {
		assertTrue(StringUtil.isPhoneNumberValid("13900100001"));
		assertTrue("the app's own virtual numbers pass", StringUtil.isPhoneNumberValid("11100000001"));
		assertFalse(StringUtil.isPhoneNumberValid("23900100001"));
		assertFalse(StringUtil.isPhoneNumberValid("1390010000"));
		assertFalse(StringUtil.isPhoneNumberValid("139001000011"));
		assertFalse(StringUtil.isPhoneNumberValid("1390010000a"));
	}

	@Test
	public void plateIsProvinceLetterAndFiveLettersOrDigits() {
		assertTrue(StringUtil.isCarCardValid("京A12345"));
		assertTrue("lower case is upper-cased before sending", StringUtil.isCarCardValid("鄂a1b2c3"));
		// With no province character in front, seven letters and digits alone are rejected.
		assertFalse(StringUtil.isCarCardValid("A123456"));
		// A Chinese character that is not a province abbreviation fails, so the first character is
		// checked against a fixed set, not just for being Chinese.
		assertFalse(StringUtil.isCarCardValid("中A12345"));
		// The second character must be a letter.
		assertFalse(StringUtil.isCarCardValid("京112345"));
		assertFalse(StringUtil.isCarCardValid("京A1234"));
		assertFalse(StringUtil.isCarCardValid("京A123456"));
		assertFalse(StringUtil.isCarCardValid("京A1234-"));
	}

	@Test
	public void colourIsChineseCharactersOnly() {
		assertTrue(StringUtil.isCarColorValid("珍珠白"));
		assertFalse(StringUtil.isCarColorValid("white"));
		assertFalse(StringUtil.isCarColorValid("白色2"));
		// An empty string fails, so at least one character is required.
		assertFalse(StringUtil.isCarColorValid(""));
	}

	@Test
	public void moneyIsNonNegativeWithAtMostTwoDecimals() {
		assertTrue(StringUtil.isMoneyValid("100"));
		assertTrue(StringUtil.isMoneyValid("0.5"));
		assertTrue(StringUtil.isMoneyValid("12.34"));
		assertFalse(StringUtil.isMoneyValid("-1"));
		assertFalse(StringUtil.isMoneyValid("1.234"));
		// A trailing decimal point with no digits after it fails.
		assertFalse(StringUtil.isMoneyValid("1."));
		assertFalse(StringUtil.isMoneyValid("abc"));
	}

	@Test
	public void idCardNeedsItsLengthDigitsBirthDateAndCheckDigit() {
		assertEquals("", IDCard.IDCardValidate("110105199003071239"));
		// A lower-case x is accepted as the final check character.
		assertEquals("", IDCard.IDCardValidate("11010519491231002x"));
		// The fifteen-digit form is accepted too, with a two-digit birth year.
		assertEquals("", IDCard.IDCardValidate("110105491231002"));
		assertEquals("身份证号码长度应该为15位或18位", IDCard.IDCardValidate("1101051990030712"));
		assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字", IDCard.IDCardValidate("11010519900307123A"));
		assertEquals("身份证生日无效", IDCard.IDCardValidate("110105199002301234"));
		// The birth date comes from next year's date with the dashes removed, so it lies in the
		// future whenever the test runs.
		assertEquals("身份证生日不在有效范围", IDCard.IDCardValidate("110105" + LocalDate.now().plusYears(1).toString().replace("-", "") + "1234"));
		// The first seventeen digits match the first valid number and only the last changes, from
		// 9 to 8, so the check digit alone makes this fail.
		assertEquals("身份证无效，不是合法的身份证号码", IDCard.IDCardValidate("110105199003071238"));
	}

	@Test
	public void reportPeriodsAreYesterdayAndMonthsFromThisOne() {
		assertEquals(LocalDate.now().minusDays(1).toString(), TimeFormatUtils.getYesterdayDate());
		// Months are yyyy-MM strings, and the argument is an offset from the current month: -1
		// gives last month and 0 gives this one.
		assertEquals(YearMonth.now().minusMonths(1).toString(), TimeFormatUtils.getLastMonth(-1));
		assertEquals(YearMonth.now().toString(), TimeFormatUtils.getLastMonth(0));
	}
}
