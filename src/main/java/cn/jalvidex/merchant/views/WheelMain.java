/*
 * Sets up the picker's five WheelViews with number ranges, starting items, unit labels and text
 * size, keeps the day wheel's length matching the chosen year and month, and reads the choice back
 * as text. Set screenheight before calling initDateTimePicker, since the text size is taken from
 * it. Wheels left hidden are omitted from getTime.
 */
package cn.jalvidex.merchant.views;

import android.view.View;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 日期时间选择器：驱动 v_time_picker 中的年、月、日、时、分滚轮
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private boolean hasSelectTime;
	/**
	 * Screen height in pixels, zero unless set from outside; used only for the text size.
	 */
	public int screenheight;

	/**
	 * @param hasSelectTime 五个参数初始化时是否显示时、分
	 */
	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = view.findViewById(R.id.year);
		wv_month = view.findViewById(R.id.month);
		wv_day = view.findViewById(R.id.day);
		wv_hours = view.findViewById(R.id.hour);
		wv_mins = view.findViewById(R.id.min);
	}

	/**
	 * 选择日期；day 为 0 时只选择年月
	 * 
	 * @param month 从 0 开始的月份
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// Time wheels are always hidden here. Day 0 hides the day wheel, and its item clamps from
		// -1 to 0.
		initPicker(year, month, day, 0, 0, false);
	}

	/**
	 * 选择日期和时间
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		initPicker(year, month, day, h, m, hasSelectTime);
	}

	private void initPicker(int year, int month, int day, int h, int m, boolean showTime) {
		// One fortieth of the screen height, but at least 16: 1280 gives 32, and an unset 0 gives
		// 16.
		int textSize = Math.max(screenheight / 40, 16);
		// Items are offsets from each range's start. Year 2000 becomes item 100, and the 0-based
		// month is already its item among months 1 to 12.
		init(wv_year, new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"), year - START_YEAR, "年", textSize);
		init(wv_month, new NumericWheelAdapter(1, 12, "%02d"), month, "月", textSize);
		init(wv_day, new NumericWheelAdapter(1, 31, "%02d"), day - 1, "日", textSize);
		init(wv_hours, new NumericWheelAdapter(0, 23, "%02d"), h, "时", textSize);
		init(wv_mins, new NumericWheelAdapter(0, 59, "%02d"), m, "分", textSize);
		// Runs once all wheels are set, so the day wheel fits the starting month; the listener
		// repeats this whenever the year or month turns.
		updateDays();
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.setOnWheelChangedListener(listener);
		wv_month.setOnWheelChangedListener(listener);
		wv_day.setVisibility(day == 0 ? View.GONE : View.VISIBLE);
		wv_hours.setVisibility(showTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(showTime ? View.VISIBLE : View.GONE);
	}

	private void init(WheelView wheel, NumericWheelAdapter adapter, int current, String label, int textSize) {
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		wheel.setLabel(label);
		wheel.setTextSize(textSize);
	}

	/**
	 * 按所选年月调整日滚轮的天数
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The year is START_YEAR plus its item, and the month item is already 0-based as Calendar
		// expects; clear() drops the time fields first.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		// Restoring the old index lets setCurrentItem clamp it: with day 31 chosen, moving to a
		// 30-day month lands on item 29, day 30.
		wv_day.setCurrentItem(current);
	}

	/**
	 * @return yyyy-MM-dd，带时间时为 yyyy-MM-dd HH:mm，无日期滚轮时为 yyyy-MM
	 */
	public String getTime() {
		StringBuilder time = new StringBuilder();
		time.append(wv_year.getAdapter().getItem(wv_year.getCurrentItem())).append("-")
				.append(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
		if (wv_day.getVisibility() == View.VISIBLE) {
			time.append("-").append(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));
		}
		if (wv_hours.getVisibility() == View.VISIBLE) {
			time.append(" ").append(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem())).append(":")
					.append(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		}
		return time.toString();
	}
}
