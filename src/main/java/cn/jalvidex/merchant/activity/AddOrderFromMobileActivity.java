/*
 * Lets store staff open a member service order from a phone number. On start it shows a progress
 * dialog and fetches a post token; on success it fetches the list of orderable services, and the
 * dialog stays up until that list arrives or a request fails. The user picks a service from a
 * dialog, searches members by at least four digits and picks one, then picks a car in
 * GarageActivity, whose result comes back through ClientData.car and ClientData.member in
 * onResume. The add button validates the form, asks for confirmation and posts the order with a
 * signed token; success clears ClientData.member and closes the screen.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.bean.Service;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.utils.SecurityUtil;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
 * 新增会员订单的实现
 */
public class AddOrderFromMobileActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AddOrderFromMobileActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;

	private TextView choseServiceTitleView;
	private TextView choseServiceView;
	/**
	 * Set only by the service dialog; addRequet reads its product id and type, and verifyAdd
	 * ensures a pick was made by checking the view text.
	 */
	private Service choseService;
	private TextView carCardTitleView;
	private TextView choseCarView;
	private TextView mobileTitleView;
	private EditText mobileEditText;
	private TextView searchMemberView;
	private TextView consumerNameView;
	private TextView priceTitleView;
	private TextView priceView;

	private Button addButton;

	/**
	 * Re-read from the edit text on each click that needs it, so addRequet signs and sends
	 * whatever number was last validated.
	 */
	private String mobile;
	private String serviceName;
	private String carCard;

	/**
	 * Kept in the same order as serviceNames, so one dialog index selects both the label and the
	 * bean.
	 */
	private List<Service> services = new ArrayList<Service>();

	/**
	 * Null until parseResponse fills it.
	 */
	private String[] serviceNames = null;
	/**
	 * Parallel to members by index; rebuilt on every successful search.
	 */
	private String[] mobiles = null;
	private Member choseMember;
	private List<Member> members = new ArrayList<Member>();
	/**
	 * optString yields an empty string when the response has no PostToken, and that value is still
	 * sent with the order.
	 */
	private String postToken;
	private String consumerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_from_mobile_layout);
		mContext = this;
		findViews();
		init();
		addListeners();
		// The progress dialog spans both chained requests started by getPostToken; parseResponse
		// or any error handler dismisses it.
		showDialog();
		getPostToken();

	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);

		choseServiceTitleView = findViewById(R.id.tv_chose_service_title);
		choseServiceView = findViewById(R.id.tv_chose_service);
		carCardTitleView = findViewById(R.id.tv_carcard_title);
		choseCarView = findViewById(R.id.tv_chose_car);
		mobileTitleView = findViewById(R.id.tv_mobile_title);
		mobileEditText = findViewById(R.id.et_mobile);
		searchMemberView = findViewById(R.id.tv_search_member);
		consumerNameView = findViewById(R.id.tv_consumer_name);
		priceTitleView = findViewById(R.id.tv_price_title);
		priceView = findViewById(R.id.tv_price);
		addButton = findViewById(R.id.btn_add);

	}

	@Override
	public void init() {
		titleTextView.setText("新增会员订单");
		choseServiceTitleView
				.setText(setColorString(choseServiceTitleView));
		carCardTitleView.setText(setColorString(carCardTitleView));
		mobileTitleView.setText(setColorString(mobileTitleView));
	}

	/**
	 * Colours the second-to-last character red: for a text of length 6 the span covers index 4
	 * only. The text needs at least two characters, or the span bounds go negative.
	 */
	public SpannableString setColorString(TextView textView) {
		SpannableString ss = new SpannableString(textView.getText().toString());
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")),
				ss.length() - 2, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		choseServiceView.setOnClickListener(this);
		searchMemberView.setOnClickListener(this);
		choseCarView.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_chose_service:
			showChoseServiceDialog();
			break;
		case R.id.tv_search_member:
			mobile = mobileEditText.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请先填写手机号码");
			} else {
				// Searching accepts a partial number of four or more digits, unlike picking a car,
				// which needs a full, valid number.
				if (mobile.length() < 4) {
					showToast("请至少填写4位手机号码");
				} else {
					showDialog();
					getMembersWithKey();

				}
			}

			break;
		case R.id.tv_chose_car:
			mobile = mobileEditText.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showToast("请先填写手机号码");
			} else {
				if (mobile.length() < 11) {
					showToast("请填写11位手机号码");
				} else {
					if (!StringUtil.isPhoneNumberValid(mobile)) {
						showToast("请检查手机号码格式");
					} else {
						// GarageActivity receives the number; its pick is read back in onResume.
						Intent intent = new Intent(mContext, GarageActivity.class);
						intent.putExtra("mobile", mobile);
						startActivity(intent);
					}
				}
			}
			break;

		case R.id.btn_add:
			if (verifyAdd()) {
				showConfirmDialog();
			}
			break;

		default:
			break;
		}

	}

	private void showChoseServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择服务产品");
		// Item 0 starts checked, but nothing is stored until an item is tapped; which indexes both
		// serviceNames and services.
		builder.setSingleChoiceItems(serviceNames, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						choseService = services.get(which);
						choseServiceView.setText(serviceNames[which]);
						priceView.setText(String.valueOf(choseService.getPrice()));
					}
				});
		builder.show();
	}

	/**
	 * 验证是否填写完整
	 * 
	 * @return 是否填写完整
	 */
	private boolean verifyAdd() {
		serviceName = choseServiceView.getText().toString();
		// The view keeps this prompt text until the service dialog replaces it, so a match means
		// nothing was chosen; the car check below works the same way.
		if (serviceName.equals("请选择服务产品")) {
			showToast("请选择服务产品");
			return false;
		}
		mobile = mobileEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			showToast("请填写手机号码");
			return false;
		}else if(mobile.length()<11){
			showToast("请填写11位手机号码");
			return false;
		}else if(!StringUtil.isPhoneNumberValid(mobile)){
			showToast("请检查手机号码格式");
			return false;
		}
		carCard = choseCarView.getText().toString();
		if (carCard.equals("请选择服务车辆")) {
			showToast("请选择服务车辆");
			return false;
		}
		return true;
	}

	/**
	 * 弹出开单确认对话框
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要开单吗？");
		builder.setTitle("提示");
		// The positive button, labelled 取消, only dismisses; submission hangs off the negative
		// button, labelled 确认.
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The progress dialog is closed by addRequet's response or error handler.
				showDialog();
				addRequet();
			}
		});

		builder.create().show();
	}

	/**
	 * 获取当下可下单服务产品列表
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends an empty parameter map; the response must carry msgCode "0" to be parsed.
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_SERVICE_URL,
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
		// 5 second timeout with Volley's default retry count and backoff.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseResponse(JSONObject resultObject) {
		try {
			// The count is read from the key "totalCouts"; zero means no services and closes the
			// screen.
			totalCounts = resultObject.optInt("totalCouts");
			if (totalCounts != 0) {
				JSONArray records = resultObject.optJSONArray("records");
				// services is appended without clearing; getData is called only from getPostToken,
				// once per screen, so indexes stay matched.
				serviceNames = new String[records.length()];
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					Service serviceBean = gson.fromJson(records.getJSONObject(i)
							.toString(),
							Service.class);
					serviceNames[i] = serviceBean.getName();
					services.add(serviceBean);
				}
				dismissDialog();
			} else {
				dismissDialog();
				showToast("暂无现场下单服务");
				// finish is called after the toast, so the user is returned to the previous
				// screen.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Written and read only inside parseResponse.
	 */
	int totalCounts;

	/**
	 * 根据手机号码搜索会员
	 */
	public void getMembersWithKey() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the partial or full number the user typed.
		params.put("mobile", mobile);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_MEMBERSWITHKEY_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							parseMembersResponse(resultObject);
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
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void parseMembersResponse(JSONObject resultObject) {
		try {
			JSONArray records = resultObject.optJSONArray("members");
			// An empty members array keeps the previous members and mobiles, so an older choice in
			// choseMember is unaffected.
			if (records.length() != 0) {
				mobiles = new String[records.length()];
				// 与 mobiles 保持下标一致
				members.clear();
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					Member member = gson.fromJson(records.getJSONObject(i)
							.toString(),
							Member.class);
					mobiles[i] = member.getMobilePhone();
					members.add(member);
				}
				dismissDialog();
				// The picker is opened only after both arrays are fully built.
				showChoseMobileDialog();
			} else {
				dismissDialog();
				showToast("未搜索到相关手机号码");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getPostToken() {
		Map<String, String> params = new HashMap<String, String>();
		// This is the logged-in store user's mobile from SPUtils, not the customer's; it shadows
		// the field.
		String mobile = SPUtils.getObject(mContext, "user", User.class)
				.getMobile();
		params.put("mobile", mobile);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_POST_TOKEN_URL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						// No msgCode check here: any successful response stores the token and
						// continues to getData.
						postToken = resultObject
								.optString("PostToken");
						getData();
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

	/**
	 * Needs choseService, mobile, carCard, postToken and ClientData.member set; verifyAdd and the
	 * car picker run first.
	 */
	private void addRequet() {
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.ADD_ORDER_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(jsonObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							dismissDialog();
							showToast("新增会员订单成功");
							ClientData.member = null;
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
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				int sid = SPUtils.getObject(mContext, "user", User.class)
						.getStore().getSid();
				int productId = choseService.getProductId();
				String productType = choseService.getType();

				// Example: mobile 13812345678, sid 5, productId 7, carCard C, type T gives
				// 13812345678 57 C T joined; the signed string is 1381234567 + StoreAddOrder +
				// 4567857CT. An 11-digit mobile guarantees at least 10 characters.
				String token = mobile + sid + productId + carCard
						+ productType;

				token = SecurityUtil.md5(token.substring(0, 10)
						+ "StoreAddOrder"
						+ token.substring(6));
				params.put("productId", String.valueOf(productId));
				params.put("productType", productType);
				// These fields are always sent with fixed values from this screen.
				params.put("orderDateTime", "none");
				params.put("carCard", carCard);
				params.put("userCarTime", "none");
				params.put("carPark", "none");
				params.put("dinnerId", "0");
				params.put("memberBindDinnerId", "0");
				params.put("oprator",
						SPUtils.getObject(mContext, "user", User.class)
								.getId());
				// Fixed operatorFrom value 2 for every order sent from this screen.
				params.put("operatorFrom", "2");
				params.put("token", token);
				params.put("sid", String.valueOf(sid));
				params.put("mobile", mobile);
				// The member id comes from ClientData.member, set by the car picking flow, not
				// from choseMember.
				params.put("mid", String.valueOf(ClientData.member
						.getMid()));
				params.put("PostToken", postToken);

				return params;
			}
		};
		// Order submission gets a 15 second timeout, three times the lookups.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	private void showChoseMobileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择手机号码");
		builder.setSingleChoiceItems(mobiles, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes members and mobiles alike since both were filled in one
						// loop.
						choseMember = members.get(which);
						mobileEditText.setText(mobiles[which]);
						consumerNameView.setText(choseMember.getName());
					}
				});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ClientData.car is non-empty only when the garage screen left a pick; ClientData.member
		// is read at the same time for the name.
		if (!TextUtils.isEmpty(ClientData.car)) {
			choseCarView.setText(ClientData.car);
			consumerNameView.setText(ClientData.member.getName());
			// Clearing it makes the pick apply once, so later resumes keep the current view text.
			ClientData.car = "";
		}
	}

}
