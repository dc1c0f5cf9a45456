/*
 * Exercises non-member orders from the order-management screen: opening a new order, the pending,
 * completed and cancelled lists, and the order detail. Each test reaches the non-member tab from
 * home and opens the other screens from it, going back and waiting for reloads in between. The add
 * screen checks its fields on the phone before any request, and its group-buy choice shows or
 * hides two more fields. Completing or cancelling a pending order moves it between lists, which is
 * checked by counting rows. One test reaches into the stub server's order list by reflection, to
 * empty it for a single load and then restore it.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import merchantstub.MerchantServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Non-member orders, reached from home: opening one, today's lists, the detail. */
public class TempOrderTest extends AppTestBase {

	/**
	 * Fixed-width, zero-padded fields, so two such strings compare as text in time order.
	 */
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** Home → 订单管理 → 非会员订单, as a user gets there. */
	private OrderTypeActivity tempOrders() {
		OrderTypeActivity orders = follow(signIn(), R.id.btn_order_manage, OrderTypeActivity.class);
		click(orders, R.id.tv_temp_order_tab);
		// Selecting the tab loads its list, so callers can read its rows at once.
		waitLoaded();
		return orders;
	}

	/**
	 * The tab is the id of the list entry to open: pending, completed or cancelled.
	 */
	private TempOrderListActivity openList(OrderTypeActivity orders, int tab) {
		TempOrderListActivity list = follow(orders, tab, TempOrderListActivity.class);
		waitLoaded();
		return list;
	}

