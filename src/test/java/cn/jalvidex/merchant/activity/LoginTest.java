package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void rightPasswordReachesTheHomeScreenWithTheStoresName() {
		MainActivity main = signIn();
		assertEquals("您好：merchant", text(main, R.id.tv_welcome));
		assertEquals("城东汽车服务店", text(main, R.id.tv_shopname));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = launch(LoginActivity.class);
		waitLoaded();
		type(login, R.id.et_username, "merchant");
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		waitUntil("the answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
