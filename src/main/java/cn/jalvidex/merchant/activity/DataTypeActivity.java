/*
 * Operations report menu with three entries: today's statistics, past days and past months. Both
 * past entries open the same BeforeDataTypeActivity and differ only by the "type" extra, "day" or
 * "month", which that screen uses for its title and passes on to its reports.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;

/**
 * 运营报表
 *
 */
public class DataTypeActivity extends BaseActivity implements View.OnClickListener {

	// 调试TAG
	private static final String TAG = "DataTypeActivity"; 

	// context
	private Context mContext;
	
	// 控件
	private LinearLayout backLinearLayout;
	private TextView titleTextView, todayView, beforedayView, beforemonthView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_data_type_layout);
		mContext = this;
		
		// findViews must run before init and addListeners, which use the views it looks up.
		findViews();	
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);	
		titleTextView = findViewById(R.id.tv_top_title);
		todayView = findViewById(R.id.tv_today);
		beforedayView = findViewById(R.id.tv_beforeday); 
		beforemonthView = findViewById(R.id.tv_beforemonth);
	}

	@Override
	public void init() {		
		titleTextView.setText("运营报表");
	}	

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		todayView.setOnClickListener(this);
		beforedayView.setOnClickListener(this);
		beforemonthView.setOnClickListener(this);
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_today: // 今日数据统计
				// Today's statistics need no period, so no extra is sent.
				Intent toTodayIntent = new Intent(mContext, TodayDataActivity.class);
				startActivity(toTodayIntent);
				break;
			case R.id.tv_beforeday:  // 往日数据统计
				Intent toBeforedayIntent = new Intent(mContext, BeforeDataTypeActivity.class);
				// "day" is the exact value the target screen checks; any other string makes it
				// show monthly data.
				toBeforedayIntent.putExtra("type", "day");
				startActivity(toBeforedayIntent);
				break;
			case R.id.tv_beforemonth:  // 往月数据统计
				Intent toBeforemonthIntent = new Intent(mContext, BeforeDataTypeActivity.class);
				toBeforemonthIntent.putExtra("type", "month");
				startActivity(toBeforemonthIntent);
				break;
			case R.id.ll_back_operate: // 返回
				// Goes through BaseActivity's override, which also removes this screen from
				// AppManager.
				onBackPressed();
				break;
			default:
				break;
		}
	}	
}
