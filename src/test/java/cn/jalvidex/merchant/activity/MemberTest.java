/*
 * Walks the member screens, going from home through member management to the list. The tests cover
 * paging, the blacklist tab, search by mobile digits, recharge from a row, adding members with and
 * without a mobile, freezing and unfreezing from the detail, and editing. Later steps rely on
 * server data changed by earlier steps in the same test, such as a frozen member leaving the
 * normal list. Actions that close a screen are confirmed in a dialog, then awaited through
 * isFinishing before back returns to the screen underneath.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import org.junit.Test;

/** Members: the list and its blacklist, search, add, detail, freeze and edit. */
public class MemberTest extends AppTestBase {

	/**
	 * The first page is awaited so that row counts read by callers are settled.
	 */
	private MemberListActivity openList() {
		MemberListActivity list = follow(follow(signIn(), R.id.btn_member_manage, MemberManageActivity.class),
				R.id.tv_member_manage, MemberListActivity.class);
		waitLoaded();
		return list;
	}

	/**
	 * Fills the mobile field of the search dialog and confirms it, so the dialog must already be
	 * showing.
	 */
	private static void search(String mobile) {
		((EditText) dialog().findViewById(R.id.et_mobile)).setText(mobile);
		press("确定");
	}

	@Test
	public void membersComeTenAPageWithPullUpForMoreAndPullDownToReload() throws Exception {
		MemberListActivity list = openList();
		// The first page holds ten rows, and one pull up brings the total to 12, so the second
		// page has two.
		assertEquals(10, rows(list, R.id.lv_member_list));
		// The failed pull comes first, so the pulls after it show that paging still works after a
		// failure.
		pullWhileServerDown(list, R.id.lv_member_list, true);
		pull(list, R.id.lv_member_list, true);
		waitUntil("the next page", () -> rows(list, R.id.lv_member_list) == 12);
		// Pulling down reloads from the first page and replaces the rows, so the count falls back
		// to 10 instead of staying at 12.
		pull(list, R.id.lv_member_list, false);
		waitUntil("the first page again", () -> rows(list, R.id.lv_member_list) == 10);
	}

