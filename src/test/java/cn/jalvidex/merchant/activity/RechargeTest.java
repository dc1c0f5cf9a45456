/*
 * Drives the member recharge screens through the UI against a stub server and checks what each
 * screen shows afterwards. Each test reaches its screen from the signed-in home screen through the
 * member-manage menu, as a user would. The recharge helper fills both amounts and confirms the
 * dialog, and callers wait for the screen to finish before going back. After going back, each test
 * waits for the list to reload before reading rows, since the balances and records come from that
 * reload.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import org.junit.Test;

/** Recharging members, the recharge records and their details. */
public class RechargeTest extends AppTestBase {

	/**
	 * Home screen, then the member-manage entry; every test here starts from this screen.
	 */
	private MemberManageActivity memberManage() {
		return follow(signIn(), R.id.btn_member_manage, MemberManageActivity.class);
	}

	/**
	 * Waits for the records list's first load, so callers can read rows at once.
	 */
	private MemberRechargeListActivity openRecords() {
		MemberRechargeListActivity records = follow(memberManage(), R.id.tv_recharge_manage, MemberRechargeListActivity.class);
		waitLoaded();
		return records;
	}

	/**
	 * Fills the paid and gifted amounts, submits, and checks that a confirmation is asked before
	 * accepting it; every recharge in this class goes through this question.
	 */
	private static void recharge(MemberRechargeActivity recharge, String money, String gift) {
		type(recharge, R.id.et_recharge_money, money);
		type(recharge, R.id.et_more_money, gift);
		click(recharge, R.id.btn_recharge);
		assertEquals("您确定要充值吗？", shadowOf(dialog()).getMessage().toString());
		press("确定");
	}

	@Test
	public void rechargingFromAMembersRowAddsBothAmountsToTheBalance() {
		MemberListActivity list = follow(memberManage(), R.id.tv_member_manage, MemberListActivity.class);
		waitLoaded();
		// The first member starts at 1200.0, so the sum after the recharge below can be traced.
		assertEquals("￥1200.0元", rowText(list, R.id.lv_member_list, 0, R.id.tv_balance));
		row(list, R.id.lv_member_list, 0).findViewById(R.id.btn_deal).performClick();
		MemberRechargeActivity recharge = follow(MemberRechargeActivity.class);
		waitLoaded();
		recharge(recharge, "100", "10.5");
		// The screen finishes only when the server accepts the recharge, so waiting on isFinishing
		// is waiting on the reply.
		waitUntil("the recharge", recharge::isFinishing);
		assertEquals("充值成功", toast());
		back();
		waitLoaded();
		// Both amounts count towards the balance: 1200.0 + 100 + 10.5 = 1310.5.
		assertEquals("￥1310.5元", rowText(list, R.id.lv_member_list, 0, R.id.tv_balance));
	}

	@Test
	public void rechargingFromTheRecordsFindsTheMemberAndTheRecordsReload() {
		MemberRechargeListActivity records = openRecords();
		MemberRechargeActivity recharge = follow(records, R.id.tv_right_operate, MemberRechargeActivity.class);
		waitLoaded();
		// Searching with an empty mobile is refused before any request, and so is a search with
		// three digits.
		click(recharge, R.id.tv_search_member);
		assertEquals("请先填写手机号码", toast());
		type(recharge, R.id.et_mobile, "003");
		click(recharge, R.id.tv_search_member);
		assertEquals("请至少填写4位手机号码", toast());
		// Four digits is the shortest accepted search, and it brings up a chooser of matching
		// members.
		type(recharge, R.id.et_mobile, "0003");
		click(recharge, R.id.tv_search_member);
		waitUntil("the members found", () -> shownDialog() != null);
		// Choosing a member fills both the mobile and the name fields.
		choose("13900100003");
		assertEquals("13900100003", text(recharge, R.id.et_mobile));
		assertEquals("李娜", text(recharge, R.id.et_name));
		type(recharge, R.id.et_lipin, "洗车券");
		recharge(recharge, "200", "20");
		waitUntil("the recharge", recharge::isFinishing);
		back();
		waitLoaded();
		// The new record is the first row, so the list shows the newest record first.
		assertEquals("13900100003", rowText(records, R.id.lv_order_list, 0, R.id.tv_mobile));
		assertEquals("￥200.0元", rowText(records, R.id.lv_order_list, 0, R.id.tv_charge_money));
		assertEquals("￥20.0元", rowText(records, R.id.lv_order_list, 0, R.id.tv_more_money));
	}

