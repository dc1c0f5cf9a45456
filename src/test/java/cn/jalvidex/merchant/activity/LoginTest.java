/*
 * Drives the sign-in screen through five cases: a correct password reaches the home screen and
 * stores the push tag, a wrong one stays with the server's message, the local input rules refuse
 * bad input, the saved credentials are filled back in, and the no-network dialog offers retry and
 * exit.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class LoginTest extends AppTestBase {

	@Test
	public void rightPasswordReachesTheHomeScreenAndSetsThePushTagOnce() {
		MainActivity main = signIn();
		assertEquals("您好：merchant", text(main, R.id.tv_welcome));
		assertEquals("城东汽车服务店", text(main, R.id.tv_shopname));
		// The flag is set asynchronously, so the test polls for have_set_tag before reading
		// push_tag instead of asserting it at once.
		waitUntil("the push tag", () -> "yes".equals(SPUtils.get(main, "have_set_tag", "no")));
		assertEquals("shop1", SPUtils.get(main, "push_tag", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = (LoginActivity) launchApp();
		waitLoaded();
		type(login, R.id.et_username, "merchant");
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		waitUntil("the answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// No next started activity means the sign-in never moved on to the home screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void inputRulesAreCheckedBeforeAsking() {
		LoginActivity login = (LoginActivity) launchApp();
		waitLoaded();
		// Each row gives the username, the password and the message expected on pressing the
		// button. In every row the other field is valid, so only one rule fails per row.
		String[][] cases = { { "", "123456", "请输入店铺管理员账号" }, { "ab", "123456", "账号长度不能少于3位" },
				{ "merchant", "", "请输入密码" }, { "merchant", "12345", "密码长度不能少于6位" } };
		expectRefusals(login, R.id.btn_login, new int[] { R.id.et_username, R.id.et_password }, cases);
		assertFalse(login.isFinishing());
	}

	@Test
	public void theSavedAccountAndPasswordFillTheFields() {
		signIn();
		// Opening the sign-in screen again after a successful sign-in shows that the account and
		// password were saved.
		LoginActivity login = launch(LoginActivity.class);
		assertEquals("merchant", text(login, R.id.et_username));
		assertEquals("123456", text(login, R.id.et_password));
	}

	@Test
	public void offlineTheStartOffersRetryAndExit() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the start-up connectivity check report offline before any
		// request is made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launchApp();
		assertEquals(app.getString(R.string.not_network), shadowOf(dialog()).getMessage().toString());
		// Retrying while still offline brings the same dialog back.
		press("重试");
		assertEquals(app.getString(R.string.not_network), shadowOf(dialog()).getMessage().toString());
		press("退出");
		// Exit kills the process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