	@Test
	public void openingANonMemberOrderChecksEachInputAndWithoutATimeItIsForNow() {
		OrderTypeActivity orders = tempOrders();
		AddTempOrderActivity add = follow(orders, R.id.tv_right_operate, AddTempOrderActivity.class);
		waitLoaded();
		// The plate field starts with the province character already filled in.
		assertEquals("京", text(add, R.id.et_carcard));
		// Without a service chosen, no other field is checked.
		click(add, R.id.btn_add);
		assertEquals("请选择服务产品", toast());
		click(add, R.id.tv_chose_service);
		choose("普通洗车");
		// Choosing a service fills the price with its list price.
		assertEquals("30.0", text(add, R.id.et_price));
		// Rows hold plate, mobile, price and expected refusal; an empty mobile passes, and the
		// last row is valid except that the group-buy choice is not yet made.
		String[][] cases = { { "", "", "30", "请输入车牌号码" }, { "京A123", "", "30", "请输入7位车牌号码" },
				{ "京1A2345", "", "30", "请检查车牌号码格式" }, { "京A12345", "1390010", "30", "请填写11位手机号码" },
				{ "京A12345", "23900100001", "30", "请检查手机号码格式" }, { "京A12345", "", "", "请填写单价" },
				{ "京A12345", "", "1.234", "请检查单价格式" }, { "京A12345", "13912345678", "30", "请选择是否团购券" } };
		expectRefusals(add, R.id.btn_add, new int[] { R.id.et_carcard, R.id.et_mobile, R.id.et_price }, cases);
		click(add, R.id.tv_chose_groupbuy);
		choose("是");
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_groupbuy_code).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_groupbuy_price).getVisibility());
		// Choosing yes shows two fields that must then be filled: the code, then a price in the
		// right format.
		String[][] groupBuy = { { "", "", "请填写团购券码" }, { "TG30001", "", "请填写团购价" }, { "TG30001", "x", "请检查团购价格式" } };
		expectRefusals(add, R.id.btn_add, new int[] { R.id.et_groupbuy_code, R.id.et_groupbuy_price }, groupBuy);
		click(add, R.id.tv_chose_groupbuy);
		// Choosing no hides them again, so their leftover values no longer block submission.
		choose("否");
		assertEquals(View.GONE, add.findViewById(R.id.ll_groupbuy_code).getVisibility());
		// Taken before submitting; since no use time is chosen, the stored time should be this
		// moment or later.
		String now = LocalDateTime.now().format(MINUTES);
		// The fields still hold the last case row's plate, mobile and price, which the list and
		// detail below then show.
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new order", add::isFinishing);
		assertEquals("新增非会员订单成功", toast());
		back();
		waitLoaded();
		TempOrderListActivity pending = openList(orders, R.id.tv_order);
		assertEquals("京A12345", rowText(pending, R.id.lv_order_list, 0, R.id.tv_car_number));
		assertEquals("￥30.0元", rowText(pending, R.id.lv_order_list, 0, R.id.tv_service_price));
		clickRow(pending, R.id.lv_order_list, 0);
		TempOrderDetailActivity detail = follow(TempOrderDetailActivity.class);
		// A text comparison, which follows time order because of the MINUTES form.
		assertTrue(text(detail, R.id.tv_usecar_time).compareTo(now) >= 0);
		assertEquals("13912345678", text(detail, R.id.tv_mobile));
	}

	@Test
	public void aGroupBuyOrderIsPaidAtItsGroupBuyPriceAndItsTabReloads() {
		OrderTypeActivity orders = tempOrders();
		AddTempOrderActivity add = follow(orders, R.id.tv_right_operate, AddTempOrderActivity.class);
		waitLoaded();
		click(add, R.id.tv_chose_service);
		choose("精致打蜡");
		assertEquals("150.0", text(add, R.id.et_price));
		type(add, R.id.et_carcard, "京H20240");
		type(add, R.id.et_consumer_name, "路人甲");
		click(add, R.id.tv_chose_usecar_time);
		// A time only ten minutes ahead is refused; it must be at least half an hour away, and the
		// field keeps its prompt.
		pickDate(LocalDateTime.now().plusMinutes(10).format(MINUTES));
		press("确定");
		assertEquals("用车时间需至少晚于当前时间半个小时", toast());
		assertEquals("请选择用车时间", text(add, R.id.tv_chose_usecar_time));
		String later = LocalDate.now().plusDays(1) + " 10:00";
		click(add, R.id.tv_chose_usecar_time);
		pickDate(later);
		press("确定");
		assertEquals(later, text(add, R.id.tv_chose_usecar_time));
		click(add, R.id.tv_chose_groupbuy);
		choose("是");
		type(add, R.id.et_groupbuy_code, "TG30001");
		type(add, R.id.et_groupbuy_price, "19.9");
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new order", add::isFinishing);
		back();
		// Going back reloads the tab, which shows a progress dialog while it loads.
		Dialog reload = ShadowDialog.getLatestDialog();
		assertTrue("the tab reloads", reload instanceof ProgressDialog && reload.isShowing());
		waitLoaded();

		TempOrderListActivity pending = openList(orders, R.id.tv_order);
		// A group-buy order's row shows a group-buy label in place of a price.
		assertEquals("团购消费", rowText(pending, R.id.lv_order_list, 0, R.id.tv_service_price));
		clickRow(pending, R.id.lv_order_list, 0);
		TempOrderDetailActivity detail = follow(TempOrderDetailActivity.class);
		assertEquals("TG30001", text(detail, R.id.tv_groupbuy_code));
		assertEquals("￥：19.9元", text(detail, R.id.tv_groupbuy_price));
		// The detail shows the chosen time with seconds added.
		assertEquals(later + ":00", text(detail, R.id.tv_usecar_time));
		assertEquals("路人甲", text(detail, R.id.tv_consumer_name));
	}

	@Test
	public void todaysNonMemberOrdersComeByStatusTenAPage() throws Exception {
		OrderTypeActivity orders = tempOrders();
		// The tab lists only today's completed orders.
		assertEquals("the tab shows today's completed ones", 2, rows(orders, R.id.lv_temp_order_list));
		assertEquals("团购消费", rowText(orders, R.id.lv_temp_order_list, 0, R.id.tv_service_price));
		pullWhileServerDown(orders, R.id.lv_temp_order_list, false);
		TempOrderListActivity pending = openList(orders, R.id.tv_order);
		assertEquals(10, rows(pending, R.id.lv_order_list));
		pullWhileServerDown(pending, R.id.lv_order_list, true);
		pull(pending, R.id.lv_order_list, true);
		// The second page adds one row to the first ten.
		waitUntil("the next page", () -> rows(pending, R.id.lv_order_list) == 11);
		pending.finish();
		back();
		TempOrderListActivity cancelled = openList(orders, R.id.tv_canceld_order);
		assertEquals("已取消订单", text(cancelled, R.id.tv_top_title));
		assertEquals("今日暂无已取消订单", text(cancelled, R.id.tv_nodata));
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tv_nodata).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theTabShowsTheCompletedOrdersOfAReloadAfterOneThatFoundNone() throws Exception {
		// Reaches the stub server's order list by reflection; it is emptied for the tab's first
		// load and then filled again.
		Field field = MerchantServer.class.getDeclaredField("tempOrders");
		field.setAccessible(true);
		List<Object> records = (List<Object>) field.get(server);
		// A copy, because the server's own list is cleared next and later restored from it.
		List<Object> day = new ArrayList<>(records);
		records.clear();
		OrderTypeActivity orders = tempOrders();
		assertEquals("今日暂无非会员订单", text(orders, R.id.tv_nodata));
		// Put back before the next load, so only the first load finds no orders.
		records.addAll(day);
		AddTempOrderActivity add = follow(orders, R.id.tv_right_operate, AddTempOrderActivity.class);
		waitLoaded();
		click(add, R.id.tv_chose_service);
		choose("普通洗车");
		type(add, R.id.et_carcard, "京A12345");
		click(add, R.id.tv_chose_groupbuy);
		choose("否");
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new order", add::isFinishing);
		back();
		waitLoaded();
		// A reload that finds orders must show the list again and hide the hint left by the empty
		// load.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.lv_temp_order_list).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals(2, rows(orders, R.id.lv_temp_order_list));
	}

	@Test
	public void theDetailShowsTheGroupBuyAndCompletesOrCancelsAPendingOne() {
		OrderTypeActivity orders = tempOrders();
		TempOrderListActivity done = openList(orders, R.id.tv_completed_order);
		// The expected code and price for each completed row; a missing group-buy price shows as a
		// placeholder.
		String[][] groupBuys = { { "TG20002", "￥：99.0元" }, { "TG20001", "无" } };
		for (int i = 0; i < 2; i++) {
			clickRow(done, R.id.lv_order_list, i);
			TempOrderDetailActivity detail = follow(TempOrderDetailActivity.class);
			assertEquals("团购消费", text(detail, R.id.tv_pay_money));
			assertEquals(groupBuys[i][0], text(detail, R.id.tv_groupbuy_code));
			assertEquals(groupBuys[i][1], text(detail, R.id.tv_groupbuy_price));
			// Completed orders show no action buttons.
			assertEquals(View.GONE, detail.findViewById(R.id.ll_btns).getVisibility());
			detail.finish();
			back();
		}
		done.finish();
		back();
		TempOrderListActivity pending = openList(orders, R.id.tv_order);
		clickRow(pending, R.id.lv_order_list, 0);
		TempOrderDetailActivity detail = follow(TempOrderDetailActivity.class);
		assertEquals("现场下单", text(detail, R.id.tv_service_type));
		assertEquals("￥：30.0元", text(detail, R.id.tv_pay_money));
		// An order that is not a group buy hides the group-buy code row.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_groupbuy_code).getVisibility());
		click(detail, R.id.btn_complete);
		assertEquals("确定完成该条订单吗？", shadowOf(dialog()).getMessage().toString());
		press("确认");
		waitUntil("the completion", detail::isFinishing);
		back();
		waitLoaded();
		// The first page is still full at ten after one pending order leaves the list.
		assertEquals(10, rows(pending, R.id.lv_order_list));
		clickRow(pending, R.id.lv_order_list, 0);
		TempOrderDetailActivity next = follow(TempOrderDetailActivity.class);
		click(next, R.id.btn_cancel);
		press("确认");
		waitUntil("the cancellation", next::isFinishing);
		assertEquals("操作成功", toast());
		back();
		waitLoaded();
		pending.finish();
		back();
		TempOrderListActivity cancelled = openList(orders, R.id.tv_canceld_order);
		// The order cancelled above is now the only cancelled one.
		assertEquals(1, rows(cancelled, R.id.lv_order_list));
		cancelled.finish();
		back();
		// The order completed above joins the two already completed, which makes three.
		assertEquals(3, rows(openList(orders, R.id.tv_completed_order), R.id.lv_order_list));
	}
}
