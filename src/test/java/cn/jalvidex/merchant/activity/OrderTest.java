/*
 * Tests the member-order screens reached from order management. They cover today's pending,
 * completed and cancelled lists, and the detail that shows fields by service type and completes or
 * cancels a pending order. They also cover adding an order by mobile or by plate, with the garage,
 * add-car and car-type screens. The tests rely on the server's orders and members and on changes
 * made earlier in the same test, such as a completed order moving to the completed list. Screens
 * are left with finish and back so that the step after works on the screen below.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import org.junit.Test;

/** Member orders: today's lists, the detail, opening an order by mobile or by plate, the garage. */
public class OrderTest extends AppTestBase {

	private OrderTypeActivity orders() {
		return follow(signIn(), R.id.btn_order_manage, OrderTypeActivity.class);
	}

	/**
	 * tab is the view id clicked on order management, which picks the status of the list that
	 * opens.
	 */
	private OrderListActivity openList(OrderTypeActivity orders, int tab) {
		OrderListActivity list = follow(orders, tab, OrderListActivity.class);
		waitLoaded();
		return list;
	}

	/** 订单管理 → 开单 → 根据手机号码开单. */
	private AddOrderFromMobileActivity addByMobile(OrderTypeActivity orders) {
		AddOrderTypeActivity type = follow(orders, R.id.tv_right_operate, AddOrderTypeActivity.class);
		AddOrderFromMobileActivity add = follow(type, R.id.tv_from_mobile, AddOrderFromMobileActivity.class);
		waitLoaded();
		return add;
	}

	@Test
	public void todaysOrdersComeByStatusTenAPage() throws Exception {
		OrderTypeActivity orders = orders();
		OrderListActivity pending = openList(orders, R.id.tv_order);
		assertEquals("待处理订单", text(pending, R.id.tv_top_title));
		assertEquals(10, rows(pending, R.id.lv_order_list));
		pullWhileServerDown(pending, R.id.lv_order_list, true);
		pull(pending, R.id.lv_order_list, true);
		// Pending has 11 orders: ten on the first page and one more after a pull up.
		waitUntil("the next page", () -> rows(pending, R.id.lv_order_list) == 11);
		pull(pending, R.id.lv_order_list, false);
		waitUntil("the first page again", () -> rows(pending, R.id.lv_order_list) == 10);
		pending.finish();
		// finish and back return to order management, so the next tab can be opened from it.
		back();
		OrderListActivity done = openList(orders, R.id.tv_completed_order);
		assertEquals(1, rows(done, R.id.lv_order_list));
		assertEquals("套餐消费", rowText(done, R.id.lv_order_list, 0, R.id.tv_service_price));
		done.finish();
		back();
		OrderListActivity cancelled = openList(orders, R.id.tv_canceld_order);
		// No order was cancelled today, so the no-data text shows.
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals("今日暂无已取消订单", text(cancelled, R.id.tv_nodata));
	}

