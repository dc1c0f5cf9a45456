/*
 * Shows the cars of the member whose mobile comes in the "mobile" extra and lets the user pick
 * one. getData clears the list and posts the mobile to GET_MEMBERANDCARS_URL. On msgCode "0",
 * parseResponse stores the member in ClientData.member and fills the shared cars list, which the
 * adapter draws. Tapping a row puts that car's card number in ClientData.car and closes the
 * screen. "Add car" opens AddCarActivity, and onResume fetches again only when
 * ClientData.ADD_CAR_SUCCESS is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.Car;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.ViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择会员车库
 * 
 */
public class GarageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "GarageActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;

	private RelativeLayout addCarRelativeLayout;
	private ListView carListView;
	private CarListAdapter carListAdapter;

	private String mobile;
	/**
	 * Shared by the adapter and the item click listener, so list positions index it directly.
	 */
	private List<Car> cars = new ArrayList<Car>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garage_layout);

		mContext = this;

		mobile = getIntent().getStringExtra("mobile");

		findViews();
		init();
		addListeners();

		// The progress dialog is shown before the first fetch; the response handlers dismiss it.
		showDialog();
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);

		addCarRelativeLayout = findViewById(R.id.rl_addcar);
		carListView = findViewById(R.id.lv_car_list);
	}

	@Override
	public void init() {
		titleTextView.setText("会员车库");
		carListAdapter = new CarListAdapter();
		carListView.setAdapter(carListAdapter);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		addCarRelativeLayout.setOnClickListener(this);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view has no header rows, so position matches the index in cars.
				ClientData.car = cars.get(position).getCarCard();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addcar:
			Intent intent = new Intent(mContext, AddCarActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_back_operate:
			onBackPressed();
			break;
		}
	}

	/**
	 * 获取会员车辆列表信息的网络方法
	 */
	public void getData() {
		// Clearing first stops a reload from appending duplicates and hides old rows while the
		// request is in flight.
		cars.clear();
		carListAdapter.notifyDataSetChanged();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_MEMBERANDCARS_URL,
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
				}, params);

		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * 解析会员车辆列表信息结果
	 */
	private void parseResponse(JSONObject resultObject) {
		try {
			// A missing "member" object means no member is registered for this mobile, so the
			// screen shows a toast and closes.
			JSONObject memberObject = resultObject.optJSONObject("member");
			if (memberObject != null) {
				Gson gson = new Gson();
				Member member = gson.fromJson(memberObject.toString(),
						Member.class);

				// Overwritten on every successful lookup.
				ClientData.member = member;

				JSONArray carsJsonArray = resultObject.optJSONArray("cars");
				// A missing or empty "cars" array leaves the list empty, as getData already
				// cleared it, and only shows a toast.
				if (carsJsonArray != null && carsJsonArray.length() != 0) {
					for (int i = 0; i < carsJsonArray.length(); i++) {
						// getJSONObject can throw JSONException, which the catch below handles.
						Car car = gson.fromJson(carsJsonArray.getJSONObject(i)
								.toString(), Car.class);
						cars.add(car);
					}
					// The dialog is dismissed before notifyDataSetChanged so the loaded rows
					// appear.
					dismissDialog();
					carListAdapter.notifyDataSetChanged();
				} else {
					dismissDialog();
					showToast("该会员尚未添加过车辆");
				}
			} else {
				dismissDialog();
				showToast("未查询到该手机号注册的会员");
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 车辆列表适配器
	 * 
	 */
	private class CarListAdapter extends BaseAdapter {

		public CarListAdapter() {
		}

		@Override
		public int getCount() {
			// Row count follows cars, so notifyDataSetChanged after each change keeps the list in
			// step.
			return cars.size();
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
			// Reuses a recycled row when one is given and inflates a new one only when needed.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_carlist_layout, null);
			}
			Car bean = cars.get(position);

			TextView carNumberTextView = ViewHolder.get(convertView,
					R.id.tv_carnumber);
			TextView carTypeTextView = ViewHolder.get(convertView,
					R.id.tv_cartype);

			carNumberTextView.setText(bean.getCarCard());
			carTypeTextView.setText(bean.getType());

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flag after the reload keeps later resumes from fetching again.
		if (ClientData.ADD_CAR_SUCCESS) {
			showDialog();
			getData();
			ClientData.ADD_CAR_SUCCESS = false;
		}
	}
}
