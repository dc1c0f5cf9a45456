/*
 * Shows a paged list of orders, filtered by the status and productChargerType passed in the
 * launching Intent and fetched with a Volley POST. onCreate reads the extras, wires the views,
 * then calls getData, whose success callback hands the JSON to parseResponse. The pull-to-refresh
 * listener, the response callbacks and onResume share pullType and pageNo, and these must be set
 * before each getData call. Tapping a row opens OrderDetailActivity with that Order.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Order;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.ViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderListActivity";
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private PullToRefreshListView orderListView;
	private TextView noDataTextView;
	private OrderListAdapter orderListAdapter;
	private List<Order> orders = new ArrayList<Order>();
	private int productChargerType;
	private int status;
	/**
	 * pageNo is the 1-based page last requested. totalPage is derived from the server's total
	 * count in parseResponse and decides whether pull up stays enabled.
	 */
	private int pageNo;
	private int totalPage;
	/**
	 * 0 means the pending request replaces the list, and 1 means it appends a further page. The
	 * response callbacks read it only after the request returns.
	 */
	private int pullType;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_layout);
		mContext = this;
		// A missing extra gives -1, which leaves the title blank and is sent to the server as
		// "-1".
		productChargerType = getIntent().getIntExtra("productChargerType", -1);
		status = getIntent().getIntExtra("status", -1);
		findViews();
		init();
		addListeners();
		showDialog();
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		orderListView = findViewById(R.id.lv_order_list);
		noDataTextView = findViewById(R.id.tv_nodata);
	}

	@Override
	public void init() {
		// Status 0, 1 and 2 select the cancelled, pending and completed titles. Any other value
		// leaves the title empty.
		String title = "";
		switch (status) {
		case 0:
			title = "已取消订单";
			break;
		case 1:
			title = "待处理订单";
			break;
		case 2:
			title = "已完成订单";
			break;
		}

		titleTextView.setText(title);

		orderListAdapter = new OrderListAdapter();
		orderListView.setAdapter(orderListAdapter);
		pageNo = 1;
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		orderListView.setOnRefreshListener(onRefresh);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("order", orders.get(position-1));
				startActivity(intent);
			}
		});
	}

	/**
	 * Both directions change pageNo before calling getData, so the request always carries the page
	 * being asked for.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pullType = 0;
			pageNo = 1;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullType = 1;
			// Advanced before the request. The failure branches in getData step it back, so the
			// next pull up asks for the same page again.
			pageNo++;
			getData();
		}

	};

	/**
	 * Sends productChargerType, status and page as form parameters. The result arrives on the
	 * listeners asynchronously. Every failing path dismisses the dialog and ends the refresh
	 * animation, which would otherwise keep spinning.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("productChargerType", String.valueOf(productChargerType));
		params.put("status", String.valueOf(status));
		params.put("page", String.valueOf(pageNo));

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_ORDER_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						// A message code of "0" marks success. Any other code shows the server's
						// message as a toast.
						if ("0".equals(checkInfo.getMsgCode())) {
							parseResponse(resultObject);
						} else {
							dismissDialog();
							showToast(checkInfo.getMsg());
							if (pullType == 1) {
								pageNo--;
							}
							orderListView.onRefreshComplete();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						dismissDialog();
						showRequestErrorToast(error);
						if (pullType == 1) {
							pageNo--;
						}
						orderListView.onRefreshComplete();
					}
				}, params, false);
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseResponse(JSONObject resultObject) {
		// The list is cleared only after a successful response, so a failed refresh leaves the old
		// rows on screen.
		if (pullType == 0) {
			orders.clear();
		}
		try {
			// optInt returns 0 when the key is absent, which falls into the empty branch below.
			int totalCounts = resultObject.optInt("totalCouts");
			if (totalCounts == 0) {
				dismissDialog();
				orderListView.onRefreshComplete();
				orderListView.setVisibility(View.GONE);
				noDataTextView.setVisibility(View.VISIBLE);
				String hint = "";
				switch (status) {
				case 0:
					hint = "今日暂无已取消订单";
					break;
				case 1:
					hint = "今日暂无待处理订单";
					break;
				case 2:
					hint = "今日暂无已完成订单";
					break;
				}
				noDataTextView.setText(hint);
				return;
			}
			JSONArray array = resultObject.optJSONArray("records");
			Order orderBean;
			Gson gson = new Gson();
			// Each record is turned back into a string, mapped onto Order by Gson and appended
			// after any rows already loaded.
			for (int i = 0; i < array.length(); i++) {
				orderBean = gson.fromJson(array.getJSONObject(i).toString(),
						Order.class);
				orders.add(orderBean);
			}
			// 10 orders per page
			if (totalCounts % 10 == 0) {
				totalPage = totalCounts / 10;
			} else {
				totalPage = totalCounts / 10 + 1;
			}

			dismissDialog();
			orderListAdapter.notifyDataSetChanged();
			orderListView.onRefreshComplete();
			// Example: 25 orders give 25 % 10 = 5, so totalPage = 3. Page 3 switches to
			// pull-from-start only, which turns off pull up, while pages 1 and 2 keep both
			// directions.
			if (pageNo == totalPage) {
				orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				orderListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		}
	}

	/**
	 * Binds the shared orders list directly. getItem and getItemId are placeholders, so the item
	 * click listener reads orders itself.
	 */
	private class OrderListAdapter extends BaseAdapter {

		public OrderListAdapter() {

		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_orderlist_layout, null);
			}

			Order bean = orders.get(position);
			TextView serviceNameTextView = ViewHolder.get(convertView,
					R.id.tv_service_name);
			TextView carNumberTextView = ViewHolder.get(convertView,
					R.id.tv_car_number);
			TextView createTimeTextView = ViewHolder.get(convertView,
					R.id.tv_create_time);
			TextView servicePriceTextView = ViewHolder.get(convertView,
					R.id.tv_service_price);

			serviceNameTextView.setText(bean.getProductName());
			carNumberTextView.setText(bean.getCarCard());
			createTimeTextView.setText(bean.getOrderTime());
			// Orders of charger type 2 show a fixed label instead of a price. All others show
			// payMoney with the currency sign and unit.
			if (bean.getProductChargerType() == 2) {
				servicePriceTextView.setText("套餐消费");
			} else {
				servicePriceTextView.setText("￥" + bean.getPayMoney() + "元");
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared before reloading, so one setting triggers only one refresh
		// back to page 1.
		if (ClientData.UPDATE_ORDER_SUCCESS) {
			ClientData.UPDATE_ORDER_SUCCESS = false;
			pullType = 0;
			pageNo = 1;
			showDialog();
			getData();
		}
	}
}
