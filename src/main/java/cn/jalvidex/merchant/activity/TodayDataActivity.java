/*
 * Loads today's operating figures in one POST request with no parameters and shows them as four
 * count and sum pairs: member registrations with recharge total, package purchases, service orders
 * and non-member orders. A success code of "0" passes the reply to parseResponse, which writes
 * every text view and then closes the loading dialog. Any other code or a network error only
 * closes the dialog and shows a toast, so the previously shown figures stay in place. The refresh
 * button repeats the same request.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TodayDataActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TodayDataActivity";

	private Context mContext;

	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private Button refreshView;
	private TextView memberCountsView;
	private TextView rechargeSumView;
	private TextView buyDinnerCountsView;
	private TextView buyDinnerSumView;
	private TextView serviceOrderCountsView;
	private TextView serviceOrderSumView;
	private TextView tempOrderCountsView;
	private TextView tempOrderSumView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_data_layout);

		mContext = this;

		findViews();
		init();
		addListeners();

		// The first load shows a dialog with a message; a later refresh from the button uses the
		// default dialog.
		showDialog("数据初始化中...");
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		refreshView = findViewById(R.id.btn_refresh);
		memberCountsView = findViewById(R.id.tv_member_counts);
		rechargeSumView = findViewById(R.id.tv_recharge_sum);
		buyDinnerCountsView = findViewById(R.id.tv_buydinner_counts);
		buyDinnerSumView = findViewById(R.id.tv_buydinner_sum);
		serviceOrderCountsView = findViewById(R.id.tv_serviceorder_counts);
		serviceOrderSumView = findViewById(R.id.tv_serviceorder_sum);
		tempOrderCountsView = findViewById(R.id.tv_temporder_counts);
		tempOrderSumView = findViewById(R.id.tv_temporder_sum);
	}

	@Override
	public void init() {
		titleTextView.setText("今日运营数据");
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		refreshView.setOnClickListener(this);
	}

	public void getData() {
		Map<String, String> params = new HashMap<String, String>();

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_TODAY_DATA_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {

						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							parseResponse(resultObject);
						} else {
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
		// A missing key reads as 0: optInt gives 0, and optDouble is given 0 in place of its NaN.
		int registerMemberCouts = resultObject.optInt("registerMemberCouts");
		memberCountsView
				.setText(setColorString(registerMemberCouts + " 个", 0));

		// Sums are doubles, so they print through Java's default double formatting; a sum of 12
		// appears as "￥12.0 元".
		double rechargeValueSum = resultObject.optDouble("rechargeValueSum", 0);
		rechargeSumView
				.setText(setColorString("￥" + rechargeValueSum + " 元", 1));

		int buyDinnerCounts = resultObject.optInt("buyDinnerCounts");
		buyDinnerCountsView
				.setText(setColorString(buyDinnerCounts + " 个", 0));

		double buyDinnerSum = resultObject.optDouble("buyDinnerSum", 0);
		buyDinnerSumView.setText(setColorString("￥" + buyDinnerSum + " 元", 1));

		int serviceOrderCounts = resultObject.optInt("serviceOrderCounts");
		serviceOrderCountsView.setText(setColorString(serviceOrderCounts
				+ " 单", 0));

		double serviceOrderSum = resultObject.optDouble("serviceOrderSum", 0);
		serviceOrderSumView.setText(setColorString("￥" + serviceOrderSum
				+ " 元", 1));

		int tempOrderCounts = resultObject.optInt("tempOrderCounts");
		tempOrderCountsView
				.setText(setColorString(tempOrderCounts + " 单", 0));

		double tempOrderSum = resultObject.optDouble("tempOrderSum", 0);
		tempOrderSumView.setText(setColorString("￥" + tempOrderSum + " 元", 1));

		dismissDialog();
	}

	// 给数值部分着色：type 0 从开头着色，否则跳过首个货币符号；末尾两个字符（空格与单位）不着色
	public SpannableString setColorString(String str, int type) {
		// Worked examples: for "3 个" with type 0, the span covers index 0 to 1, which is "3"; for
		// "￥12.5 元" with type 1, the length is 7, so the span covers index 1 to 5, which is
		// "12.5". The caller must always supply a string that ends in a space followed by a
		// one-character unit.
		SpannableString strSpan = new SpannableString(str);
		strSpan.setSpan(
				new ForegroundColorSpan(Color.parseColor("#0066CC")),
				type == 0 ? 0 : 1, strSpan.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return strSpan;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.btn_refresh:
			// The refresh reruns the same request, and the views are overwritten only when it
			// succeeds.
			showDialog();
			getData();
			break;
		}
	}
}
