/*
 * Shows one page-by-page list of non-member orders filtered by the integer status passed in the
 * launching intent, and opens a detail screen when a row is tapped. getData posts the status and
 * current page number, and a success code of "0" hands the reply to parseResponse, which fills the
 * shared orders list that OrderListAdapter renders. The fields pullType and pageNo carry state
 * between the pull-to-refresh callbacks and the network callbacks. A pull-down resets to page 1
 * and replaces the list, a pull-up advances the page and appends, and a failed pull-up rolls
 * pageNo back. onResume reloads from page 1 whenever the shared ClientData.UPDATE_ORDER_SUCCESS
 * flag is set.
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

public class TempOrderListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TempOrderListActivity";

	private Context mContext;

	// 订单状态，0 已取消；1 待处理；2 已完成
	private int status;
	
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private PullToRefreshListView orderListView;
	private TextView noDataTextView;

	private OrderListAdapter orderListAdapter;
	/**
	 * Owned by this activity and read directly by the adapter, so every change must be followed by
	 * notifyDataSetChanged before the list redraws.
	 */
	private List<TempOrder> orders = new ArrayList<TempOrder>();
	
	// 0 下拉刷新（清空列表）；1 上拉加载更多（追加）
	private int pullType;
	private int totalPage;
	private int pageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_layout);

		mContext = this;
		status = getIntent().getIntExtra("status", -1);

		findViews();
		// Must run after findViews, because it writes to the title view and the list view.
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

				Intent intent = new Intent(mContext,
						TempOrderDetailActivity.class);
				// The click position runs one ahead of the orders index, so the first order
				// arrives as position 1 and maps to orders.get(0).
				intent.putExtra("order", orders.get(position-1));
				startActivity(intent);
			}
		});
	}

	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", String.valueOf(status));
		params.put("page", String.valueOf(pageNo));

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_TEMPORDER_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {

						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						// On any failure code the dialog and the refresh spinner are still
						// cleared, so the list never stays stuck in a loading state.
						if ("0".equals(checkInfo.getMsgCode())) {
							parseResponse(resultObject);
						} else {
							dismissDialog();
							showToast(checkInfo.getMsg());
							if (pullType == 1) {
								// Undoes the pageNo++ from onPullUpToRefresh, so the next pull-up
								// asks for the same page again.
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

		// The request runs asynchronously; its listeners are what later update the list and the
		// page state.
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseResponse(JSONObject resultObject) {
		if(pullType == 0){
			// Clearing only on a pull-down keeps the earlier pages when a pull-up appends the next
			// one.
			orders.clear();
		}
		
		try {
			int totalCounts = resultObject.optInt("totalCouts");
			if(totalCounts != 0){
				JSONArray records = resultObject.optJSONArray("records");
				
				Gson gson = new Gson();
				for(int i = 0; i < records.length(); i++){
					// Each record is re-serialised to a string so that Gson can map it onto a
					// TempOrder.
					TempOrder orderBean = gson.fromJson(records.getJSONObject(i).toString(), TempOrder.class);
					orders.add(orderBean);
				}
				
				// 每页 10 条
				totalPage = totalCounts % 10 == 0 ? totalCounts / 10 : totalCounts / 10 + 1;
				
				dismissDialog();
				orderListView.setVisibility(View.VISIBLE);
				noDataTextView.setVisibility(View.GONE);
				
				orderListAdapter.notifyDataSetChanged();
				orderListView.onRefreshComplete();
				// On the last page, pull-up loading is switched off by allowing only
				// pull-from-start; otherwise both directions stay enabled.
				if(pageNo == totalPage){
					orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					orderListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				dismissDialog();
				// The refresh spinner is stopped here as well, because the branch that shows the
				// list is skipped when the count is zero.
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			pullType = 0;
			pageNo = 1;

			getData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullType = 1;
			pageNo++;

			getData();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(ClientData.UPDATE_ORDER_SUCCESS){
			// The flag is cleared before reloading so that the refresh runs once per update and
			// not on every resume.
			ClientData.UPDATE_ORDER_SUCCESS = false;
			
			pullType = 0;
			pageNo = 1;
			
			showDialog();
			getData();
		}
	}

	private class OrderListAdapter extends BaseAdapter {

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
			if(convertView == null){
				// A recycled row is reused as it is; only a missing row is inflated.
				convertView = View.inflate(mContext, R.layout.item_orderlist_layout, null);
			}
			TempOrder bean = orders.get(position);
			
			TextView serviceNameTextView = ViewHolder.get(convertView, R.id.tv_service_name);
			TextView carNumberTextView = ViewHolder.get(convertView, R.id.tv_car_number);
			TextView createTimeTextView = ViewHolder.get(convertView, R.id.tv_create_time);
			TextView servicePriceTextView = ViewHolder.get(convertView, R.id.tv_service_price);

			serviceNameTextView.setText(bean.getProductName());
			carNumberTextView.setText(bean.getCarCard());
			createTimeTextView.setText(bean.getOrderTime());
			// Group-buy orders show a fixed label in place of the paid amount.
			if(bean.getIsGroupBuy() == 1){
				servicePriceTextView.setText("团购消费");
			} else {
				servicePriceTextView.setText("￥" + bean.getPayMoney() + "元");
			}
			
			
			return convertView;
		}
		
	}
}