	@Test
	public void theBlacklistShowsFrozenMembersAndUnfreezingOneReloadsIt() {
		MemberListActivity list = openList();
		click(list, R.id.tv_black_member_tab);
		waitLoaded();
		// One member is frozen from the start.
		assertEquals(1, rows(list, R.id.lv_member_list));
		assertEquals("13900100013", rowText(list, R.id.lv_member_list, 0, R.id.tv_mobile));
		Button unfreeze = row(list, R.id.lv_member_list, 0).findViewById(R.id.btn_deal);
		assertEquals("解冻", unfreeze.getText().toString());
		unfreeze.performClick();
		assertEquals("确定要解冻该会员吗？", shadowOf(dialog()).getMessage().toString());
		press("确认");
		// After unfreezing, the reloaded blacklist is empty, so the no-data text replaces the
		// list.
		waitUntil("the empty blacklist", () -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals("您店铺里还没有黑名单", text(list, R.id.tv_nodata));
		click(list, R.id.tv_member_tab);
		waitLoaded();
		// The normal tab is not empty, so the list is shown again.
		assertEquals(View.VISIBLE, list.findViewById(R.id.lv_member_list).getVisibility());
	}

	@Test
	public void searchNeedsFourDigitsAndShowsOnlyTheMatchesOrItsHint() {
		MemberListActivity list = openList();
		// Loading the second page first shows that a search replaces all twelve rows, not only the
		// first page.
		pull(list, R.id.lv_member_list, true);
		waitUntil("the next page", () -> rows(list, R.id.lv_member_list) == 12);
		click(list, R.id.ll_search_operate);
		search("");
		assertEquals("手机号码不能为空", toast());
		search("139");
		assertEquals("请至少填写4位手机号码", toast());
		// A three-digit search is refused and the dialog stays open with the typed digits kept.
		assertEquals("139", ((EditText) dialog().findViewById(R.id.et_mobile)).getText().toString());
		// Four digits that match nobody hide the list and show the no-result hint.
		search("8888");
		waitUntil("the hint", () -> "未搜索到相关会员".equals(text(list, R.id.tv_nodata)));
		assertEquals(View.GONE, list.findViewById(R.id.lv_member_list).getVisibility());
		click(list, R.id.ll_search_operate);
		search("0005");
		waitUntil("the match", () -> list.findViewById(R.id.lv_member_list).getVisibility() == View.VISIBLE);
		// These digits match exactly one member, and the no-data text is hidden again.
		assertEquals(1, rows(list, R.id.lv_member_list));
		assertEquals("13900100005", rowText(list, R.id.lv_member_list, 0, R.id.tv_mobile));
		assertEquals(View.GONE, list.findViewById(R.id.tv_nodata).getVisibility());
	}

	@Test
	public void rechargeOnAMembersRowOpensTheRechargeScreenFilledIn() {
		MemberListActivity list = openList();
		// Row 0 of the normal list is the member whose mobile and name the recharge screen should
		// be filled with.
		assertEquals("充值", rowText(list, R.id.lv_member_list, 0, R.id.btn_deal));
		row(list, R.id.lv_member_list, 0).findViewById(R.id.btn_deal).performClick();
		MemberRechargeActivity recharge = follow(MemberRechargeActivity.class);
		assertEquals("13900100012", text(recharge, R.id.et_mobile));
		assertEquals("孙悦", text(recharge, R.id.et_name));
	}

	@Test
	public void addingAMemberChecksEachInputAndTheServerRefusesAMobileInUse() {
		MemberListActivity list = openList();
		AddMemberActivity add = follow(list, R.id.tv_right_operate, AddMemberActivity.class);
		waitLoaded();
		int[] fields = { R.id.et_mobile, R.id.et_carcard, R.id.et_idcard };
		// The fields are mobile, plates and id card. The rows follow the mobile rules in order
		// (empty, not 11 digits, bad format), and the last row passes them all and fails on the
		// sex, which is still unset.
		expectRefusals(add, R.id.btn_add, fields, new String[][] { { "", "", "", "请填写手机号码" },
				{ "1390010", "", "", "请填写11位手机号码" }, { "23900100099", "", "", "请检查手机号码格式" },
				{ "13900100099", "", "", "请选择性别" } });
		// Once a sex is chosen, the next rows reach the plate and id-card rules.
		click(add, R.id.tv_chose_sex);
		choose("女");
		// Refused in turn: a full-width semicolon, a leading semicolon, a second plate of bad
		// format, and a five-digit id that is neither 15 nor 18 long.
		expectRefusals(add, R.id.btn_add, fields, new String[][] {
				{ "13900100099", "京A12345；京B12345", "", "请以英文分号(;)进行分隔" },
				{ "13900100099", ";京A12345", "", "不能以分号开头或者结尾" },
				{ "13900100099", "京A12345;A123", "", "请检查车牌号码格式" },
				{ "13900100099", "京A12345", "12345", "身份证号码长度应该为15位或18位" } });
		type(add, R.id.et_mobile, "13900100001");
		// An empty id passes, so only the server's refusal of an already registered mobile is
		// left, and it comes after confirming.
		type(add, R.id.et_idcard, "");
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the refusal", () -> "该手机号码已被注册".equals(toast()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void aMemberWithoutAMobileGetsAVirtualOneThatCanBeMadeReal() {
		MemberListActivity list = openList();
		AddMemberActivity add = follow(list, R.id.tv_right_operate, AddMemberActivity.class);
		waitLoaded();
		click(add, R.id.tv_not_mobile);
		// The virtual number is filled in asynchronously after the button is pressed.
		waitUntil("the virtual number", () -> text(add, R.id.et_mobile).length() > 0);
		assertEquals("11100000001", text(add, R.id.et_mobile));
		click(add, R.id.tv_chose_sex);
		choose("男");
		type(add, R.id.et_name, "钱多多");
		type(add, R.id.et_carcard, "京A88888;京B66666");
		type(add, R.id.et_idcard, "110105199003071239");
		click(add, R.id.tv_chose_birthday);
		pickDate("1990-03-07");
		press("确定");
		assertEquals("1990-03-07", text(add, R.id.tv_chose_birthday));
		click(add, R.id.btn_add);
		press("确认");
		waitUntil("the new member", add::isFinishing);
		back();
		waitLoaded();
		// The member just added is row 0 of the reloaded list.
		assertEquals("11100000001", rowText(list, R.id.lv_member_list, 0, R.id.tv_mobile));

		clickRow(list, R.id.lv_member_list, 0);
		MemberDetailActivity detail = follow(MemberDetailActivity.class);
		assertEquals("京A88888;京B66666", text(detail, R.id.tv_carcard));
		assertEquals("1990-03-07", text(detail, R.id.tv_birthday));
		EditMemberActivity edit = follow(detail, R.id.btn_edit, EditMemberActivity.class);
		// The mobile field stays locked until the link unlocks it, which happens here because the
		// number is virtual.
		assertFalse(edit.findViewById(R.id.et_mobile).isEnabled());
		click(edit, R.id.tv_modify_virtual_mobile);
		assertTrue(edit.findViewById(R.id.et_mobile).isEnabled());
		type(edit, R.id.et_mobile, "11100000002");
		click(edit, R.id.btn_save);
		// Another number of the same virtual form is refused without asking the server. Only a
		// real mobile may replace it.
		assertEquals("请填写真实手机号码", toast());
		type(edit, R.id.et_mobile, "13911112222");
		click(edit, R.id.btn_save);
		press("确认");
		waitUntil("the change", edit::isFinishing);
		// Saving the edit also finished the detail screen, so two back steps reach the list.
		assertTrue(detail.isFinishing());
		back();
		back();
		waitLoaded();
		assertEquals("13911112222", rowText(list, R.id.lv_member_list, 0, R.id.tv_mobile));
	}

	@Test
	public void theDetailFreezesANormalMemberAndUnfreezesAFrozenOne() {
		MemberListActivity list = openList();
		clickRow(list, R.id.lv_member_list, 0);
		MemberDetailActivity detail = follow(MemberDetailActivity.class);
		assertEquals("13900100012", text(detail, R.id.tv_mobile));
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("￥：1200.0元", text(detail, R.id.tv_balance));
		assertEquals("孙悦", text(detail, R.id.tv_name));
		assertEquals("正常", text(detail, R.id.tv_enable));
		click(detail, R.id.btn_dongjie);
		assertEquals("确定要冻结该会员吗？", shadowOf(dialog()).getMessage().toString());
		press("确认");
		waitUntil("the freeze", detail::isFinishing);
		assertEquals("冻结成功", toast());
		back();
		waitLoaded();
		// The frozen member leaves the normal list, so another member becomes row 0.
		assertEquals("13900100011", rowText(list, R.id.lv_member_list, 0, R.id.tv_mobile));

		click(list, R.id.tv_black_member_tab);
		waitLoaded();
		// Two are frozen now: the one frozen above and the one frozen from the start.
		assertEquals(2, rows(list, R.id.lv_member_list));
		clickRow(list, R.id.lv_member_list, 0);
		MemberDetailActivity frozen = follow(MemberDetailActivity.class);
		assertEquals("已冻结", text(frozen, R.id.tv_enable));
		// For a frozen member the edit button becomes the unfreeze button, and the freeze button
		// is hidden.
		assertEquals("解冻", text(frozen, R.id.btn_edit));
		assertEquals(View.GONE, frozen.findViewById(R.id.btn_dongjie).getVisibility());
		click(frozen, R.id.btn_edit);
		press("确认");
		waitUntil("the unfreeze", frozen::isFinishing);
		assertEquals("解冻成功", toast());
		back();
		waitLoaded();
		// Unfreezing leaves only the originally frozen member on the blacklist.
		assertEquals(1, rows(list, R.id.lv_member_list));
	}

	@Test
	public void editingChecksPlatesAndIdAndSavesThroughThePickers() {
		MemberListActivity list = openList();
		clickRow(list, R.id.lv_member_list, 0);
		MemberDetailActivity detail = follow(MemberDetailActivity.class);
		EditMemberActivity edit = follow(detail, R.id.btn_edit, EditMemberActivity.class);
		assertEquals("13900100012", text(edit, R.id.et_mobile));
		click(edit, R.id.tv_modify_virtual_mobile);
		// For a real mobile the link refuses, and the field stays locked.
		assertEquals("该手机号不是虚拟手机号", toast());
		assertFalse(edit.findViewById(R.id.et_mobile).isEnabled());
		// The trailing full-width semicolon is refused before the plate format is checked.
		type(edit, R.id.et_carcard, "京A12345；");
		click(edit, R.id.btn_save);
		assertEquals("请以英文分号(;)进行分隔", toast());
		type(edit, R.id.et_carcard, "京A1234");
		click(edit, R.id.btn_save);
		assertEquals("请检查车牌号码格式", toast());
		type(edit, R.id.et_carcard, "京A12345");
		// This id differs from the one accepted when adding only in its last digit, so it is the
		// check digit that fails validation.
		type(edit, R.id.et_idcard, "110105199003071238");
		click(edit, R.id.btn_save);
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		// The id is cleared because an empty id passes and lets the save go on.
		type(edit, R.id.et_idcard, "");
		click(edit, R.id.tv_chose_sex);
		choose("男");
		click(edit, R.id.tv_chose_birthday);
		pickDate("1985-11-11");
		press("确定");
		click(edit, R.id.btn_save);
		press("确认");
		waitUntil("the change", edit::isFinishing);
		assertEquals("会员信息修改成功", toast());
		back();
		back();
		waitLoaded();
		// The changed sex shows in the list row after the reload.
		assertEquals("男", rowText(list, R.id.lv_member_list, 0, R.id.tv_sex));
		clickRow(list, R.id.lv_member_list, 0);
		MemberDetailActivity changed = follow(MemberDetailActivity.class);
		assertEquals("京A12345", text(changed, R.id.tv_carcard));
		assertEquals("1985-11-11", text(changed, R.id.tv_birthday));
	}
}
