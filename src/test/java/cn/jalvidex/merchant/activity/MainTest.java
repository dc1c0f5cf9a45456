/*
 * Exercises the home screen and the app-wide behaviour reached from it: the buttons that open each
 * section, the back press that has to be repeated to exit, and the exit timer in
 * ClientData.timerTask. That timer is armed when the app leaves the foreground and cleared when it
 * returns. The tests also cover the progress dialog, whose back key drops pending requests. The
 * screens stack from AppTestBase is used to pause, stop, restart and resume the top activity, as
 * Android would when the user leaves and comes back.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.utils.ClientData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainTest extends AppTestBase {

	@Test
	public void homeShowsTheStoreAndItsLogoAndOpensEachScreen() {
		MainActivity main = signIn();
		ImageView logo = main.findViewById(R.id.iv_shopicon);
		waitUntil("the store logo", () -> logo.getDrawable() != null);
		int[] buttons = { R.id.btn_order_manage, R.id.btn_member_manage, R.id.btn_data, R.id.btn_about };
		Class<?>[] screens = { OrderTypeActivity.class, MemberManageActivity.class, DataTypeActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// getNextStartedActivity pops the recorded start, so each pass of the loop sees only
			// its own button's screen.
			assertEquals(screens[i].getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheAppOnceOnlyWarns() {
		MainActivity main = signIn();
		pressBack(main);
		assertEquals("再次点击返回退出程序", toast());
		// Idling the main looper for 2.1 seconds passes the two-second window. The next press
		// therefore only warns again, and the press after it, at the same virtual time, exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		pressBack(main);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		pressBack(main);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingFromTheTopScreenArmsTheExitTimerAndComingBackCancelsIt() {
		MainActivity main = signIn();
		follow(main, R.id.btn_member_manage, MemberManageActivity.class);
		// Going from one in-app screen to another only stops the screen below, which must not
		// count as leaving the app.
		assertNull("moving on to another screen arms nothing", ClientData.timerTask);
		// Stopping the top screen with nothing started over it is leaving the app, which arms the
		// timer.
		screens.peek().pause().stop();
		assertNotNull(ClientData.timerTask);
		screens.peek().restart().resume();
		assertNull(ClientData.timerTask);
	}

	@Test
	public void aScreenThatClosesItselfArmsNoTimerAndLeavingFromTheOneBelowDoes() {
		OrderTypeActivity orders = follow(signIn(), R.id.btn_order_manage, OrderTypeActivity.class);
		OrderListActivity pending = follow(orders, R.id.tv_order, OrderListActivity.class);
		waitLoaded();
		clickRow(pending, R.id.lv_order_list, 0);
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		click(detail, R.id.btn_complete);
		press("确认");
		waitUntil("the completion", detail::isFinishing);
		back();
		waitLoaded();
		// The detail finished itself after completing the order, and back returned to the list.
		// That path must not arm the timer.
		assertNull("the detail closing itself arms nothing", ClientData.timerTask);
		screens.peek().pause().stop();
		assertNotNull("leaving the app from the list arms it", ClientData.timerTask);
	}

	@Test
	public void backInTheProgressDialogClosesItAndCancelsTheRequests() {
		signIn();
		Activity list;
		// The stand-in answers one request at a time: holding it keeps the list's request pending.
		synchronized (server) {
			list = launch(MemberListActivity.class);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The back key closes the dialog while the list's request is still waiting on the
			// server.
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(progress.isShowing());
		}
		pause(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the lock is released the server can answer. The wait and the looper idle would
		// deliver that answer, so zero rows shows the cancelled request's answer was dropped.
		assertEquals("the answer was not delivered", 0, rows(list, R.id.lv_member_list));
	}

	/**
	 * Sends both the down and the up event, as a real key press does.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
