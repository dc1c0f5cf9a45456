/*
 * Shows a paged list of member recharge records fetched by POST, optionally filtered by a mobile
 * number typed into a search dialog. onCreate, the pull gestures, the search dialog and onResume
 * each set pageNo and pullType and then call getData. parseResponse uses pullType to decide
 * whether to replace or append to the shared records list, which the adapter and the row click
 * handler read directly. The page count comes from the total assuming ten records per page, and
 * the list's pull mode is switched so that pull-up is offered only while more pages remain.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.RechargeRecord;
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

/**
 * 会员充值记录
 *
 */
public class MemberRechargeListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MemberRechargeListActivity";

	private Context mContext;

	private LinearLayout backLinearLayout;
	private TextView titleTextView;

	private LinearLayout searchOperateLayout;
	
	private TextView rightOperateView;

	private PullToRefreshListView rechargeListView;
	private TextView noDataTextView;

	/**
	 * Written only by parseResponse, read by the adapter and the row click handler; cleared only
	 * when a pullType 0 response arrives.
	 */
	private List<RechargeRecord> records = new ArrayList<RechargeRecord>();
	
	private RechargeListAdapter rechargeListAdapter;

	/**
	 * 1-based page to request; pull-up raises it before the request and getData's failure paths
	 * lower it back.
	 */
	private int pageNo;
	private int totalPage;
	/**
	 * Starts at 0, so the first load in onCreate replaces the list rather than appending.
	 */
	private int pullType; // 上拉下拉标记 0下拉 1上拉
	/**
	 * Empty until a search is confirmed; it is sent as mobilePhone and also selects the no-data
	 * message.
	 */
	private String searchMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_layout);
		mContext = this;

		findViews();
		init();
		addListeners();

		// The progress dialog shown here is dismissed in getData's callbacks or in parseResponse.
		showDialog();
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		searchOperateLayout = findViewById(R.id.ll_search_operate);
		rightOperateView = findViewById(R.id.tv_right_operate);
		rechargeListView = findViewById(R.id.lv_order_list);
		noDataTextView = findViewById(R.id.tv_nodata);
	}
	
	@Override
	public void init() {
		titleTextView.setText("会员充值记录");
		rightOperateView.setText("充值");
		searchOperateLayout.setVisibility(View.VISIBLE);
		rightOperateView.setVisibility(View.VISIBLE);
		rechargeListAdapter = new RechargeListAdapter();
		rechargeListView.setAdapter(rechargeListAdapter);
		pageNo = 1;
		searchMobile = ""; 
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		searchOperateLayout.setOnClickListener(this);
		rightOperateView.setOnClickListener(this);
		rechargeListView.setOnRefreshListener(onRefresh); // 刷新加载更多的监听器
		rechargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一个 item是listview添加的view 因此其他item偏移一位
				Intent intent = new Intent(mContext, RechargeDetailActivity.class);
				// With the header at index 0, tapping the first record gives position 1, which
				// maps to records.get(0).
				intent.putExtra("rechargeRecord", records.get(position - 1));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 数据请求 按搜索的手机号码查询充值记录
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", searchMobile);
		params.put("page", String.valueOf(pageNo));
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.GET_RECHARGE_RECORD_URL, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
				// On success parseResponse dismisses the dialog and completes the refresh itself.
				if ("0".equals(checkInfo.getMsgCode())) {
					parseResponse(jsonObject);
				} else {
					dismissDialog();
					showToast(checkInfo.getMsg());
					// Rolls back the pull-up increment so the next pull-up asks for the same page
					// again; e.g. on page 2 a pull-up sets 3, the failure returns it to 2.
					if (pullType == 1) {
						pageNo--;
					}
					// Needed on every outcome, or the pull indicator keeps spinning.
					rechargeListView.onRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, volleyError.getMessage(), volleyError);
				dismissDialog();
				showRequestErrorToast(volleyError);
				if (pullType == 1) {
					pageNo--;
				}
				rechargeListView.onRefreshComplete();
			}
		}, params, false);
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseResponse(JSONObject jsonObject) {
		// A pull-down, search or resume reload starts from page 1 and replaces the list; a pull-up
		// appends the next page.
		if (pullType == 0) {
			records.clear();
		}
		try {
			// optInt gives 0 when the key is absent, so a missing total takes the no-data branch.
			int totalCounts = jsonObject.optInt("totalCouts");
			if (totalCounts != 0) {
				JSONArray recordsJsonArray = jsonObject.optJSONArray("records");
				Gson gson = new Gson();
				for (int i = 0; i < recordsJsonArray.length(); i++) {
					JSONObject recordObject = recordsJsonArray.getJSONObject(i);
					RechargeRecord record = gson.fromJson(recordObject.toString(), RechargeRecord.class);
					records.add(record);
				}
				// Ceiling division by ten: 25 records gives 2 remainder 5, so 3 pages; 30 gives
				// exactly 3.
				totalPage = (totalCounts % 10 == 0) ? (totalCounts / 10) : (totalCounts / 10 + 1);
				dismissDialog();
				rechargeListView.setVisibility(View.VISIBLE);
				noDataTextView.setVisibility(View.GONE);
				rechargeListAdapter.notifyDataSetChanged();
				rechargeListView.onRefreshComplete();
				// On the last page pull-up is switched off; e.g. with 25 records and pageNo 3 only
				// pull-down stays.
				if (pageNo == totalPage) {
					rechargeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					rechargeListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				dismissDialog();
				rechargeListView.onRefreshComplete();
				rechargeListView.setVisibility(View.GONE);
				noDataTextView.setVisibility(View.VISIBLE);
				// Distinguishes a store with no records at all from a search that matched nothing.
				if (TextUtils.isEmpty(searchMobile)) {
					noDataTextView.setText("您的店铺还没有充值记录");
				} else {
					noDataTextView.setText("未搜索到充值记录");
				}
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
		case R.id.ll_search_operate:
			showInputDialog("");
			break;
		case R.id.tv_right_operate:
			Intent intent = new Intent(mContext, MemberRechargeActivity.class);
			// Marks this list as the caller of the recharge screen.
			intent.putExtra("entrance", "rechargeList");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * content prefills the field, so an invalid entry reopens the dialog with what was typed; e.g.
	 * "123" shows the at-least-4-digits toast and reopens with "123". A valid entry resets to page
	 * 1 in replace mode and reloads. The button labelled confirm is the negative button; the one
	 * labelled cancel has no listener and only closes the dialog.
	 */
	public void showInputDialog(String content) {
		View view = View.inflate(mContext, R.layout.mobile_edittext, null);
		final EditText mobileEditText = view.findViewById(R.id.et_mobile);
		mobileEditText.setText(content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("通过手机号码搜索").setView(view).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String mobile = mobileEditText.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					showToast("手机号码不能为空");
					showInputDialog("");
				} else if (mobile.length() < 4) {
					showToast("请至少填写4位手机号码");
					showInputDialog(mobile);
				} else {
					searchMobile = mobile;
					pullType = 0;
					pageNo = 1;
					showDialog();
					getData();
				}
			}
		});
		builder.setPositiveButton("取消", null);
		builder.show();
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
			// Incremented before the request; if the request or the server check fails, getData
			// decrements it.
			pageNo++;
			getData();
		}
	};

	/**
	 * getItem and getItemId return fixed values; the click handler indexes records itself instead
	 * of using them.
	 */
	private class RechargeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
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
				// Inflates only when no recycled row is supplied; otherwise the old row's views
				// are refilled.
				convertView = View.inflate(mContext, R.layout.item_member_recharge_list_layout, null);
			}
			RechargeRecord record = records.get(position);
			TextView mobileView = ViewHolder.get(convertView, R.id.tv_mobile);
			TextView createTimeView = ViewHolder.get(convertView, R.id.tv_create_time);
			TextView chargeMoneyView = ViewHolder.get(convertView, R.id.tv_charge_money);
			TextView moreMoneyView = ViewHolder.get(convertView, R.id.tv_more_money);
			mobileView.setText(record.getMobile());
			createTimeView.setText(record.getCreateTime());
			chargeMoneyView.setText("￥" + record.getRechargeValue() + "元");
			moreMoneyView.setText("￥" + record.getRealValue() + "元");
			return convertView;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading so a single set of the shared flag triggers exactly one
		// refresh.
		if (ClientData.NEED_REFRESH_RECHARGE_LIST) {
			ClientData.NEED_REFRESH_RECHARGE_LIST = false;
			pullType = 0;
			pageNo = 1;
			showDialog();
			getData();
		}
	}

}
