/*
 * Shows one temporary order received through the "order" extra and lets the merchant complete or
 * cancel it. init fills the views from the order and shows the action buttons only for status 1.
 * Either button opens a confirmation dialog. Confirming shows a progress dialog and posts the
 * order id to the complete or cancel URL. On success the activity sets
 * ClientData.UPDATE_ORDER_SUCCESS and finishes. On a server error code or a network failure it
 * dismisses the dialog and shows a toast, and the screen stays open.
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
import cn.jalvidex.merchant.bean.TempOrder;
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

/**
 * 临时订单详情
 * 
 */
public class TempOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TempOrderDetailActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView serviceNameView;
	private TextView serviceTypeView;
	private TextView orderMoneyView;
	private RelativeLayout groupBuyCodeLayout;
	private TextView groupBuyCodeView;
	private RelativeLayout groupBuyPriceLayout;
	private TextView groupBuyPriceView;
	private TextView usecarTimeView;
	private TextView servieCarView;
	private TextView orderNuberView;
	private TextView orderTimeView;
	private TextView consumerNameView;
	private TextView mobileView;
	private LinearLayout btnsLinearLayout;
	private Button completeButton;
	private Button cancelButton;

	private TempOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporder_detail_layout);
		mContext = this;
		// init reads order straight away, so the launching Intent must carry a TempOrder under
		// "order".
		order = (TempOrder) getIntent().getSerializableExtra("order");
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
		groupBuyCodeLayout = findViewById(R.id.ll_groupbuy_code);
		groupBuyCodeView = findViewById(R.id.tv_groupbuy_code);
		groupBuyPriceLayout = findViewById(R.id.ll_groupbuy_price);
		groupBuyPriceView = findViewById(R.id.tv_groupbuy_price);
		usecarTimeView = findViewById(R.id.tv_usecar_time);
		servieCarView = findViewById(R.id.tv_chose_car);
		orderNuberView = findViewById(R.id.tv_order_number);
		orderTimeView = findViewById(R.id.tv_order_time);
		consumerNameView = findViewById(R.id.tv_consumer_name);
		mobileView = findViewById(R.id.tv_mobile);
		btnsLinearLayout = findViewById(R.id.ll_btns);
		completeButton = findViewById(R.id.btn_complete);
		cancelButton = findViewById(R.id.btn_cancel);
	}

	@Override
	public void init() {
		titleTextView.setText("订单详情");
		serviceNameView.setText(order.getProductName());

		// Product types 1, 2 and 3 each get a label; any other value leaves serviceTypeView
		// untouched.
		switch (order.getProductType()) {
		case 1:
			serviceTypeView.setText("预约到店");
			break;
		case 2:
			serviceTypeView.setText("预约上门");
			break;
		case 3:
			serviceTypeView.setText("现场下单");
			break;
		}
		servieCarView.setText(order.getCarCard());

		// For a group-buy order, the money row shows a fixed label and the paid amount moves to
		// the group-buy price row, where zero is shown as 无. Otherwise the money row shows the
		// amount as ￥：amount元.
		if (order.getIsGroupBuy() == 1) {
			orderMoneyView.setText("团购消费");
			groupBuyCodeLayout.setVisibility(View.VISIBLE);
			groupBuyCodeView.setText(order.getGroupBuyCode());
			groupBuyPriceLayout.setVisibility(View.VISIBLE);
			if (order.getPayMoney() == 0) {
				groupBuyPriceView.setText("无");
			} else {
				groupBuyPriceView.setText("￥：" + order.getPayMoney() + "元");
			}
		} else {
			orderMoneyView.setText("￥：" + order.getPayMoney() + "元");
		}
		usecarTimeView.setText(order.getUseCarTime());
		orderTimeView.setText(order.getOrderTime());
		orderNuberView.setText(order.getTempOrderId());
		consumerNameView.setText(order.getConsumerName());
		mobileView.setText(order.getMobile());

		// Only status 1 makes the complete and cancel buttons visible; other statuses leave
		// btnsLinearLayout's visibility as it is.
		if (order.getStatus() == 1) {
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
	 * id is the view id of the clicked button. It picks the message and, on confirm, which request
	 * runs. Any id other than btn_complete is treated as cancel.
	 */
	public void showConfirmDialog(final int id) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (id == R.id.btn_complete) {
			alertDialogBuilder.setMessage("确定完成该条订单吗？");
		} else {
			alertDialogBuilder.setMessage("确定取消该条订单吗？");
		}
		alertDialogBuilder.setTitle("提示");
		alertDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog shown here is dismissed in every callback of the
						// request that follows.
						showDialog();
						if (id == R.id.btn_complete) {
							completeTempOrder();
						} else {
							cacelTempOrder();
						}

					}
				});

		alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.create().show();
	}

	/**
	 * Posts the order id to the cancel URL. Its success and failure handling matches
	 * completeTempOrder; only the endpoint differs.
	 */
	private void cacelTempOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.getTempOrderId());

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.CANCEL_TEMPORDER_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							dismissDialog();
							// The static flag is raised before finish, so code that checks it
							// after this screen closes sees the change.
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
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						dismissDialog();
						showRequestErrorToast(error);
					}
				}, params, false);
		// Sets a 10000 ms timeout per attempt and keeps Volley's default retry count and backoff
		// multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void completeTempOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.getTempOrderId());

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.COMPLETE_TEMPORDER_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							dismissDialog();
							// On success the flag is set the same way as after a cancel, so any
							// code that checks it sees no difference between the two outcomes.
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
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						dismissDialog();
						showRequestErrorToast(error);
					}
				}, params, false);
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

}
