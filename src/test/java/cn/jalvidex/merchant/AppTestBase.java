/*
 * Gives each test a started MerchantServer and reset app statics, then offers the steps a user
 * would take: launching, following and leaving screens, typing, tapping, answering dialogs,
 * dragging lists and turning date wheels. launch, follow and back keep screens in step with the
 * back stack. Replies arrive on the main looper, so the waits idle it until a condition holds.
 */
package cn.jalvidex.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvidex.merchant.activity.MainActivity;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.views.WheelView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import merchantstub.MerchantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens under Robolectric against the server's stand-in, started fresh for each
 * test. Screens are started and brought back the way the system does it: the next screen is the one
 * the current screen asked for, and a finished screen gives way to the one below it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MerchantServer server;
	/**
	 * Controllers of the open screens, with the top one at the head for push, peek and pop.
	 */
	protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Before
	public void startServer() throws Exception {
		// The app keeps shared state in statics, which outlive a test in Robolectric's sandbox.
		for (Field field : ClientData.class.getFields()) {
			// Every public static is reset to false or null, except the Timer, which stays the
			// same shared object.
			if (field.getType() != java.util.Timer.class) {
				field.set(null, field.getType() == boolean.class ? (Object) false : null);
			}
		}
		// Clearing the singleton makes the next getAppManager start with an empty activity stack.
		Field instance = AppManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = new MerchantServer();
		server.start(5000, false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers come back on it), at most 10 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advances 10 ms of simulated main-looper time so posted replies run, then checks. The
			// 10 s deadline is real time, and the sleep gives network threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(10);
		}
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen's progress dialog is gone: its requests are answered. */
	protected static void waitLoaded() {
		waitUntil("the progress dialog to close", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Also passes at once when the latest dialog is not a progress dialog, including when
			// no dialog was ever shown.
			return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
		});
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<? extends Activity> previous = screens.peek();
		if (previous != null) {
			// The old screen pauses, the new one is created, started and resumed, and then the old
			// one stops.
			previous.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		if (previous != null) {
			previous.stop();
			// A screen that finished itself while starting the next one is destroyed and dropped,
			// as the sign-in screen is when it opens home.
			if (previous.get().isFinishing()) {
				previous.destroy();
				screens.pop();
			}
		}
		screens.push(controller);
		return controller.get();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the screen that the current one asked for, checking which it is. */
	protected <T extends Activity> T follow(Class<T> type) {
		// Consumes the newest start request recorded for the application, and launches with that
		// same Intent so its extras reach the new screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Taps the view and starts the screen it asks for. */
	protected <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		click(from, id);
		return follow(type);
	}

	/** The top screen has finished: it goes, and the one below comes back. */
	protected Activity back() {
		// Needs a screen below the top one; otherwise peek gives null.
		ActivityController<? extends Activity> top = screens.pop();
		assertTrue(top.get().getClass().getSimpleName() + " is finishing", top.get().isFinishing());
		top.pause();
		ActivityController<? extends Activity> below = screens.peek();
		// The screen below restarts and resumes before the top one stops and is destroyed.
		below.restart().resume();
		top.stop().destroy();
		return below.get();
	}

	/** Starts the manifest's launcher screen. */
	protected Activity launchApp() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity that the manifest declares, then loads its class by name.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the app and signs in with the stand-in's start account, as a user would (typing, tapping
	 * 登录), and returns the home screen.
	 */
	protected MainActivity signIn() {
		Activity login = launchApp();
		// Lets any requests the launcher screen starts finish before typing.
		waitLoaded();
		type(login, R.id.et_username, MerchantServer.USERNAME);
		type(login, R.id.et_password, MerchantServer.PASSWORD);
		click(login, R.id.btn_login);
		// The sign-in screen finishes once the account is accepted, and follow then checks that it
		// asked for MainActivity.
		waitUntil("the home screen", login::isFinishing);
		return follow(MainActivity.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view, which must be on screen: a user can't tap a hidden one. */
	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(activity.getResources().getResourceEntryName(id) + " is shown", view.isShown());
		assertTrue(view.performClick());
	}

	/**
	 * For each case, types its texts into the fields and taps the button: the screen refuses with the
	 * case's last entry as its toast.
	 */
	protected static void expectRefusals(Activity activity, int button, int[] fields, String[][] cases) {
		for (String[] input : cases) {
			for (int i = 0; i < fields.length; i++) {
				// Each case holds one text per field, then the expected toast: with two fields,
				// the case {"", "123", "msg"} types "" and "123" and expects "msg".
				type(activity, fields[i], input[i]);
			}
			click(activity, button);
			assertEquals(input[fields.length], toast());
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The newest alert dialog on screen (progress dialogs aside), or null. */
	protected static AlertDialog shownDialog() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			// ProgressDialog is itself an AlertDialog, so it is excluded by type.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = shownDialog();
		assertNotNull("no dialog is showing", dialog);
		return dialog;
	}

	/** Taps the dialog's button with that word. */
	protected static void press(String word) {
		AlertDialog dialog = dialog();
		// Buttons are tried in the order positive, negative, neutral. The first visible one with
		// that text is clicked, and the looper is then idled so that work its handler posted runs.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE && word.equals(button.getText().toString())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("the dialog has no button " + word);
	}

	/** Picks an entry of the dialog's list. */
	protected static void choose(String entry) {
		AlertDialog dialog = dialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched against String.valueOf of each adapter item.
			if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("the dialog offers no " + entry);
	}

	/**
	 * Drags a pull-to-refresh list as a finger would: up from its last row (the next page) or down
	 * from its first (reload).
	 */
	protected static void pull(Activity activity, int id, boolean up) {
		PullToRefreshListView view = activity.findViewById(id);
		ListView list = view.getRefreshableView();
		// Fifty scrolls of a full height leave the list resting at its end, the bottom for up and
		// the top for down, where a drag reaches the refresh.
		for (int i = 0; i < 50; i++) {
			list.scrollListBy(up ? list.getHeight() : -list.getHeight());
		}
		float x = view.getWidth() / 2f;
		// Starts 10 px inside the edge and travels 600 px in ten moves: a view 800 high dragged up
		// goes from 790 to 190 in steps of 60.
		float from = up ? view.getHeight() - 10 : 10;
		float to = up ? from - 600 : from + 600;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, to, 0));
	}

	/**
	 * Drags the list while the server is down, then brings the server back: the screen reports the
	 * failure and the list stops refreshing, so that it can be pulled again.
	 */
	protected void pullWhileServerDown(Activity activity, int id, boolean up) throws Exception {
		server.stop();
		// Clears the latest toast, so an earlier error toast cannot satisfy the wait.
		ShadowToast.reset();
		pull(activity, id, up);
		waitUntil("the failure", () -> activity.getString(R.string.net_request_error).equals(toast()));
		assertFalse("the list still refreshes", ((PullToRefreshListView) activity.findViewById(id)).isRefreshing());
		// Restarted with the same arguments as in startServer.
		server.start(5000, false);
	}

	/** The list view of a screen, the pull-to-refresh list's inner one included. */
	protected static ListView list(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** Rows a list shows (its header and footer aside). */
	protected static int rows(Activity activity, int id) {
		ListView list = list(activity, id);
		// The adapter's count includes headers and footers, so 12 with one header and one footer
		// means 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a list's row, as the list's adapter makes it. */
	protected static View row(Activity activity, int id, int index) {
		ListView list = list(activity, id);
		// Builds a fresh row view with no view to recycle, made the same way as, but not the same
		// as, the one on screen.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	protected static String rowText(Activity activity, int id, int index, int textId) {
		return ((TextView) row(activity, id, index).findViewById(textId)).getText().toString();
	}

	protected static void clickRow(Activity activity, int id, int index) {
		ListView list = list(activity, id);
		int position = index + list.getHeaderViewsCount();
		// The position counts the headers; the row id passed is 0.
		list.performItemClick(row(activity, id, index), position, 0);
	}

	/** Turns the wheels of the shown date picker to the date: yyyy-MM-dd, yyyy-MM or yyyy-MM-dd HH:mm. */
	protected static void pickDate(String date) {
		AlertDialog dialog = dialog();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		// Splits on a dash, space or colon, and parts go to the year, month, day, hour and minute
		// wheels in that order, so yyyy-MM sets only year and month.
		String[] parts = date.split("[- :]");
		for (int i = 0; i < parts.length; i++) {
			WheelView wheel = dialog.findViewById(ids[i]);
			int item = 0;
			// Linear search comparing numeric values, so "08" matches the item labelled 08. A
			// value outside the wheel's range reaches a null item, and parseInt throws.
			while (Integer.parseInt(wheel.getAdapter().getItem(item)) != Integer.parseInt(parts[i])) {
				item++;
			}
			// Year and month are set before day, and their listener resizes the day wheel first,
			// so day 29, 30 or 31 can be reached when the chosen month has it.
			wheel.setCurrentItem(item);
		}
	}
}
