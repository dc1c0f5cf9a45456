/*
 * Shows member statistics for one past day or one past month, picked by the "type" intent extra:
 * "day" means day mode and any other value means month mode. onCreate sets a default period in
 * dateIndex, shows a loading dialog and calls getData. getData posts dateIndex and passes a
 * successful reply to parseResponse, which fills six counters. Tapping the date opens a wheel
 * picker. Confirming a period earlier than the current one writes dateIndex, resets the counters
 * and fetches again, so dateIndex is the state the picker writes and getData reads.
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
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.bean.TJMember;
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

public class MemberDataActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "YesterdayMemberActivity";
	private LinearLayout backLinearLayout;
	private Context mContext;
	private TextView titleTextView,dateTitleView,dateView,totalMemberView,riseMemberView,oldMemberRechargeView,
	riseMemberRechargeMoneyView,oldMemberRechargeMoneyView,totalMemberRechargeMoneyView;
	/**
	 * type comes from the intent, and dateIndex is the period sent to the server; date is only a
	 * working copy used while the picker opens.
	 */
	private String type,date,dateIndex;
	/**
	 * Both formats are used to parse the picker's output and to write it back in a fixed pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	private WheelMain wheelMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yesterday_member_layout);
		mContext = this;
		// The extra must be present, because init, parseResponse and the picker all call
		// type.equals on it.
		type = getIntent().getStringExtra("type");
		findViews();
		init();
		addListeners();
		// Every path of getData closes this dialog: the error listener, the failure branch, or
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
		totalMemberView = findViewById(R.id.tv_total_member);
		riseMemberView = findViewById(R.id.tv_rise_member);
		oldMemberRechargeView = findViewById(R.id.tv_old_member_recharge);
		riseMemberRechargeMoneyView = findViewById(R.id.tv_rise_member_recharge_money);
		oldMemberRechargeMoneyView = findViewById(R.id.tv_old_member_recharge_money);
		totalMemberRechargeMoneyView = findViewById(R.id.tv_total_member_recharge_money);
	}

	@Override
	public void init() {
		// Day mode starts one day back and month mode one month back, so the first request never
		// covers the current period.
		if(type.equals("day")){
			titleTextView.setText("往日会员统计");
			dateTitleView.setText("统计日期");
			dateIndex = TimeFormatUtils.getYesterdayDate();
		}else{
			titleTextView.setText("往月会员统计");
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

	public void getData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("dateIndex", dateIndex);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.GET_YESTERDAY_TJMEMBER_URL, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject resultObject) {
				CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
				// A msgCode of "0" means success. Any other code closes the dialog here, because
				// parseResponse is never reached.
				if("0".equals(checkInfo.getMsgCode())){
					parseResponse(resultObject);
				}else{
					dismissDialog();
					showToast(checkInfo.getMsg());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
				dismissDialog();
				showRequestErrorToast(error);
			}
		}, params, false);
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseResponse(JSONObject resultObject) {
		Gson gson=new Gson();  
		// When tjMember is missing, optString gives an empty string and Gson returns null, so the
		// else branch shows the "no data" toast.
		TJMember tjMember = gson.fromJson(resultObject.optString("tjMember"),TJMember.class);
		dismissDialog();
		if(tjMember != null){
			// Counts use mode 0 and money uses mode 1 in setColorString, so the currency sign
			// stays outside the coloured span.
			totalMemberView.setText(setColorString(tjMember.getTotalMember()+" 个",0));
			riseMemberView.setText(setColorString(tjMember.getRiseMember()+" 个",0));
			oldMemberRechargeView.setText(setColorString(tjMember.getOldMemberRecharge()+" 个",0));
			riseMemberRechargeMoneyView.setText(setColorString("￥"+ tjMember.getRiseMemberRechargeMoney()+" 元",1));
			oldMemberRechargeMoneyView.setText(setColorString("￥"+tjMember.getOldMemberRechargeMoney()+" 元",1));
			totalMemberRechargeMoneyView.setText(setColorString("￥"+tjMember.getTotalMemberRechargeMoney()+" 元",1));
		}else{
			if(type.equals("day")){
				showToast("该日无会员统计数据");
			}else{
				showToast("该月无会员统计数据");
			}
		}
		
	}
	
	/**
	 * type : 0为个数，1为钱数
	 */
	public SpannableString setColorString(String str,int type){
		 // Colours only the number. end skips the two-character suffix (a space and 个 or 元), and
		 // mode 1 also skips the leading ￥. For example, "12 个" has length 4, so the span is
		 // [0,2), which is "12". "￥5.00 元" has length 7, so the span is [1,5), which is "5.00".
		 SpannableString ss = new SpannableString(str);
		 int end = ss.length() -2;
		 int start = 0;
		 if(type == 0){
			 start = 0;
		 }else{
			 start = 1;
		 }
		 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0066CC")),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色 
         return ss;
	}
	
	private void showDateDailog(final TextView tv){
		View timepickerview = View.inflate(this, R.layout.v_time_picker, null);
		ScreenInfo screenInfo = new ScreenInfo(MemberDataActivity.this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker opens on the period shown now. If JudgeDate.isDate does not accept it as
		// yyyy-MM-dd, the calendar keeps the current time.
		date = dateIndex;
		Calendar calendar = Calendar.getInstance();
	    if(JudgeDate.isDate(date, "yyyy-MM-dd")){
	     try {
	      calendar.setTime(dateFormat.parse(date));
	     } catch (ParseException e) {
	      e.printStackTrace();
	     }
	    } 
	    int year = calendar.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
	    int month = calendar.get(Calendar.MONTH);
	    int day = calendar.get(Calendar.DATE);
	    // Only the exact value "month" sends day 0 here, although init treats every non-"day"
	    // value as month mode.
	    if(type.equals("month")){
	    	day = 0;
	    }
	    wheelMain.initDateTimePicker(year, month, day);
		AlertDialog.Builder builder = new AlertDialog.Builder(MemberDataActivity.this);
		builder.setTitle("选择时间");
		builder.setView(timepickerview);
		builder.setPositiveButton("取消",null);
		// The confirm label sits on the negative button. The positive button has no listener and
		// just closes the dialog.
		builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Only a strictly earlier period is accepted; today or the current month gets the
		    	// toast below.
		    	if(isBeforeDate(wheelMain.getTime())){
		    		try {
		    			if(type.equals("day")){
		    				// Parsing and then formatting puts the picker string into the fixed
		    				// pattern. In month mode the day part is dropped before it is sent.
		    				dateIndex = dateFormat.format(dateFormat.parse(wheelMain.getTime()));
		    			}else{
		    				dateIndex = monthFormat.format(monthFormat.parse(wheelMain.getTime()));
		    			}
		    			tv.setText(dateIndex);
						// The counters go back to grey zeros before the new request, so stale
						// figures are not left on screen if the request fails.
						resetTextAndColor();
		    			showDialog();
		    			getData();
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    	}else{
		    		if(type.equals("day")){
		    			showToast("请选择今天之前的日期");
					}else{
						showToast("请选择本月之前的月份");
					}
		    	}
		    }   
		});
		builder.show();
	}
	
	/**
	 * Gets "now" by formatting and re-parsing it, which cuts it to the start of today or this
	 * month, then compares the chosen time against that.
	 */
	private boolean isBeforeDate(String choseTime){
		try {
			if(type.equals("day")){
				Date date = dateFormat.parse(dateFormat.format(new Date()));
				// Date.compareTo returns -1, 0 or 1, so -1 means strictly earlier. A
				// ParseException in either branch falls through to false.
				if(dateFormat.parse(choseTime).compareTo(date) == -1){
					return true;
				}
			}else{
				Date date = monthFormat.parse(monthFormat.format(new Date()));
				if(monthFormat.parse(choseTime).compareTo(date) == -1){
					return true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sets the whole text colour to grey. The blue spans from a later parseResponse are drawn over
	 * it on the number only.
	 */
	private void resetTextAndColor(){
		totalMemberView.setText("0 个");
		totalMemberView.setTextColor(Color.parseColor("#999999"));
		riseMemberView.setText("0 个");
		riseMemberView.setTextColor(Color.parseColor("#999999"));
		oldMemberRechargeView.setText("0 个");
		oldMemberRechargeView.setTextColor(Color.parseColor("#999999"));
		riseMemberRechargeMoneyView.setText("￥ 0.00 元");
		riseMemberRechargeMoneyView.setTextColor(Color.parseColor("#999999"));
		oldMemberRechargeMoneyView.setText("￥ 0.00 元");
		oldMemberRechargeMoneyView.setTextColor(Color.parseColor("#999999"));
		totalMemberRechargeMoneyView.setText("￥ 0.00 元");
		totalMemberRechargeMoneyView.setTextColor(Color.parseColor("#999999"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_date:
			// dateView is passed in so the confirmed period is written into the same view the user
			// tapped.
			showDateDailog(dateView);
			break;
		default:
			break;
		}
	}
}