	@Test
	public void theMobileAndBothAmountsAreCheckedAndTheServerRefusesUnknownOrFrozenMembers() {
		MemberRechargeActivity recharge = follow(openRecords(), R.id.tv_right_operate, MemberRechargeActivity.class);
		waitLoaded();
		// Each row holds mobile, paid amount, gift and the expected refusal; each row fixes the
		// previous row's fault, so the checks are met in this order.
		String[][] cases = { { "", "", "", "请填写手机号码" }, { "1390010", "", "", "请填写11位手机号码" },
				{ "23900100001", "", "", "请检查手机号码格式" }, { "13900100001", "", "", "请填写充值金额" },
				{ "13900100001", "1.234", "", "请检查充值金额格式" }, { "13900100001", "100", "", "请填写赠送金额" },
				{ "13900100001", "100", "-5", "请检查赠送金额格式" } };
		// The ids give, in order, the field that takes each column of a case row.
		expectRefusals(recharge, R.id.btn_recharge, new int[] { R.id.et_mobile, R.id.et_recharge_money, R.id.et_more_money }, cases);
		// Both numbers below pass the local checks, so the refusals come from the server.
		type(recharge, R.id.et_mobile, "13900100099");
		recharge(recharge, "100", "0");
		waitUntil("the refusal", () -> "未查询到该手机号码的会员".equals(toast()));
		type(recharge, R.id.et_mobile, "13900100013");
		recharge(recharge, "100", "0");
		waitUntil("the refusal", () -> "该会员已被冻结，不能充值".equals(toast()));
		// After a server refusal the screen stays open for another try.
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void recordsComeNewestFirstTenAPageAndCanBeSearched() throws Exception {
		MemberRechargeListActivity records = openRecords();
		// The first load holds ten rows with the newest record on top.
		assertEquals(10, rows(records, R.id.lv_order_list));
		assertEquals("13900100011", rowText(records, R.id.lv_order_list, 0, R.id.tv_mobile));
		// A pull is tried first with the server down; the next pull loads the second page, which
		// adds one row for 11 in all.
		pullWhileServerDown(records, R.id.lv_order_list, true);
		pull(records, R.id.lv_order_list, true);
		waitUntil("the next page", () -> rows(records, R.id.lv_order_list) != 10);
		assertEquals(11, rows(records, R.id.lv_order_list));
		click(records, R.id.ll_search_operate);
		((EditText) dialog().findViewById(R.id.et_mobile)).setText("00004");
		press("确定");
		waitUntil("the match", () -> rows(records, R.id.lv_order_list) == 1);
		assertEquals("￥500.0元", rowText(records, R.id.lv_order_list, 0, R.id.tv_charge_money));
		click(records, R.id.ll_search_operate);
		((EditText) dialog().findViewById(R.id.et_mobile)).setText("8888");
		press("确定");
		// A search with no match replaces the list with the no-data hint.
		waitUntil("the hint", () -> "未搜索到充值记录".equals(text(records, R.id.tv_nodata)));
	}

	@Test
	public void aRecordsGiftAndRemarkCanBeChanged() {
		MemberRechargeListActivity records = openRecords();
		clickRow(records, R.id.lv_order_list, 0);
		RechargeDetailActivity detail = follow(RechargeDetailActivity.class);
		assertEquals("13900100011", text(detail, R.id.tv_mobile));
		assertEquals("￥：300.0元", text(detail, R.id.tv_recharge_money));
		assertEquals("￥：30.0元", text(detail, R.id.tv_more_money));
		// The detail shows the same time as the list row it was opened from.
		assertEquals(rowText(records, R.id.lv_order_list, 0, R.id.tv_create_time), text(detail, R.id.tv_charge_time));
		type(detail, R.id.et_gift, "机油一瓶");
		type(detail, R.id.et_remark, "老客户");
		click(detail, R.id.btn_edit);
		press("确认");
		waitUntil("the change", detail::isFinishing);
		assertEquals("充值信息修改成功", toast());
		back();
		waitLoaded();
		// Reopening from the reloaded list shows that the gift and remark were stored, not just
		// left in the closed screen.
		clickRow(records, R.id.lv_order_list, 0);
		RechargeDetailActivity changed = follow(RechargeDetailActivity.class);
		assertEquals("机油一瓶", text(changed, R.id.et_gift));
		assertEquals("老客户", text(changed, R.id.et_remark));
	}
}
