/*
 * Lists the products sold for one day or one month and lets the user pick another period. onCreate
 * reads the "type" extra, and init sets dateIndex to yesterday or last month. onCreate then shows
 * a progress dialog and calls getData, which posts dateIndex to the server. parseResponse appends
 * the returned records to tjSaleParts, the list the adapter reads. Picking a new date in the
 * dialog checks it with isBeforeDate, clears tjSaleParts and runs getData again. Tapping a row
 * opens SalePartsDataActivity with that record and the same type.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.bean.TJSaleParts;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.TimeFormatUtils;
import cn.jalvidex.merchant.utils.ViewHolder;
import cn.jalvidex.merchant.views.JudgeDate;
import cn.jalvidex.merchant.views.WheelMain;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售出商品列表
 * 
 */
public class SalePartsListActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "SalePartsListActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private RelativeLayout dayRelativeLayout;
	private TextView dateTitleView;
	private TextView dateView;
	private PullToRefreshListView salePartsListView;
	private TextView noDataTextView;
	private SalePartsListAdapter salePartsListAdapter;
	/**
	 * Backing list for SalePartsListAdapter. parseResponse only appends to it, so it must be
	 * cleared before each new query, or rows from the previous period would remain.
	 */
	private List<TJSaleParts> tjSaleParts = new ArrayList<TJSaleParts>();

	/**
	 * The period sent to the server. It is yyyy-MM-dd in day mode and yyyy-MM in month mode, and
	 * it is also the text shown in dateView.
	 */
	private String dateIndex;
	private String type;
	private String date;

	/**
	 * Day and month patterns that match the two shapes of dateIndex. Parsing picker text with them
	 * and formatting it again normalizes that text before it is stored.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

	private WheelMain wheelMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_layout);
		mContext = this;
		type = getIntent().getStringExtra("type");
		findViews();
		init();
		addListeners();
		showDialog("数据初始化中...");
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		dayRelativeLayout = findViewById(R.id.rl_day);
		dateTitleView = findViewById(R.id.tv_date_title);
		dateView = findViewById(R.id.tv_date);
        salePartsListView = findViewById(R.id.lv_order_list);
        noDataTextView = findViewById(R.id.tv_nodata);
	}

	@Override
	public void init() {
		titleTextView.setText("售出商品");
		dayRelativeLayout.setVisibility(View.VISIBLE);
		if (type.equals("day")) {
			dateTitleView.setText("统计日期");
			dateIndex = TimeFormatUtils.getYesterdayDate();
		} else {
			dateTitleView.setText("统计月份");
			dateIndex = TimeFormatUtils.getLastMonth(-1);
		}
		dateView.setText(dateIndex);
		salePartsListAdapter = new SalePartsListAdapter();
		salePartsListView.setAdapter(salePartsListAdapter);
		// Pull gestures are off. The list is loaded by getData, which runs from onCreate and from
		// the date picker's confirm handler.
		salePartsListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		dateView.setOnClickListener(this);
		salePartsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent goIntent = new Intent(mContext, SalePartsDataActivity.class);
				// the list's position counts the pull-to-refresh header
				goIntent.putExtra("tjSalePart", tjSaleParts.get(position - 1));
				goIntent.putExtra("type", type);
				startActivity(goIntent);
			}
		});
	}

	/**
	 * Posts dateIndex and routes the reply. A msgCode of "0" goes to parseResponse, which also
	 * dismisses the progress dialog. Any other code, or a network error, dismisses the dialog and
	 * shows a toast. Callers show the dialog before calling this.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dateIndex", dateIndex);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_YESTERDAY_TJSALEPARTS_URL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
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
		try {
			// optJSONArray gives null when the key is absent or is not an array. A missing field
			// is therefore treated like an empty result and shows the no-data message.
			JSONArray records = resultObject.optJSONArray("tjSaleParts");
			if (records != null && records.length() != 0) {
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					JSONObject object = records.getJSONObject(i);
					// Each element is turned back into text and bound to TJSaleParts by Gson,
					// matching on field names.
					TJSaleParts tjSalePart = gson.fromJson(object.toString(),TJSaleParts.class);
					tjSaleParts.add(tjSalePart);
				}
				dismissDialog();
				salePartsListAdapter.notifyDataSetChanged();
				salePartsListView.onRefreshComplete();
			} else {
				dismissDialog();
				// The date picker's confirm handler undoes this: it makes the list visible and
				// hides the no-data text again before it re-queries.
				salePartsListView.setVisibility(View.GONE);
				noDataTextView.setVisibility(View.VISIBLE);
				if (type.equals("day")) {
					noDataTextView.setText("该日未售出商品");
				} else {
					noDataTextView.setText("该月未售出商品");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			showDateDailog();
			break;
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出日期时间选择器
	 */
	private void showDateDailog() {
		View timepickerview = View.inflate(this, R.layout.v_time_picker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker starts from dateIndex only when dateIndex is a full yyyy-MM-dd date. In month
		// mode dateIndex does not match that pattern, so the calendar stays at the current time.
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
		if (type.equals("month")) {
			// Month mode passes day 0 to the picker; day mode passes the calendar's day of month.
			day = 0;
		}
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm handler accepts only a period strictly earlier than the
						// current one. It stores the normalized period, empties the list, restores
						// list visibility, shows the progress dialog and reloads.
						if (isBeforeDate(wheelMain.getTime())) {
							try {
								if (type.equals("day")) {
									dateIndex = dateFormat.format(dateFormat.parse(wheelMain.getTime()));
								} else {
									dateIndex = monthFormat.format(monthFormat.parse(wheelMain.getTime()));
								}
								dateView.setText(dateIndex);
								tjSaleParts.clear();
								salePartsListAdapter.notifyDataSetChanged();
								salePartsListView.setVisibility(View.VISIBLE);
								noDataTextView.setVisibility(View.GONE);
								showDialog();
								getData();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							if (type.equals("day")) {
								showToast("请选择今天之前的日期");
							} else {
								showToast("请选择本月之前的月份");
							}
						}
					}
				}).show();
	}

	/**
	 * Parses both the choice and the current moment at the same granularity, day or month, so the
	 * time of day is dropped. Date.compareTo returns -1 only when the choice is earlier. Picking
	 * today in day mode gives 0, so the method returns false. Text that fails to parse also
	 * returns false.
	 */
	private boolean isBeforeDate(String choseTime) {
		try {
			Date dateNow;
			if (type.equals("day")) {
				dateNow = dateFormat.parse(dateFormat.format(new Date()));
				if (dateFormat.parse(choseTime).compareTo(dateNow) == -1) {
					return true;
				}
			} else {
				dateNow = monthFormat.parse(monthFormat.format(new Date()));
				if (monthFormat.parse(choseTime).compareTo(dateNow) == -1) {
					return true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class SalePartsListAdapter extends BaseAdapter {

		public SalePartsListAdapter() {
		}

		@Override
		public int getCount() {
			return tjSaleParts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the list supplies one, and only rebinds the product name for the
		 * record at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.item_productsell_list_layout, null);
			}
			TJSaleParts tjSalePart = tjSaleParts.get(position);
			TextView nameView = ViewHolder.get(convertView, R.id.tv_service);
			nameView.setText(tjSalePart.getPname());
			return convertView;
		}
	}
}
