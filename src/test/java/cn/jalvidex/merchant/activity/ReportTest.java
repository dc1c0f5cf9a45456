/*
 * Checks the report screens against the stub server's figures: today's totals, and the past day
 * and month reports reached through the reports menu. Helpers open a report as a user would,
 * compare a column of labels with expected texts, and turn the date picker to a given date. Past
 * dates are worked out from the clock, so yesterday and last month match whatever the app shows by
 * default. The date pickers refuse today, a later day and the current month. A date with no data
 * shows either zeroed figures or a no-data hint.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Today's figures and the past day and month reports. */
public class ReportTest extends AppTestBase {

	/**
	 * LocalDate.toString gives yyyy-MM-dd, the same form the date fields show.
	 */
	private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

	private DataTypeActivity reports() {
		return follow(signIn(), R.id.btn_data, DataTypeActivity.class);
	}

	/** The day (or month) report of that kind, opened from 运营报表 as a user would. */
	private <T extends Activity> T report(int period, int kind, Class<T> type) {
		// The period is the id of the day or month entry on the reports menu, and the kind is the
		// id of the report on the screen it opens.
		BeforeDataTypeActivity before = follow(reports(), period, BeforeDataTypeActivity.class);
		T report = follow(before, kind, type);
		waitLoaded();
		return report;
	}

