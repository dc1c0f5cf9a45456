/*
 * Car model picker that loads brands and their models in one request, shows brands in the left
 * list and the tapped brand's models in the right list. onCreate shows the progress dialog and
 * calls getData; a success code leads to parseDataResponse filling brands and refreshing the brand
 * list, while a failure toasts and closes the screen. Tapping a brand marks it and swaps the model
 * list to that brand's models. Tapping a model stores the combined name in ClientData.carType and
 * finishes, so the choice is passed through that static field rather than as an activity result.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.Brand;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.ViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型
 *
 */
public class ChoseCarTypeActivity extends BaseActivity implements
		View.OnClickListener {

	// 调试TAG
	private static final String TAG = "ChoseCarTypeActivity";

	// context
	private Context mContext;

	// 控件
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private ListView carBrandListView, carTypeListView;

	// 数据
	private List<Brand> brands = new ArrayList<Brand>();  // 品牌
	/**
	 * Not a copy: a brand tap points this field at that brand's own list, and the model adapter
	 * reads the field on each call.
	 */
	private List<Brand> types = new ArrayList<Brand>();    // 型号
	/**
	 * Null until a brand is tapped; the model list stays empty until then, so the model click
	 * handler cannot run first.
	 */
	private Brand currentBrand;

	private CarBrandListAdapter carBrandListAdapter;
	private CarTypeListAdapter carTypeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_cartype_layout);
		mContext = this;
		findViews();
		init();
		addListeners();
		// The loading dialog goes up before the request; both the success and the failure paths
		// dismiss it.
		showDialog();
		getData();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		carBrandListView = findViewById(R.id.lv_carbrand_list);
		carTypeListView = findViewById(R.id.lv_cartype_list);
	}

	@Override
	public void init() {
		titleTextView.setText("选择车型");

		carBrandListAdapter = new CarBrandListAdapter();
		carBrandListView.setAdapter(carBrandListAdapter);

		carTypeListAdapter = new CarTypeListAdapter();
		carTypeListView.setAdapter(carTypeListAdapter);

		carBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setSelectedIndex also refreshes the brand list so only the tapped row shows its
				// arrow.
				carBrandListAdapter.setSelectedIndex(position);
				currentBrand = brands.get(position);
				types = currentBrand.getTypes();
				// The adapter must be told the backing list changed, otherwise the old brand's
				// models would stay on screen.
				carTypeListAdapter.notifyDataSetChanged();
			}
		});
		carTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For brand "A" and model "B" the result is "A B"; when the brand name is "未知",
				// only "B" is kept.
				String carType = currentBrand.getName() + " " + types.get(position).getName();
				// 品牌未知时只保留型号名称
				if (currentBrand.getName().equals("未知")) {
					carType = types.get(position).getName();
				}
				
				ClientData.carType = carType;
				finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				RequestUrl.GET_CAR_BRAND_URL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e(TAG, response.toString());
						// A message code of "0" marks success; any other code is handled like a
						// network error.
						if ("0".equals(StringUtil.getCheckInfo(response).getMsgCode())) {				
							parseDataResponse(response);
						} else {						
							dismissDialog();
							showToast("车型数据加载失败");
							finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						dismissDialog();
						showToast("车型数据加载失败");
						finish();
					}
				});

		RequestManager.addToRequestQueue(jsonObjectRequest); // 开始执行请求		
	}
	
	/**
	 * 解析返回数据
	 * @param resultObject
	 */
	private void parseDataResponse(JSONObject resultObject) {
		try {
			// Each record is one brand with a "name" and an optional "types" array of models.
			JSONArray records = resultObject.optJSONArray("records");
			
			for (int i = 0; i < records.length(); i++) {
				JSONObject brandObject = records.getJSONObject(i);
				
				// 品牌车型
				Brand brand = new Brand();
				brand.setName(brandObject.optString("name"));
				
				// Local list shadowing the field; it becomes the brand's own model list and is
				// never shown until that brand is tapped.
				List<Brand> types = new ArrayList<Brand>(); 
				
				JSONArray typesData = brandObject.optJSONArray("types"); // 品牌具体型号
				
				// 解析品牌型号
				for (int j = 0; typesData != null && j < typesData.length(); j++) {
					JSONObject typeObject = typesData.getJSONObject(j);
					
					Brand type = new Brand();
					type.setName(typeObject.optString("name"));
					
					types.add(type);
				}
						
				brand.setTypes(types);
				
				// Brands are appended, never cleared, so the list relies on this running once per
				// screen.
				brands.add(brand);
			}
		
			dismissDialog();
			carBrandListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate: // 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 车型型号列表适配器
	 * 
	 * 
	 */
	private class CarTypeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts whichever brand's model list the field currently points to, zero before any
			// brand is tapped.
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed through the adapter; the click handlers index brands and types
			// directly by position.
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
						R.layout.item_cartype_list_layout, null);
			}

			Brand brandBean = types.get(position);
			TextView carBrandTextView = ViewHolder.get(convertView,
					R.id.tv_carbrand);
			carBrandTextView.setText(brandBean.getName());
			return convertView;
		}
	}

	/**
	 * 车型品牌列表适配器
	 * 
	 * 
	 */
	private class CarBrandListAdapter extends BaseAdapter {
		/**
		 * -1 means no brand is selected, so no row shows the arrow until the first tap.
		 */
		private int selectedIndex = -1;

		public void setSelectedIndex(int index) {
			selectedIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return brands.size();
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
						R.layout.item_carbrand_list_layout, null);
			}

			Brand brandBean = brands.get(position);
			TextView carBrandTextView = ViewHolder.get(convertView,
					R.id.tv_carbrand);
			ImageView rightArrowImageView = ViewHolder.get(convertView,
					R.id.iv_right_arrow);
			carBrandTextView.setText(brandBean.getName());
			// Rows are recycled, so the arrow is set visible or gone on every call to avoid it
			// appearing on a reused row.
			if (selectedIndex == position) {
				rightArrowImageView.setVisibility(View.VISIBLE);
			} else {
				rightArrowImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
