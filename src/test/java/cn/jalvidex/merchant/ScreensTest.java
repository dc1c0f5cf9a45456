/*
 * Checks that the app's screens start: that the launcher is the sign-in activity under the
 * manifest's application class, that every activity opens with the extras its callers put in the
 * Intent and shows its expected header title, and that the ids compiled into R match the ids the
 * runtime resources resolve. The helper open turns alternating key and value arguments into Intent
 * extras, launches the screen through AppTestBase, waits for loading and compares the title in
 * tv_top_title.
 */
package cn.jalvidex.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import cn.jalvidex.merchant.activity.*;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.bean.Order;
import cn.jalvidex.merchant.bean.ProductSell;
import cn.jalvidex.merchant.bean.RechargeRecord;
import cn.jalvidex.merchant.bean.TJSaleParts;
import cn.jalvidex.merchant.bean.TempOrder;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The manifest, the start and the resources: every screen opens. */
public class ScreensTest extends AppTestBase {

	@Test
	public void theLauncherIsTheSignInScreen() {
		Activity launcher = launchApp();
		assertEquals(LoginActivity.class, launcher.getClass());
		assertEquals("登录", text(launcher, R.id.tv_top_title));
		// RuntimeEnvironment.getApplication returns the Application instance Robolectric built
		// from the manifest, so this checks the declared application class.
		assertEquals(MerchantApplication.class, RuntimeEnvironment.getApplication().getClass());
	}

	@Test
	public void everyScreenOpensWithTheExtrasItsCallersPass() {
		// Every screen after this is opened in the signed-in state its callers run in. The
		// launcher test above needs no sign-in.
		signIn();
		Gson gson = new Gson();
		// Gson reads these leniently, with unquoted keys and single-quoted strings. Only the
		// listed fields are set, and the rest keep their defaults.
		Member member = gson.fromJson("{mid:1,name:'张伟',mobilePhone:'13900100001',sex:1,usableBalance:100,enable:1}", Member.class);
		Order order = gson.fromJson("{orderId:'O1',productName:'上门保养',productType:2,status:1,payMoney:280}", Order.class);
		TempOrder tempOrder = gson.fromJson("{tempOrderId:'T1',productName:'普通洗车',productType:3,isGroupBuy:1,status:2}", TempOrder.class);
		ProductSell sell = gson.fromJson("{productName:'普通洗车',productType:3,totalTimes:2,dinnerTimes:0,serviceTimes:1,tempTimes:1}", ProductSell.class);
		open(AboutActivity.class, "关于");
		open(AddCarActivity.class, "增加车辆");
		open(AddMemberActivity.class, "新增店铺会员");
		open(AddOrderFromCarcardActivity.class, "新增会员订单");
		open(AddOrderFromMobileActivity.class, "新增会员订单");
		open(AddOrderTypeActivity.class, "会员服务开单");
		open(AddTempOrderActivity.class, "新增非会员订单");
		open(BeforeDataTypeActivity.class, "往日数据统计", "type", "day");
		open(ChoseCarTypeActivity.class, "选择车型");
		open(DataTypeActivity.class, "运营报表");
		open(EditMemberActivity.class, "编辑店铺会员", "member", member);
		open(GarageActivity.class, "会员车库", "mobile", "13900100001");
		open(IncomeDataActivity.class, "往日收入统计", "type", "day");
		open(MemberDataActivity.class, "往月会员统计", "type", "month");
		open(MemberDetailActivity.class, "会员详情", "member", member);
		open(MemberListActivity.class, "店铺会员管理");
		open(MemberManageActivity.class, "会员管理");
		open(MemberRechargeActivity.class, "会员充值", "entrance", "rechargeList");
		open(MemberRechargeListActivity.class, "会员充值记录");
		open(OrderDetailActivity.class, "订单详情", "order", order);
		// Both values are Integer, so open puts them as int extras, not strings.
		open(OrderListActivity.class, "待处理订单", "productChargerType", 0, "status", 1);
		open(OrderTypeActivity.class, "订单管理");
		open(ProductSellDataActivity.class, "统计详情", "productSell", sell, "type", "day");
		open(ProductSellListActivity.class, "消费项目", "type", "month");
		open(RechargeDetailActivity.class, "充值详情", "rechargeRecord", gson.fromJson("{rechargeId:1,mobile:'13900100001'}", RechargeRecord.class));
		open(SalePartsDataActivity.class, "统计详情", "tjSalePart", gson.fromJson("{pname:'机油滤芯',totalCount:2}", TJSaleParts.class), "type", "month");
		open(SalePartsListActivity.class, "售出商品", "type", "day");
		open(TempOrderDetailActivity.class, "订单详情", "order", tempOrder);
		open(TempOrderListActivity.class, "已完成订单", "status", 2);
		open(TempOrderTypeActivity.class, "非会员订单管理");
		open(TodayDataActivity.class, "今日运营数据");
	}

	@Test
	public void everyResourceHasTheIdTheCommittedRJavaGivesIt() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int pinned = 0;
		// Each nested class of R is one resource type, such as layout or id. styleable is skipped
		// because its fields are int arrays and attribute indexes, not resource ids, and getInt on
		// an array field would throw.
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				// getIdentifier returns 0 when the runtime resources have no entry of that name
				// and type, and such fields are not compared.
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "cn.jalvidex.merchant");
				if (id != 0) {
					// The message names the failing entry, for example
					// layout/activity_main_layout, so a mismatch points straight at the field.
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					pinned++;
				}
			}
		}
		// A loop that matched nothing would pass silently, so at least one entry must have been
		// compared.
		assertNotEquals(0, pinned);
		// Loading a real layout through its committed id shows that the id resolves to usable
		// resource data.
		assertNotNull(resources.getLayout(R.layout.activity_main_layout));
	}

	/**
	 * Extras must come as an even number of items: a String key followed by its value. Integers
	 * and Strings use the typed putExtra overloads. Any other value is cast to Serializable, so a
	 * bean passed here must implement it or the cast throws ClassCastException.
	 */
	private void open(Class<? extends Activity> screen, String title, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else if (extras[i + 1] instanceof String) {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
			}
		}
		Activity activity = launch(screen, intent);
		// The title is read only after the screen's loading has finished.
		waitLoaded();
		assertEquals(title, text(activity, R.id.tv_top_title));
	}
}
