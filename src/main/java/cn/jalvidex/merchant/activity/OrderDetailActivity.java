/*
 * Shows one order passed in the launching Intent under "order" and lets the merchant complete or
 * cancel it. init maps the productType, productChargerType and status codes to labels, shows or
 * hides the time, address and button rows, and shows the buttons only for status 1. Both buttons
 * go through a confirmation dialog, which shows the progress dialog and calls completeOrder or
 * cacelOrder. These POST the orderId with a 10-second timeout, and on success set the shared
 * UPDATE_ORDER_SUCCESS flag before finishing.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Order;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "OrderDetailActivity";

	private Context mContext;
	
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	
	private TextView serviceNameView;
	private TextView serviceTypeView;
	private TextView orderMoneyView;
	private RelativeLayout yuyueTimeLayout;
	private TextView yuyueTimeView;
	private RelativeLayout usecarTimeLayout;
	private TextView usecarTimeView;
	
	private TextView servieCarView; // 服务车辆
	private RelativeLayout addressLayout;
	private TextView addressTextView;
	
	private TextView orderNuberView;
	private TextView orderStatusView;
	private TextView orderTimeView;
	private TextView userNameView;
	private TextView userMobileView;
	
	private LinearLayout btnsLinearLayout;
	private Button completeButton;
	private Button cancelButton;
	
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_layout);
		mContext = this;
		// init reads this object without a check, so the activity requires this extra.
		order = (Order) getIntent().getSerializableExtra("order");
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		
		serviceNameView = findViewById(R.id.tv_service_name);
		serviceTypeView = findViewById(R.id.tv_service_type);
		orderMoneyView = findViewById(R.id.tv_pay_money);
		yuyueTimeLayout = findViewById(R.id.ll_yuyue_time);
		yuyueTimeView = findViewById(R.id.tv_yuyue_time);
		usecarTimeLayout = findViewById(R.id.ll_usecar_time);
		usecarTimeView = findViewById(R.id.tv_usecar_time);
		servieCarView = findViewById(R.id.tv_chose_car);
		addressLayout = findViewById(R.id.ll_address);
		addressTextView = findViewById(R.id.tv_address);
		orderNuberView = findViewById(R.id.tv_order_number);
		orderStatusView = findViewById(R.id.tv_order_status);
		orderTimeView = findViewById(R.id.tv_order_time);
		userNameView = findViewById(R.id.tv_user_name);
		userMobileView = findViewById(R.id.tv_user_mobile);
		btnsLinearLayout = findViewById(R.id.ll_btns);
		completeButton = findViewById(R.id.btn_complete);
		cancelButton = findViewById(R.id.btn_cancel);
	}
	
	@Override
	public void init() {
		titleTextView.setText("订单详情");
		serviceNameView.setText(order.getProductName());
		// Type 1 keeps the appointment row; type 2 swaps it for the use-car time and address rows;
		// type 3 hides it; any other value leaves the layout's default visibility.
		switch (order.getProductType()) {
		case 1:
			serviceTypeView.setText("预约到店");
			yuyueTimeView.setText(order.getAppointmentTime1());
			break;
		case 2:
			serviceTypeView.setText("预约上门");
			yuyueTimeLayout.setVisibility(View.GONE);
			usecarTimeLayout.setVisibility(View.VISIBLE);
			usecarTimeView.setText(order.getUseCarTime());
			addressLayout.setVisibility(View.VISIBLE);
			addressTextView.setText(order.getAddress());
			break;
		case 3:
			serviceTypeView.setText("现场下单");
			yuyueTimeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		servieCarView.setText(order.getCarCard());
		// Charger type 2 shows the package-consumption label instead of an amount.
		if (order.getProductChargerType() == 2) {
			orderMoneyView.setText("套餐消费");
		} else {
			orderMoneyView.setText("￥：" + order.getPayMoney() + "元");
		}
		// 0 is cancelled, 1 submitted, 2 completed; any other value leaves the layout's default
		// text.
		switch (order.getStatus()) {
		case 0:
			orderStatusView.setText("已取消");
			break;
		case 1:
			orderStatusView.setText("已提交");
			break;
		case 2:
			orderStatusView.setText("已完成");
			break;
		default:
			break;
		}
		orderTimeView.setText(order.getOrderTime());
		orderNuberView.setText(order.getOrderId());
		userNameView.setText(order.getMemberName());
		userMobileView.setText(order.getMemberMobile());
		if (order.getStatus() == 1) { // 只有当订单未完成时 才可以 操作
			btnsLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			showConfirmDialog(R.id.btn_complete);
			break;
		case R.id.btn_cancel:
			showConfirmDialog(R.id.btn_cancel);
			break;
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 完成订单 取消订单 操作
	 */
	public void showConfirmDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == R.id.btn_complete) {
			builder.setMessage("确定完成该条订单吗？");
		} else {
			builder.setMessage("确定取消该条订单吗？");
		}
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDialog();
				if (id == R.id.btn_complete) {
					completeOrder();
				} else {
					cacelOrder();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Success is msgCode "0"; any other code or a network error shows a toast and keeps the screen
	 * open, so the user can try again.
	 */
	private void cacelOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.getOrderId());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.CANCEL_ORDER_URL, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
				if ("0".equals(checkInfo.getMsgCode())) {
					dismissDialog();
					// Set before finish, so the shared flag is already true when this screen
					// closes.
					ClientData.UPDATE_ORDER_SUCCESS = true;
					showToast("操作成功");
					finish();
				} else {
					dismissDialog();
					showToast(checkInfo.getMsg());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, volleyError.getMessage(), volleyError);
				dismissDialog();
				showRequestErrorToast(volleyError);
			}
		}, params, false);
		// 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * Same flow as cacelOrder, differing only in the URL it posts to.
	 */
	private void completeOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.getOrderId());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.COMPLETE_ORDER_URL, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
				if ("0".equals(checkInfo.getMsgCode())) {
					dismissDialog();
					// Set before finish, matching the cancel path, so both actions leave the same
					// shared flag for later screens.
					ClientData.UPDATE_ORDER_SUCCESS = true;
					showToast("操作成功");
					finish();
				} else {
					dismissDialog();
					showToast(checkInfo.getMsg());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, volleyError.getMessage(), volleyError);
				dismissDialog();
				showRequestErrorToast(volleyError);
			}
		}, params, false);
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
	
}
