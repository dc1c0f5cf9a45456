/*
 * Lets a store operator open a member order from a licence plate. On start it shows a progress
 * dialog, fetches a post token, then loads the service list into parallel name and object arrays.
 * The operator picks a service, types a plate or searches with three or more characters, then
 * looks up the members bound to a full plate and picks one by phone. Each dialog choice writes
 * into shared fields (choseService, choseMember, carCard, mobile). verifyAdd checks them through
 * the views, and addRequet finally reads them to build the request body. Every response and error
 * handler dismisses the progress dialog.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.jalvidex.merchant.bean.Car;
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
 * 新增会员订单界面(根据车牌号新增会员订单)
 * 
 */
public class AddOrderFromCarcardActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AddOrderFromCarcardActivity";
	private Context mContext;

	private LinearLayout backLinearLayout;
	private TextView titleTextView;

	private TextView choseServiceTitleView;
	private TextView choseServiceView;
	private TextView carCardTitleView;
	private EditText carCardEditText;
	private TextView searchCarView;

	private TextView mobileTitleView;
	private TextView choseMobileView;
	private TextView consumerNameView;

	private TextView priceTitleView;
	private TextView priceView;
	private Button addButton;

	/**
	 * serviceNames and services are filled in the same loop, so index i of the array names the
	 * Service at index i of the list; the service dialog depends on that pairing.
	 */
	private String[] serviceNames = null;
	private List<Service> services = new ArrayList<Service>();
	/**
	 * carCards is replaced on every plate search, while mobiles and members are rebuilt together
	 * on every member lookup.
	 */
	private String[] carCards = null;
	private String[] mobiles = null;
	private List<Member> members = new ArrayList<Member>();

	private String serviceName;
	private String carCard;
	/**
	 * Holds the chosen member's phone, read back from choseMobileView in verifyAdd, not the
	 * logged-in user's phone; the order request sends and hashes this value.
	 */
	private String mobile;
	private Member choseMember;
	private Service choseService;
	/**
	 * Set only by the token response, so it stays null until that request succeeds.
	 */
	private String postToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_from_carcard_layout);
		mContext = this;

		findViews();
		init();
		addListeners();

		// This progress dialog stays open across two requests: getPostToken chains into getData,
		// and it is closed by parseResponse or by either error handler.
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
		carCardEditText = findViewById(R.id.et_carcard);
		searchCarView = findViewById(R.id.tv_search_car);

		mobileTitleView = findViewById(R.id.tv_mobile_title);
		choseMobileView = findViewById(R.id.tv_chose_mobile);
		consumerNameView = findViewById(R.id.tv_consumer_name);

		priceTitleView = findViewById(R.id.tv_price_title);
		priceView = findViewById(R.id.tv_price);
		addButton = findViewById(R.id.btn_add);
	}

	@Override
	public void init() {
		titleTextView.setText("新增会员订单");
		// Each title gets its second-to-last character recoloured by setColorString.
		choseServiceTitleView.setText(setColorString(choseServiceTitleView));
		carCardTitleView.setText(setColorString(carCardTitleView));
		
		// The city of the logged-in user's store picks a plate prefix to prefill; a city matching
		// neither leaves the field with its layout text.
		User user = SPUtils.getObject(mContext, "user", User.class);
		
		String cityName = user.getStore().getCityName();
		if(cityName.contains("北京")){
			carCardEditText.setText("京");
		}else if(cityName.contains("武汉")){
			carCardEditText.setText("鄂");
		}
		
		mobileTitleView.setText(setColorString(mobileTitleView));
	}

	/**
	 * Colours exactly one character, the span [length-2, length-1), so for a title of length 6
	 * only index 4 turns red; a text shorter than two characters would give a negative start and
	 * make setSpan throw.
	 */
	public SpannableString setColorString(TextView textView) {
		SpannableString spannableString = new SpannableString(textView
				.getText().toString());
		spannableString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff3333")),
				spannableString.length() - 2, spannableString.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		choseServiceView.setOnClickListener(this);
		searchCarView.setOnClickListener(this);
		choseMobileView.setOnClickListener(this);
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
		case R.id.tv_search_car:
			// A search needs only a partial plate of three or more characters; the server returns
			// matching full plates to pick from.
			carCard = carCardEditText.getText().toString();
			if (TextUtils.isEmpty(carCard)) {
				showToast("请先填写车牌号码");
				return;
			}
			if (carCard.length() < 3) {
				showToast("请至少填写3位车牌号码");
				return;
			}
			showDialog();
			getCarsWithKey();
			break;
		case R.id.tv_chose_mobile:
			// Member lookup needs a full plate of at least seven characters that also passes
			// StringUtil.isCarCardValid, the same checks verifyAdd repeats before submit.
			carCard = carCardEditText.getText().toString();
			if (TextUtils.isEmpty(carCard)) {
				showToast("请先填写车牌号码");
				return;
			}
			if (carCard.length() < 7) {
				showToast("请填写7位车牌号码");
				return;
			}
			
			if(!StringUtil.isCarCardValid(carCard)){
				showToast("请检查车牌号码格式");
				return;
			}
			
			showDialog();
			getMembers();
			break;
		case R.id.btn_add:
			if (verifyAdd()) {
				showConfirmDialog();
			}
			break;
		}
	}

	/**
	 * 展示选择服务类型dialog
	 */
	private void showChoseServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择服务产品");

		builder.setSingleChoiceItems(serviceNames, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes both services and serviceNames, relying on their shared
						// order; the price shown comes from the chosen Service.
						choseService = services.get(which);
						choseServiceView.setText(serviceNames[which]);
						priceView.setText(String.valueOf(choseService
								.getPrice()));
					}
				});
		builder.show();
	}

	/**
	 * Checks run in screen order and stop at the first failure, showing one toast. The service and
	 * phone checks compare the views' text with the literal prompt strings, so an unset choice is
	 * caught only if the layout's initial text equals those strings.
	 */
	private boolean verifyAdd() {

		serviceName = choseServiceView.getText().toString();
		if (serviceName.equals("请选择服务产品")) {
			showToast("请选择服务产品");
			return false;
		}

		carCard = carCardEditText.getText().toString();
		if (TextUtils.isEmpty(carCard)) {
			showToast("请先填写车牌号码");
			return false;
		}
		
		if(carCard.length() < 7){
			showToast("请填写7位车牌号码");
			return false;
		}
		
		if(!StringUtil.isCarCardValid(carCard)){
			showToast("请检查车牌号码格式");
			return false;
		}

		mobile = choseMobileView.getText().toString();
		if (mobile.equals("请选择手机号码")) {
			showToast("请选择手机号码");
			return false;
		}
		return true;
	}

	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要开单吗？");
		builder.setTitle("提示");
		// The positive button, labelled cancel, only closes the dialog; the negative button,
		// labelled confirm, shows progress and sends the order.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDialog();
						addRequet();
					}
				});
		builder.create().show();
	}

	/**
	 * 请求产品信息
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_SERVICE_URL, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						// A msgCode of "0" marks success for every endpoint on this screen; any
						// other code shows the server's msg instead.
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
		// 5000 ms timeout with Volley's default retry count and backoff multiplier; the order
		// request allows 15000 ms.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	int totalCounts;

	/**
	 * 解析产品信息
	 */
	private void parseResponse(JSONObject resultObject) {
		try {
			// When this key is absent, optInt yields 0 and the screen closes as if no services
			// exist.
			totalCounts = resultObject.optInt("totalCouts");
			if (totalCounts != 0) {
				JSONArray records = resultObject.optJSONArray("records");
				serviceNames = new String[records.length()];
				Service service;
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					service = gson.fromJson(records.getJSONObject(i)
							.toString(), Service.class);
					serviceNames[i] = service.getName();
					// services is appended to without clearing; getData is called only from the
					// token response, so this fills the list once per screen.
					services.add(service);
				}
				dismissDialog();
			} else {
				dismissDialog();
				showToast("暂无现场下单服务");
				// With no services there is nothing to order, so the screen closes.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取车牌号码
	 */
	public void getCarsWithKey() {
		Map<String, String> params = new HashMap<String, String>();
		// carCard here is the partial text already checked in onClick.
		params.put("carCard", carCard);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_CARSWITHKEY_URL, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							parseCarsResponse(resultObject);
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
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * 解析车牌号码
	 */
	private void parseCarsResponse(JSONObject resultObject) {
		try {
			JSONArray records = resultObject.optJSONArray("cars");
			if (records.length() != 0) {
				carCards = new String[records.length()];
				Car car;
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					car = gson.fromJson(records.getJSONObject(i).toString(), Car.class);
					carCards[i] = car.getCarCard();
				}
				dismissDialog();
				// The picker opens only after parsing, so carCards holds the plates from this
				// search.
				showChoseCarcardDialog();
			} else {
				dismissDialog();
				showToast("未搜索到相关车牌号码");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示选择车牌号码dialog
	 */
	private void showChoseCarcardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择车牌号码");

		builder.setSingleChoiceItems(carCards, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Picking a plate only fills the text field; the operator still taps the
						// phone button to look up members for that plate.
						carCardEditText.setText(carCards[which]);
					}
				});
		builder.show();
	}

	/**
	 * 获取会员信息
	 */
	public void getMembers() {
		Map<String, String> params = new HashMap<String, String>();
		// Here carCard is the full plate that passed the length and format checks in onClick.
		params.put("carCard", carCard);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_MEMBERS_URL,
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
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * 解析会员信息
	 */
	private void parseMembersResponse(JSONObject resultObject) {
		try {
			JSONArray records = resultObject.optJSONArray("members");
			if (records.length() != 0) {
				mobiles = new String[records.length()];
				// keep members aligned with mobiles for index lookups
				members.clear();
				Member member;
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					member = gson.fromJson(records.getJSONObject(i).toString(), Member.class);
					mobiles[i] = member.getMobilePhone();
					members.add(member);
				}
				dismissDialog();
				showChoseMobileDialog();
			} else {
				dismissDialog();
				showToast("根据车牌号码未查询到会员信息");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示选择手机号码dialog
	 */
	private void showChoseMobileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择手机号码");

		builder.setSingleChoiceItems(mobiles, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes members and mobiles, which parseMembersResponse rebuilds
						// together; the consumer name shown comes from the chosen Member.
						choseMember = members.get(which);
						choseMobileView.setText(mobiles[which]);
						consumerNameView.setText(choseMember.getName());
					}
				});
		builder.show();
	}

	/**
	 * 获取PostToken
	 */
	private void getPostToken() {
		Map<String, String> params = new HashMap<String, String>();
		User user = SPUtils.getObject(mContext, "user", User.class);
		// This local mobile is the logged-in user's phone and shadows the field that later holds
		// the member's phone.
		String mobile = user.getMobile();
		params.put("mobile", mobile);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_POST_TOKEN_URL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject resultObject) {
						// The token response skips the msgCode check; optString stores an empty
						// string if PostToken is missing, and the service list is requested next
						// either way.
						postToken = resultObject.optString("PostToken");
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
		// No retry policy is set here, so Volley's default timeout and retries apply.
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
	
	private void addRequet() {
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.ADD_ORDER_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							dismissDialog();
							showToast("新增会员订单成功");
							
							// On success the shared ClientData.member is cleared before the screen
							// closes.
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				User user = SPUtils
						.getObject(mContext, "user", User.class);
				int sid = user.getStore().getSid();

				int productId = choseService.getProductId();
				String productType = choseService.getType();

				// token = md5(raw[0,10) + "StoreAddOrder" + raw[6,)),
				// raw = mobile + sid + productId + carCard + productType
				String token = mobile + sid + productId + carCard
						+ productType;
				// Characters 6 to 9 of the raw string appear in both pieces: raw "ABCDEFGHIJKLMN"
				// hashes "ABCDEFGHIJ" + "StoreAddOrder" + "GHIJKLMN". A raw string shorter than
				// ten characters would make substring throw.
				token = SecurityUtil.md5(token.substring(0, 10)
						+ "StoreAddOrder" + token.substring(6));

				params.put("productId", String.valueOf(productId));
				params.put("productType", productType);
				// Fields not chosen on this screen go out as the literal "none" or "0".
				params.put("orderDateTime", "none");// 洗车时间
				params.put("carCard", carCard);
				params.put("userCarTime", "none");
				params.put("carPark", "none");
				params.put("dinnerId", "0");
				params.put("memberBindDinnerId", "0");
				params.put("oprator", user.getId());
				params.put("operatorFrom", "2");
				params.put("token", token);
				params.put("sid", String.valueOf(sid));
				// mobile is the member's phone taken from the chosen row, the same value that went
				// into the token.
				params.put("mobile", mobile);
				
				// mid comes from the member picked in the phone dialog.
				params.put("mid", String.valueOf(choseMember.getMid()));
				params.put("PostToken", postToken);
				return params;
			}
		};
		// A longer 15000 ms timeout for the order submit, with default retries and backoff.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

}
