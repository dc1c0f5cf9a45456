/*
 * Order management screen with two tabs. The member tab only offers buttons that open
 * OrderListActivity for pending, completed or cancelled orders, while the temp-order tab loads a
 * paged list of temporary orders in place. orderType records the active tab, and onClick reads it
 * to choose which list or add screen to open. The temp list follows the same flow as
 * OrderListActivity: getData posts a page request, and parseResponse fills the shared orders list.
 * Nothing is fetched in onCreate; loading starts when the temp tab is chosen or when onResume
 * finds the refresh flag set.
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
import cn.jalvidex.merchant.bean.TempOrder;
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

public class OrderTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderTypeActivity";
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView rightOperateView;
	/**
	 * Holds the member tab's status buttons. It and tempOrderListLayout are shown one at a time.
	 */
	private LinearLayout memberOrderTypeListLayout;
	private TextView memberOrderView;
	private TextView tempOrderView;
	private TextView orderView;
	private TextView completedOrderView;
	private TextView canceldOrderView;

	private LinearLayout tempOrderListLayout;
	private PullToRefreshListView orderListView;
	private TextView noDataTextView;
	private OrderListAdapter orderListAdapter;
	private List<TempOrder> orders = new ArrayList<TempOrder>();
	/**
	 * 0 for the member tab and 1 for the temp-order tab. init starts on 0.
	 */
	private int orderType;
	private int pageNo;
	private int totalPage;
	/**
	 * 0 replaces the list with the response, and 1 appends a further page.
	 */
	private int pullType;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_type_layout);
		mContext = this;
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		rightOperateView = findViewById(R.id.tv_right_operate);
		memberOrderTypeListLayout = findViewById(R.id.ll_member_order_type_list);
		memberOrderView = findViewById(R.id.tv_member_order_tab);
		tempOrderView = findViewById(R.id.tv_temp_order_tab);
		orderView = findViewById(R.id.tv_order);
		completedOrderView = findViewById(R.id.tv_completed_order);
		canceldOrderView = findViewById(R.id.tv_canceld_order);
		tempOrderListLayout = findViewById(R.id.ll_temp_order_list);
		orderListView = findViewById(R.id.lv_temp_order_list);
		noDataTextView = findViewById(R.id.tv_nodata);
	}

	@Override
	public void init() {
		titleTextView.setText("订单管理");
		// The right-hand header action is made visible here. Its click opens the add screen for
		// the current tab.
		rightOperateView.setVisibility(View.VISIBLE);
		orderType = 0;

		orderListAdapter = new OrderListAdapter();
		orderListView.setAdapter(orderListAdapter);
		pageNo = 1;
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		rightOperateView.setOnClickListener(this);
		memberOrderView.setOnClickListener(this);
		tempOrderView.setOnClickListener(this);
		orderView.setOnClickListener(this);
		completedOrderView.setOnClickListener(this);
		canceldOrderView.setOnClickListener(this);

		orderListView.setOnRefreshListener(onRefresh);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						TempOrderDetailActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("order",
						orders.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The target list screen is picked before the switch so the three status buttons can share
		// it: OrderListActivity on the member tab, TempOrderListActivity on the temp tab.
		Intent intent = new Intent(mContext, OrderListActivity.class);
		if (orderType == 1) {
			intent = new Intent(mContext, TempOrderListActivity.class);
		}
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_right_operate:
			// Replaces the prepared list intent with the add screen that matches the active tab.
			intent = new Intent(mContext, AddOrderTypeActivity.class);
			if (orderType == 1) {
				intent = new Intent(mContext, AddTempOrderActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_member_order_tab:
			// Tapping the already active tab does nothing. Switching to members only swaps
			// backgrounds and visibility, and the temp list keeps its rows.
			if (orderType != 0) {
				orderType = 0;
				memberOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_blue_bg_shape));
				tempOrderView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_grey_bg_shape));
				memberOrderTypeListLayout.setVisibility(View.VISIBLE);
				tempOrderListLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_temp_order_tab:
			// Switching to temp orders always restarts from page 1. The old rows are cleared and
			// the adapter notified before the request, and the list and no-data text are reset
			// because an earlier empty result may have hidden the list.
			if (orderType != 1) {
				orderType = 1;
				tempOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_blue_bg_shape));
				memberOrderView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_grey_bg_shape));
				tempOrderListLayout.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.VISIBLE);
				noDataTextView.setVisibility(View.GONE);

				orders.clear();
				orderListAdapter.notifyDataSetChanged();
				pullType = 0;
				pageNo = 1;
				showDialog();
				getData();
			}
			break;
		case R.id.tv_order:
			// productChargerType is sent only to the member list. Status 1, 2 and 0 ask for the
			// pending, completed and cancelled lists, matching the titles in OrderListActivity.
			if (orderType == 0) {
				intent.putExtra("productChargerType", 0);
			}
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		case R.id.tv_completed_order:
			if (orderType == 0) {
				intent.putExtra("productChargerType", 0);
			}
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
		case R.id.tv_canceld_order:
			if (orderType == 0) {
				intent.putExtra("productChargerType", 0);
			}
			intent.putExtra("status", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Same row binding as in OrderListActivity, but over TempOrder. getItem and getItemId are
	 * placeholders, so the click listener reads orders directly.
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

			TempOrder bean = orders.get(position);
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
			// Group-buy orders (isGroupBuy 1) show a fixed label in place of the price.
			if (bean.getIsGroupBuy() == 1) {
				servicePriceTextView.setText("团购消费");
			} else {
				servicePriceTextView.setText("￥" + bean.getPayMoney() + "元");
			}
			return convertView;
		}
	}

	/**
	 * Pull down resets to page 1 and replaces the list. Pull up requests the next page and appends
	 * it.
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
			// Advanced before the request. A failure code or a network error steps it back, so the
			// same page is retried on the next pull up.
			pageNo++;
			getData();
		}

	};

	/**
	 * Always asks for status "2" plus the current page. On a non-zero message code or a Volley
	 * error, the dialog and refresh animation are ended and a toast explains the failure.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", "2");
		params.put("page", String.valueOf(pageNo));

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_TEMPORDER_URL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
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
		// Clearing waits for a successful response, so the previous rows remain if a refresh
		// fails.
		if (pullType == 0) {
			orders.clear();
		}
		try {
			// optInt yields 0 if the key is missing, which shows the no-data text and hides the
			// list.
			int totalCounts = resultObject.optInt("totalCouts");
			if (totalCounts == 0) {
				dismissDialog();
				orderListView.onRefreshComplete();
				orderListView.setVisibility(View.GONE);
				noDataTextView.setVisibility(View.VISIBLE);
				noDataTextView.setText("今日暂无非会员订单");
				return;
			}
			JSONArray array = resultObject.optJSONArray("records");
			TempOrder orderBean;
			Gson gson = new Gson();
			// Each record is mapped to TempOrder with Gson and appended after the rows already
			// loaded.
			for (int i = 0; i < array.length(); i++) {
				orderBean = gson.fromJson(array.getJSONObject(i).toString(),
						TempOrder.class);
				orders.add(orderBean);
			}
			// 10 orders per page
			if (totalCounts % 10 == 0) {
				totalPage = totalCounts / 10;
			} else {
				totalPage = totalCounts / 10 + 1;
			}

			dismissDialog();
			// Visibility is restored here because an earlier empty result may have hidden the
			// list.
			orderListView.setVisibility(View.VISIBLE);
			noDataTextView.setVisibility(View.GONE);
			orderListAdapter.notifyDataSetChanged();
			orderListView.onRefreshComplete();
			// Example: 10 orders give 10 % 10 = 0, so totalPage = 1 and page 1 turns off pull up.
			// 11 orders give totalPage = 2, so pull up stays enabled on page 1.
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
	protected void onResume() {
		super.onResume();
		// The static flag is reset before reloading, so one setting causes only one refresh. It
		// reloads temp orders from page 1 whichever tab is showing.
		if (ClientData.NEED_REFRESH_TEMP_ORDER_LIST) {
			ClientData.NEED_REFRESH_TEMP_ORDER_LIST = false;
			pullType = 0;
			pageNo = 1;
			showDialog();
			getData();
		}
	}
}