	@Test
	public void theDetailShowsTheFieldsOfEachServiceTypeAndCompletesOrCancelsAPendingOrder() {
		OrderListActivity pending = openList(orders(), R.id.tv_order);
		// The first three pending rows are one of each service type. Each row of shown gives the
		// visibility of the appointment time, use-car time and address: the in-store appointment
		// shows only its time, the on-site order none, and the home visit the other two.
		String[][] types = { { "预约到店", "精致打蜡" }, { "现场下单", "普通洗车" }, { "预约上门", "上门保养" } };
		int[][] shown = { { View.VISIBLE, View.GONE, View.GONE }, { View.GONE, View.GONE, View.GONE },
				{ View.GONE, View.VISIBLE, View.VISIBLE } };
		for (int i = 0; i < 3; i++) {
			clickRow(pending, R.id.lv_order_list, i);
			OrderDetailActivity detail = follow(OrderDetailActivity.class);
			assertEquals(types[i][0], text(detail, R.id.tv_service_type));
			assertEquals(types[i][1], text(detail, R.id.tv_service_name));
			assertEquals("已提交", text(detail, R.id.tv_order_status));
			assertEquals(shown[i][0], detail.findViewById(R.id.ll_yuyue_time).getVisibility());
			assertEquals(shown[i][1], detail.findViewById(R.id.ll_usecar_time).getVisibility());
			assertEquals(shown[i][2], detail.findViewById(R.id.ll_address).getVisibility());
			// A pending order shows the complete and cancel buttons.
			assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_btns).getVisibility());
			detail.finish();
			back();
		}
		// The plate is kept to find this order in the completed list later.
		String plate = rowText(pending, R.id.lv_order_list, 0, R.id.tv_car_number);
		clickRow(pending, R.id.lv_order_list, 0);
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		click(detail, R.id.btn_complete);
		assertEquals("确定完成该条订单吗？", shadowOf(dialog()).getMessage().toString());
		press("确认");
		waitUntil("the completion", detail::isFinishing);
		assertEquals("操作成功", toast());
		back();
		waitLoaded();
		// Completing one of the 11 leaves 10, which the reload shows on one page. Cancelling the
		// next order below leaves 9.
		assertEquals(10, rows(pending, R.id.lv_order_list));
		clickRow(pending, R.id.lv_order_list, 0);
		OrderDetailActivity next = follow(OrderDetailActivity.class);
		click(next, R.id.btn_cancel);
		assertEquals("确定取消该条订单吗？", shadowOf(dialog()).getMessage().toString());
		press("确认");
		waitUntil("the cancellation", next::isFinishing);
		back();
		waitLoaded();
		assertEquals(9, rows(pending, R.id.lv_order_list));
		pending.finish();
		// back returns the activity now on top, order management here.
		OrderTypeActivity orders = (OrderTypeActivity) back();

		OrderListActivity done = openList(orders, R.id.tv_completed_order);
		// The completed list now holds the earlier order and the one completed here, which is row
		// 0.
		assertEquals(2, rows(done, R.id.lv_order_list));
		assertEquals(plate, rowText(done, R.id.lv_order_list, 0, R.id.tv_car_number));
		clickRow(done, R.id.lv_order_list, 0);
		OrderDetailActivity finished = follow(OrderDetailActivity.class);
		assertEquals("已完成", text(finished, R.id.tv_order_status));
		// A finished order hides the action buttons.
		assertEquals(View.GONE, finished.findViewById(R.id.ll_btns).getVisibility());
	}

	@Test
	public void anOrderOpenedByMobileTakesACarFromTheMembersGarage() {
		OrderTypeActivity orders = orders();
		AddOrderFromMobileActivity add = addByMobile(orders);
		click(add, R.id.btn_add);
		// The service is checked before the mobile, so an empty form is refused for the service
		// first.
		assertEquals("请选择服务产品", toast());
		click(add, R.id.tv_chose_service);
		choose("精致打蜡");
		// Choosing the service fills in its price, 120.0 for this one.
		assertEquals("120.0", text(add, R.id.tv_price));
		// These rows follow the mobile rules in order, and the last passes them and fails because
		// no car is chosen yet.
		String[][] cases = { { "", "请填写手机号码" }, { "1390010", "请填写11位手机号码" }, { "23900100001", "请检查手机号码格式" },
				{ "13900100001", "请选择服务车辆" } };
		expectRefusals(add, R.id.btn_add, new int[] { R.id.et_mobile }, cases);
		type(add, R.id.et_mobile, "0001");
		click(add, R.id.tv_search_member);
		waitUntil("the members found", () -> shownDialog() != null);
		// Four digits match five members, listed in a dialog.
		assertEquals(5, dialog().getListView().getAdapter().getCount());
		choose("13900100001");
		assertEquals("张伟", text(add, R.id.tv_consumer_name));
		click(add, R.id.tv_chose_car);
		GarageActivity garage = follow(GarageActivity.class);
		waitLoaded();
		assertEquals(2, rows(garage, R.id.lv_car_list));
		assertEquals("京A54321", rowText(garage, R.id.lv_car_list, 1, R.id.tv_carnumber));
		// This member has two cars. Picking row 1 and going back fills the car field with its
		// plate.
		clickRow(garage, R.id.lv_car_list, 1);
		back();
		assertEquals("京A54321", text(add, R.id.tv_chose_car));
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new order", add::isFinishing);
		assertEquals("新增会员订单成功", toast());
		// back returns the add-order-type screen, which is finished so that the next back reaches
		// order management.
		back().finish();
		back();
		OrderListActivity pending = openList(orders, R.id.tv_order);
		// The new order is first in the pending list.
		assertEquals("京A54321", rowText(pending, R.id.lv_order_list, 0, R.id.tv_car_number));
		assertEquals("精致打蜡", rowText(pending, R.id.lv_order_list, 0, R.id.tv_service_name));
	}

	@Test
	public void aCarAddedInTheGarageNeedsItsTypeAndColourAndANewPlate() {
		AddOrderFromMobileActivity add = addByMobile(orders());
		type(add, R.id.et_mobile, "13900100002");
		GarageActivity garage = follow(add, R.id.tv_chose_car, GarageActivity.class);
		waitLoaded();
		// This member starts with one car.
		assertEquals(1, rows(garage, R.id.lv_car_list));
		AddCarActivity car = follow(garage, R.id.rl_addcar, AddCarActivity.class);
		// The plate rules run empty, length 7 and format, and the last row passes them and fails
		// because no car type is chosen.
		String[][] plates = { { "", "请输入车牌号码" }, { "京A1234", "请输入7位车牌号码" }, { "A123456", "请检查车牌号码格式" },
				{ "京B11111", "请选择车辆类型" } };
		expectRefusals(car, R.id.btn_add, new int[] { R.id.et_carcard }, plates);
		ChoseCarTypeActivity brands = follow(car, R.id.tv_chose_brand, ChoseCarTypeActivity.class);
		waitLoaded();
		clickRow(brands, R.id.lv_carbrand_list, 3);
		assertEquals("未知", rowText(brands, R.id.lv_carbrand_list, 3, R.id.tv_carbrand));
		// Row 3 is the unknown brand, and picking its first type sets the field to the
		// other-models text.
		clickRow(brands, R.id.lv_cartype_list, 0);
		back();
		assertEquals("其他车型", text(car, R.id.tv_chose_brand));
		brands = follow(car, R.id.tv_chose_brand, ChoseCarTypeActivity.class);
		waitLoaded();
		clickRow(brands, R.id.lv_carbrand_list, 0);
		assertEquals(View.VISIBLE, row(brands, R.id.lv_carbrand_list, 0).findViewById(R.id.iv_right_arrow).getVisibility());
		// Choosing a brand that has models marks its row with the arrow and lists its three
		// models.
		assertEquals(3, rows(brands, R.id.lv_cartype_list));
		clickRow(brands, R.id.lv_cartype_list, 1);
		back();
		assertEquals("大众 速腾", text(car, R.id.tv_chose_brand));
		click(car, R.id.btn_add);
		assertEquals("请输入车辆颜色", toast());
		type(car, R.id.et_carcolor, "white");
		click(car, R.id.btn_add);
		// The colour must be in Chinese characters, so a Latin word is refused.
		assertEquals("车辆颜色应为汉字", toast());
		click(car, R.id.tv_chose_color);
		choose("银色");
		assertEquals("银色", text(car, R.id.et_carcolor));
		click(car, R.id.btn_add);
		// The server refuses a plate that is already registered.
		waitUntil("the refusal", () -> "该车辆已存在".equals(toast()));
		type(car, R.id.et_carcard, "京a66666");
		click(car, R.id.btn_add);
		waitUntil("the new car", car::isFinishing);
		assertEquals("车辆添加成功", toast());
		back();
		waitLoaded();
		assertEquals(2, rows(garage, R.id.lv_car_list));
		// The lower-case plate was entered as 京a66666 and shows in the garage as 京A66666.
		assertEquals("京A66666", rowText(garage, R.id.lv_car_list, 1, R.id.tv_carnumber));
		assertEquals("大众 速腾", rowText(garage, R.id.lv_car_list, 1, R.id.tv_cartype));

		car = follow(garage, R.id.rl_addcar, AddCarActivity.class);
		type(car, R.id.et_carcard, "京A77777");
		brands = follow(car, R.id.tv_chose_brand, ChoseCarTypeActivity.class);
		waitLoaded();
		clickRow(brands, R.id.lv_carbrand_list, 0);
		clickRow(brands, R.id.lv_cartype_list, 0);
		back();
		click(car, R.id.tv_chose_color);
		choose("银色");
		click(car, R.id.btn_add);
		waitUntil("the next car", car::isFinishing);
		// Stopping the server before going back makes the garage's reload fail with the network
		// error toast, and the list then shows no rows.
		server.stop();
		back();
		waitUntil("the failed reload", () -> garage.getString(R.string.net_request_error).equals(toast()));
		assertEquals("rows of the cleared cars stay", 0, list(garage, R.id.lv_car_list).getChildCount());
	}

	@Test
	public void theGarageOfAnUnknownMobileClosesWithItsMessage() {
		AddOrderFromMobileActivity add = addByMobile(orders());
		type(add, R.id.et_mobile, "13900100099");
		GarageActivity garage = follow(add, R.id.tv_chose_car, GarageActivity.class);
		// For an unregistered mobile the garage closes itself and shows the server's message.
		waitUntil("the answer", garage::isFinishing);
		assertEquals("未查询到该手机号注册的会员", toast());
	}

	@Test
	public void anOrderOpenedByPlateTakesTheMemberFromThePlatesOwners() {
		OrderTypeActivity orders = orders();
		AddOrderTypeActivity type = follow(orders, R.id.tv_right_operate, AddOrderTypeActivity.class);
		AddOrderFromCarcardActivity add = follow(type, R.id.tv_from_carcard, AddOrderFromCarcardActivity.class);
		waitLoaded();
		// The plate field starts filled with a one-character province prefix.
		assertEquals("京", text(add, R.id.et_carcard));
		click(add, R.id.tv_search_car);
		// A search needs at least three characters, and the prefix alone is one.
		assertEquals("请至少填写3位车牌号码", toast());
		type(add, R.id.et_carcard, "京A1");
		click(add, R.id.tv_search_car);
		waitUntil("the plates found", () -> shownDialog() != null);
		choose("京A12345");
		click(add, R.id.btn_add);
		assertEquals("请选择服务产品", toast());
		click(add, R.id.tv_chose_service);
		choose("普通洗车");
		click(add, R.id.btn_add);
		assertEquals("请选择手机号码", toast());
		click(add, R.id.tv_chose_mobile);
		waitUntil("the plate's owners", () -> shownDialog() != null);
		// This plate has two owners to choose from.
		assertEquals(2, dialog().getListView().getAdapter().getCount());
		choose("13900100003");
		assertEquals("李娜", text(add, R.id.tv_consumer_name));
		type(add, R.id.et_carcard, "京A123");
		click(add, R.id.btn_add);
		// The plate was changed to five characters after the owner was chosen, and the submit
		// refuses it because seven are needed.
		assertEquals("请填写7位车牌号码", toast());
		type(add, R.id.et_carcard, "京A12345");
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new order", add::isFinishing);
		assertEquals("新增会员订单成功", toast());
		back();
		// back returned to the add-order-type screen, and finishing it lets the next back reach
		// order management.
		type.finish();
		back();
		OrderListActivity pending = openList(orders, R.id.tv_order);
		assertEquals("京A12345", rowText(pending, R.id.lv_order_list, 0, R.id.tv_car_number));
		clickRow(pending, R.id.lv_order_list, 0);
		// The detail shows the owner chosen from the plate's owners.
		assertEquals("李娜", text(follow(OrderDetailActivity.class), R.id.tv_user_name));
	}
}