	/**
	 * Compares ids and texts by index, so texts needs at least as many entries as ids; any extra
	 * texts are ignored.
	 */
	private static void assertFigures(Activity activity, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(activity, ids[i]));
		}
	}

	/** Opens the report's date picker, turns it to the date and confirms. */
	private static void chooseDate(Activity report, String date) {
		click(report, R.id.tv_date);
		pickDate(date);
		press("确定");
	}

	@Test
	public void todaysFiguresShowARechargeMadeTodayAfterRefresh() {
		TodayDataActivity today = follow(reports(), R.id.tv_today, TodayDataActivity.class);
		waitLoaded();
		int[] ids = { R.id.tv_member_counts, R.id.tv_recharge_sum, R.id.tv_buydinner_counts, R.id.tv_buydinner_sum,
				R.id.tv_serviceorder_counts, R.id.tv_serviceorder_sum, R.id.tv_temporder_counts, R.id.tv_temporder_sum };
		// Today's recharge total is zero before the recharge made below.
		assertFigures(today, ids, "0 个", "￥0.0 元", "1 个", "￥298.0 元", "12 单", "￥1420.0 元", "13 单", "￥429.0 元");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberRechargeActivity.class);
		// Opens the recharge screen directly rather than through the menus, with the entrance
		// extra set, so the mobile is typed in instead of chosen.
		MemberRechargeActivity recharge = launch(MemberRechargeActivity.class, intent.putExtra("entrance", "rechargeList"));
		waitLoaded();
		type(recharge, R.id.et_mobile, "13900100001");
		type(recharge, R.id.et_recharge_money, "100");
		type(recharge, R.id.et_more_money, "0");
		click(recharge, R.id.btn_recharge);
		press("确定");
		waitUntil("the recharge", recharge::isFinishing);
		back();
		// The today screen keeps its figures until refreshed, so the 100 shows only after the
		// refresh button.
		click(today, R.id.btn_refresh);
		waitLoaded();
		assertEquals("￥100.0 元", text(today, R.id.tv_recharge_sum));
	}

	@Test
	public void pastDayAndMonthReportsOpenWithYesterdayAndLastMonth() {
		DataTypeActivity reports = reports();
		int[] kinds = { R.id.tv_income, R.id.tv_product_sell, R.id.tv_member, R.id.tv_sales_parts };
		Class<?>[] screens = { IncomeDataActivity.class, ProductSellListActivity.class, MemberDataActivity.class, SalePartsListActivity.class };
		// Each period pairs the title of the screen it opens with the date its reports show by
		// default: yesterday for days, and last month as yyyy-MM for months.
		String[][] periods = { { "往日数据统计", YESTERDAY }, { "往月数据统计", YearMonth.now().minusMonths(1).toString() } };
		int[] entries = { R.id.tv_beforeday, R.id.tv_beforemonth };
		for (int p = 0; p < 2; p++) {
			BeforeDataTypeActivity before = follow(reports, entries[p], BeforeDataTypeActivity.class);
			assertEquals(periods[p][0], text(before, R.id.tv_top_title));
			for (int k = 0; k < kinds.length; k++) {
				Activity report = follow(before, kinds[k], screens[k].asSubclass(Activity.class));
				waitLoaded();
				assertEquals(periods[p][1], text(report, R.id.tv_date));
				// Finishing the report and going back returns to the period screen for the next
				// kind.
				report.finish();
				back();
			}
			before.finish();
			back();
		}
	}

	@Test
	public void incomeShowsTheDaysFiguresAndItsPickerTakesOnlyEarlierDays() {
		IncomeDataActivity income = report(R.id.tv_beforeday, R.id.tv_income, IncomeDataActivity.class);
		int[] ids = { R.id.tv_recharge, R.id.tv_dinner_income, R.id.tv_member_saleparts, R.id.tv_temp_saleparts,
				R.id.tv_temp_income, R.id.tv_total_income };
		// The total is the sum of the five figures above it: 800 + 598 + 90 + 60 + 30 = 1578.
		assertFigures(income, ids, "￥800.0 元", "￥598.0 元", "￥90.0 元", "￥60.0 元", "￥30.0 元", "￥1578.0 元");
		// Today is refused with a hint, and the shown date stays yesterday.
		chooseDate(income, LocalDate.now().toString());
		assertEquals("请选择今天之前的日期", toast());
		assertEquals(YESTERDAY, text(income, R.id.tv_date));
		chooseDate(income, "2020-01-01");
		waitLoaded();
		assertEquals("该日无收入统计数据", toast());
		assertEquals("2020-01-01", text(income, R.id.tv_date));
		// With no data the figures are zeros in a different form, with a space and two decimals,
		// not the loaded form.
		assertFigures(income, ids, "￥ 0.00 元", "￥ 0.00 元", "￥ 0.00 元", "￥ 0.00 元", "￥ 0.00 元", "￥ 0.00 元");
	}

	@Test
	public void memberFiguresForADayAndAMonthPickerThatTakesOnlyEarlierMonths() {
		MemberDataActivity members = report(R.id.tv_beforeday, R.id.tv_member, MemberDataActivity.class);
		int[] ids = { R.id.tv_total_member, R.id.tv_rise_member, R.id.tv_old_member_recharge,
				R.id.tv_rise_member_recharge_money, R.id.tv_old_member_recharge_money, R.id.tv_total_member_recharge_money };
		// The total recharge is the new members' 300 plus the old members' 500, which makes 800.
		assertFigures(members, ids, "13 个", "2 个", "1 个", "￥300.0 元", "￥500.0 元", "￥800.0 元");
		MemberDataActivity monthly = report(R.id.tv_beforemonth, R.id.tv_member, MemberDataActivity.class);
		assertEquals("往月会员统计", text(monthly, R.id.tv_top_title));
		// The month picker refuses the current month just as the day picker refuses today.
		chooseDate(monthly, YearMonth.now().toString());
		assertEquals("请选择本月之前的月份", toast());
		chooseDate(monthly, "2020-01");
		waitLoaded();
		assertEquals("该月无会员统计数据", toast());
		assertEquals("2020-01", text(monthly, R.id.tv_date));
	}

	@Test
	public void servicesSoldAreListedWithTheirDetailAndAnEmptyDayHasItsHint() {
		ProductSellListActivity sells = report(R.id.tv_beforeday, R.id.tv_product_sell, ProductSellListActivity.class);
		assertEquals(2, rows(sells, R.id.lv_order_list));
		assertEquals("普通洗车 （现场下单）", rowText(sells, R.id.lv_order_list, 0, R.id.tv_service));
		assertEquals("精致打蜡 （预约到店）", rowText(sells, R.id.lv_order_list, 1, R.id.tv_service));
		clickRow(sells, R.id.lv_order_list, 0);
		ProductSellDataActivity detail = follow(ProductSellDataActivity.class);
		// The total of 2 uses is 0 dinner, 1 service and 1 non-member use; each paid use has its
		// own amount.
		assertFigures(detail, new int[] { R.id.tv_date, R.id.tv_service_name, R.id.tv_service_type, R.id.tv_total_times,
				R.id.tv_dinner_times, R.id.tv_service_times, R.id.tv_service_money, R.id.tv_temp_times, R.id.tv_temp_money },
				YESTERDAY, "普通洗车", "现场下单", "2 次", "0 次", "1 次", "￥25.0 元", "1 次", "￥30.0 元");
		detail.finish();
		back();
		chooseDate(sells, "2020-01-01");
		waitLoaded();
		assertEquals(View.VISIBLE, sells.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals("该日无消费项目", text(sells, R.id.tv_nodata));
	}

	@Test
	public void partsSoldAreListedWithTheirDetailAndTheirPickerTakesOnlyEarlierDays() {
		SalePartsListActivity parts = report(R.id.tv_beforeday, R.id.tv_sales_parts, SalePartsListActivity.class);
		assertEquals(2, rows(parts, R.id.lv_order_list));
		assertEquals("雨刮片", rowText(parts, R.id.lv_order_list, 1, R.id.tv_service));
		clickRow(parts, R.id.lv_order_list, 0);
		SalePartsDataActivity detail = follow(SalePartsDataActivity.class);
		assertFigures(detail, new int[] { R.id.tv_date_title, R.id.tv_date, R.id.tv_name, R.id.tv_total_count, R.id.tv_total_money },
				"统计日期", YESTERDAY, "机油滤芯", "2 件", "￥90.0 元");
		detail.finish();
		back();
		// A later day is refused with the same hint as today.
		chooseDate(parts, LocalDate.now().plusDays(1).toString());
		assertEquals("请选择今天之前的日期", toast());
		chooseDate(parts, "2020-01-01");
		waitLoaded();
		// The parts list shows its own no-data text for an empty day.
		assertEquals("该日未售出商品", text(parts, R.id.tv_nodata));
	}
}
