/*
 * Shows one past day's or month's income totals for a merchant, in day or month mode picked by the
 * "type" intent extra. onCreate wires the views, sets dateIndex to yesterday or last month, and
 * posts it to the server. parseResponse fills six amount views with colored strings. Tapping the
 * date opens a wheel picker; a confirmed earlier date replaces dateIndex, resets the amounts to
 * gray zeros and requests again. The shared dateIndex field is both what the request sends and
 * what the date view shows.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Income;
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.TimeFormatUtils;
import cn.jalvidex.merchant.views.JudgeDate;
import cn.jalvidex.merchant.views.WheelMain;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理-收入统计-往日数据(往日统计，往月统计)
 */
public class IncomeDataActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TodayDataActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private String type;
	private TextView dateTitleView; //统计日期标题、统计月份标题
	private TextView dateView;// 日期、月份
	private TextView rechargeView; // 快修充值
	private TextView dinnerIncomeView ;// 会员包餐
	private TextView memberSalepartsView;// 会员零配
	private TextView tempSalepartsView; // 零客零配
	private TextView tempIncomeView; // 零客订单
	private TextView totalIncomeView;// 收入合计
	private WheelMain wheelMain;
	private String date;
	private String dateIndex;
	/**
	 * Parses and formats dates in day mode; the picker result and today's date both go through it,
	 * so that they compare at day precision.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Month-mode counterpart of dateFormat; parsing a "yyyy-MM" string gives the first day of that
	 * month.
	 */
	private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yesterday_income_layout);
		mContext = this;
		type = getIntent().getStringExtra("type");
		// findViews must run before init, because init writes the title and date into the views it
		// looks up.
		findViews();
		init();
		addListeners();
		// The loading dialog opened here is closed by every branch of getData's callbacks and by
		// parseResponse.
		showDialog("数据初始化中...");
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		dateTitleView = findViewById(R.id.tv_date_title);
		dateView = findViewById(R.id.tv_date);
		rechargeView = findViewById(R.id.tv_recharge);
		dinnerIncomeView = findViewById(R.id.tv_dinner_income);
		memberSalepartsView = findViewById(R.id.tv_member_saleparts);
		tempSalepartsView = findViewById(R.id.tv_temp_saleparts);
		tempIncomeView = findViewById(R.id.tv_temp_income);
		totalIncomeView = findViewById(R.id.tv_total_income);
	}

	@Override
	public void init() {
		// Any type other than "day" falls into month mode here, while showDateDailog tests for
		// "month" explicitly.
		if(type.equals("day")){
			titleTextView.setText("往日收入统计");
			dateTitleView.setText("统计日期");
			dateIndex = TimeFormatUtils.getYesterdayDate();
		} else {
			titleTextView.setText("往月收入统计");
			dateTitleView.setText("统计月份");
			dateIndex = TimeFormatUtils.getLastMonth(-1);
		} 
		dateView.setText(dateIndex);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		dateView.setOnClickListener(this);
	}
	
	/**
	 * 获取收入数据
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dateIndex", dateIndex);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_YESTERDAY_INCOME_URL, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject resultObject) {
						// 解析json数据
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						// Only msgCode "0" counts as success; any other code shows the server's
						// message and leaves the amounts unchanged.
						if ("0".equals(checkInfo.getMsgCode())) {
							parseResponse(resultObject);
						} else {
							dismissDialog();
							showToast(checkInfo.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// 错误信息，包括无网络等错误
						Log.e(TAG, error.getMessage(), error);
						dismissDialog();
						showRequestErrorToast(error);
					}
				}, params, false);

		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
	
	private void parseResponse(JSONObject resultObject) {
		Gson gson = new Gson();
		// The income object arrives as a nested JSON string and is decoded separately with Gson.
		Income income = gson.fromJson(resultObject.optString("income"),
				Income.class);

		// The dialog is dismissed before the null check, so both the filled and the empty outcome
		// close it.
		dismissDialog();
		if (income != null) {
			// The server's dateIndex replaces the one the user picked, so the view shows the date
			// the data belongs to.
			dateView.setText(income.getDateIndex());
			//快修充值
			rechargeView.setText(setColorString("￥" + income.getTotalRecharge()
					+ " 元" , 1));
			//会员包餐
			dinnerIncomeView.setText(setColorString("￥"
					+ income.getTotalDinnerIncome()
					+ " 元" , 1));
			//会员零配
			memberSalepartsView.setText(setColorString("￥"
					+ income.getTotalMemberSaleparts()
					+ " 元" , 1));
			//零客零配
			tempSalepartsView.setText(setColorString("￥"
					+ income.getTotalTempSaleparts()
					+ " 元" , 1));
			//零客订单
			tempIncomeView.setText(setColorString("￥"
					+ income.getTotalTempOrderIncome()
					+ " 元" , 1));
			//收入合计
			totalIncomeView.setText(setColorString("￥"
					+ income.getTotalIncome() + " 元", 1));
		} else {
			if(type.equals("day")){
				showToast("该日无收入统计数据");
			} else {
				showToast("该月无收入统计数据");
			}
		}
	}
	
	/**
	 * 改变字体颜色（末尾的“ 元”两个字符不变色）
	 * @param str
	 * @param type 设字体范围 type为0时，从第一个字符起改颜色；type为1时，除了第一个字符（“ ￥ ”）外改颜色
	 * @return SpannableString 
	 */
	public SpannableString setColorString(String str, int type) {
		// With type 1 the span runs from index 1 to length-2: for "￥12.50 元" (8 chars) it colors
		// indices 1 to 5, "12.50", leaving out the "￥" and the trailing " 元".
		SpannableString ss = new SpannableString(str);
		//start是起始的位置，end是结束的位置
		int end = ss.length() - 2;
		
		int start;
		if (type == 0) {
			start = 0;
		} else {
			start = 1;
		}
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0066CC")), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * 恢复初始值
	 */
	private void resetTextAndColor() {
		rechargeView.setText("￥ 0.00 元");
		// This gray is the view's own text color and stays after later updates; setColorString's
		// span recolors only the amount digits.
		rechargeView.setTextColor(Color.parseColor("#999999"));
		dinnerIncomeView.setText("￥ 0.00 元");
		dinnerIncomeView.setTextColor(Color.parseColor("#999999"));
		memberSalepartsView.setText("￥ 0.00 元");
		memberSalepartsView.setTextColor(Color.parseColor("#999999"));
		tempSalepartsView.setText("￥ 0.00 元");
		tempSalepartsView.setTextColor(Color.parseColor("#999999"));
		tempIncomeView.setText("￥ 0.00 元");
		tempIncomeView.setTextColor(Color.parseColor("#999999"));
		totalIncomeView.setText("￥ 0.00 元");
		totalIncomeView.setTextColor(Color.parseColor("#999999"));
	}
	
	/**
	 * 选择统计日期，只能选择今天（本月）之前的日期
	 */
	private void showDateDailog(final TextView tv) {
		View timepickerview = View.inflate(this, R.layout.v_time_picker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker opens on the current dateIndex; when it doesn't match yyyy-MM-dd, the
		// calendar keeps the current time.
		date = dateIndex;
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(date, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// In month mode 0 is passed as the day to initDateTimePicker.
		if(type.equals("month")){
			day = 0;
		}
		wheelMain.initDateTimePicker(year, month, day);

		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm action is attached to the dialog's negative button, labeled
						// "确定".
						if (isBeforeDate(wheelMain.getTime())) {
							try {
								if(type.equals("day")){
									// Parsing and re-formatting normalizes the picker's string
									// into the exact pattern sent as dateIndex.
									dateIndex = dateFormat.format(dateFormat
											.parse(wheelMain.getTime()));
								} else {
									dateIndex = monthFormat.format(monthFormat
											.parse(wheelMain.getTime()));
								}
								tv.setText(dateIndex);
								// Amounts are reset before the new request, so stale figures from
								// the old date don't stay on screen while loading or if the new
								// date has no data.
								resetTextAndColor();
								showDialog();
								getData();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							if(type.equals("day")){
								showToast("请选择今天之前的日期");
							} else {
								showToast("请选择本月之前的月份");
							}
						}
					}
				}).show();
	}
	
	/**
	 * 判断选择日期是否为之前的日期
	 * @param choseTime
	 */
	private boolean isBeforeDate(String choseTime) {
		try {
			if(type.equals("day")){
				// Formatting and re-parsing today drops the time of day (or the day of month in
				// month mode), so a pick counts as earlier only if it falls on a strictly earlier
				// day or month.
				Date date = dateFormat.parse(dateFormat.format(new Date()));
				// A compareTo of 0 means the pick is the current day, and it is rejected like a
				// future date.
				if (dateFormat.parse(choseTime).compareTo(date) == -1) {
					return true;
				}	
			} else {
				Date date = monthFormat.parse(monthFormat.format(new Date()));
				if (monthFormat.parse(choseTime).compareTo(date) == -1) {
					return true;
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A choseTime that doesn't parse also lands here and is treated as not earlier.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date: //选择日期
			showDateDailog(dateView);
			break;
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
