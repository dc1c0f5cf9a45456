/*
 * Screen for a merchant to open a walk-in (non-member) order. On start it shows a loading dialog,
 * fetches a PostToken, then loads the list of services; that chained load fills the parallel
 * arrays that the service picker reads. The user fills the form through pickers and text boxes.
 * verifyAdd copies every value into fields, the confirm dialog follows, and addRequet posts those
 * same fields with the token. A successful post raises a shared refresh flag and closes the
 * screen.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.bean.Service;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.views.JudgeDate;
import cn.jalvidex.merchant.views.WheelMain;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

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
 * 
 * 添加非会员订单界面
 * 
 */
public class AddTempOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = "AddTempOrderActivity";

	/**
	 * Substrings looked for in the stored user's store city name; the first match picks the plate
	 * prefix that init writes into the plate box.
	 */
	private final static String CITY_BEIJING = "北京";
	private final static String CITY_WUHAN = "武汉";

	private final static String BJ_CAR_CARD_PREFIX = "京";
	private final static String WH_CAR_CARD_PREFIX = "鄂";

	/**
	 * Minimum plate length. The city prefix counts toward it, so "京" plus six more characters
	 * passes the length check.
	 */
	private final static int CAR_CARD_COUNTS = 7;

	/**
	 * One pattern serves the picker's output, the displayed time, the default use-car time and the
	 * parsing in isBefore. Any change must hold for all four.
	 */
	private final static String TIME_FORMATTER = "yyyy-MM-dd HH:mm";

	// 左边返回按钮
	private LinearLayout backLinearLayout;

	// 标题
	private TextView titleTextView;

	// 服务产品
	private TextView choseServiceTitleView;
	private TextView choseServiceView;

	// 车牌号码
	private TextView carCardTitleView;
	private EditText carCardEditText;

	// 手机号码
	private EditText mobileEditText;
	private TextView mobileTitleView;

	// 用车时间
	private TextView choseUsecarTimeView;

	// 车主姓名
	private EditText consumerNameEditText;

	// 应付金额
	private TextView priceTitleView;
	private EditText priceEditText;

	// 是否联合团购
	private TextView choseGroupBuyTitleView;
	private TextView choseGroupBuyView;

	// 联合团购码
	private LinearLayout groupBuyCodeLayout;
	private TextView groupBuyCodeTitleView;
	private EditText groupBuyCodeEditText;

	// 联合团购价格
	private LinearLayout groupBuyPriceLayout;
	private TextView groupBuyPriceTitleView;
	private EditText groupBuyPriceEditText;

	// 备注信息
	private EditText remarkEditText;

	// 新增非会员订单按钮
	private Button addButton;

	private Context mContext;

	/**
	 * verifyAdd fills these from the form, and addRequet sends them later. They are only current
	 * right after a successful verifyAdd.
	 */
	private String serviceName;
	private String carCard;
	private String usecarTime;
	private String mobile;
	private String consumerName;
	private String price;
	private String groupBuy;
	private String groupBuyCode;
	private String groupBuyPrice;
	private String remark;
	/**
	 * Set from the token response and sent back with the new order. It stays null if the token
	 * request fails.
	 */
	private String postToken;
	private Service choseService;

	/**
	 * Holds the same entries as services, in the same order, so a dialog index picks both the
	 * label and the Service object.
	 */
	private String[] serviceNames = null;
	/**
	 * Zero until the service list arrives. While it is zero, tapping the service field only shows
	 * a toast.
	 */
	int totalCounts;
	private List<Service> services = new ArrayList<Service>();

	private String date;
	private WheelMain wheelMain;
	private DateFormat dateFormat = new SimpleDateFormat(TIME_FORMATTER);

	private String[] groupBuyItems = { "是", "否" };
	/**
	 * Set only by the group-buy dialog. It controls whether the code and price rows are shown,
	 * whether they are checked, and which amount is sent as payMoney.
	 */
	private boolean isGroupBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_temporder_layout);

		mContext = this;

		// The views must be found before init and addListeners touch them. showDialog opens the
		// loading dialog that the token or service callbacks later dismiss.
		findViews();
		init();
		addListeners();
		showDialog();
		getPostToken();
	}

	/**
	 * 
	 * 初始化页面控件
	 * 
	 */
	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		choseServiceTitleView = findViewById(R.id.tv_chose_service_title);
		choseServiceView = findViewById(R.id.tv_chose_service);
		carCardTitleView = findViewById(R.id.tv_carcard_title);
		carCardEditText = findViewById(R.id.et_carcard);
		choseUsecarTimeView = findViewById(R.id.tv_chose_usecar_time);
		mobileTitleView = findViewById(R.id.tv_mobile_title);
		mobileEditText = findViewById(R.id.et_mobile);
		consumerNameEditText = findViewById(R.id.et_consumer_name);
		priceEditText = findViewById(R.id.et_price);
		priceTitleView = findViewById(R.id.tv_price_title);
		choseGroupBuyTitleView = findViewById(R.id.tv_chose_groupbuy_title);
		choseGroupBuyView = findViewById(R.id.tv_chose_groupbuy);
		groupBuyCodeLayout = findViewById(R.id.ll_groupbuy_code);
		groupBuyCodeTitleView = findViewById(R.id.tv_groupbuy_code_title);
		groupBuyCodeEditText = findViewById(R.id.et_groupbuy_code);
		groupBuyPriceLayout = findViewById(R.id.ll_groupbuy_price);
		groupBuyPriceTitleView = findViewById(R.id.tv_groupbuy_price_title);
		groupBuyPriceEditText = findViewById(R.id.et_groupbuy_price);
		remarkEditText = findViewById(R.id.et_remark);
		addButton = findViewById(R.id.btn_add);
	}

	/**
	 * 
	 * 初始化
	 * 
	 */
	@Override
	public void init() {
		// 标题
		titleTextView.setText("新增非会员订单");

		// Each required-field title gets its second-to-last character painted red.
		choseServiceTitleView.setText(setColorString(choseServiceTitleView));

		carCardTitleView.setText(setColorString(carCardTitleView));

		// 初始化车牌的前缀
		String city = SPUtils.getObject(mContext, "user", User.class)
				.getStore().getCityName();
		// If neither city matches, the plate box stays empty and the user types the whole plate.
		if (city.contains(CITY_BEIJING)) {
			carCardEditText.setText(BJ_CAR_CARD_PREFIX);
		} else if (city.contains(CITY_WUHAN)) {
			carCardEditText.setText(WH_CAR_CARD_PREFIX);
		}

		priceTitleView.setText(setColorString(priceTitleView));

		choseGroupBuyTitleView
				.setText(setColorString(choseGroupBuyTitleView));

		groupBuyCodeTitleView.setText(setColorString(groupBuyCodeTitleView));

		groupBuyPriceTitleView.setText(setColorString(groupBuyPriceTitleView));

	}

	/**
	 * 
	 * 设置文字颜色
	 * 
	 * @param textView
	 * @return
	 */
	public SpannableString setColorString(TextView textView) {
		// The span covers one character, from length-2 to length-1. For a five-character title,
		// only the character at index 3 turns red. Titles shorter than two characters would give a
		// negative start index, which setSpan rejects.
		SpannableString ss = new SpannableString(textView.getText().toString());
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")),
				ss.length() - 2, ss.length() - 1,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 
	 * 增加点击事件
	 * 
	 */
	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		choseServiceView.setOnClickListener(this);
		choseUsecarTimeView.setOnClickListener(this);
		choseGroupBuyView.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * 
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Adding runs validation first, and the confirm dialog only appears when every check
		// passes.
		switch (v.getId()) {
		case R.id.btn_add:
			if (verifyAdd()) {
				showConfirmDialog();
			}
			break;
		case R.id.tv_chose_service:
			// totalCounts is still zero while the service list is loading, and also when the
			// server reports no services.
			if (totalCounts == 0) {
				showToast("暂无可供选择的服务");
			} else {
				showChoseServiceDialog();
			}
			break;
		case R.id.tv_chose_usecar_time:
			showDateDailog();
			break;
		case R.id.tv_chose_groupbuy:
			showChoseGroupBuyDialog();
			break;
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 弹出服务产品选择对话框
	 * 
	 */
	private void showChoseServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择服务产品");
		// Item 0 shows as checked, but nothing is stored until the user taps an item.
		builder.setSingleChoiceItems(serviceNames, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 服务产品
						choseService = services.get(which);
						// The price box is prefilled with the service's normal price and stays
						// editable, so verifyAdd sends whatever is left there.
						choseServiceView.setText(serviceNames[which]);
						// 应付金额
						priceEditText.setText(String.valueOf(choseService
								.getNormalPrice()));
					}
				});
		builder.show();
	}

	/**
	 * 
	 * 弹出是否联合团购对话框
	 * 
	 */
	private void showChoseGroupBuyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择是否团购券");
		builder.setSingleChoiceItems(groupBuyItems, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 is "是" (yes). It reveals the code and price rows, which
						// verifyAdd then requires. Any other choice hides them and skips those
						// checks.
						if (which == 0) {
							isGroupBuy = true;
							groupBuyCodeLayout.setVisibility(View.VISIBLE);
							groupBuyPriceLayout.setVisibility(View.VISIBLE);
						} else {
							isGroupBuy = false;
							groupBuyCodeLayout.setVisibility(View.GONE);
							groupBuyPriceLayout.setVisibility(View.GONE);
						}
						choseGroupBuyView.setText(groupBuyItems[which]);
					}
				});
		builder.show();
	}

	/**
	 * 选择用车时间弹出框
	 */
	private void showDateDailog() {
		View timepickerview = View.inflate(this, R.layout.v_time_picker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new WheelMain is built on each opening, and the OK handler reads the time from this
		// instance.
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the time in date when that parses with TIME_FORMATTER; otherwise it
		// starts at the current time.
		if (JudgeDate.isDate(date, TIME_FORMATTER)) {
			try {
				calendar.setTime(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// The picker is seeded with these calendar fields, and its getTime() string is parsed with
		// TIME_FORMATTER when OK is pressed.
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker's string is parsed and formatted again so the label holds
						// exactly the TIME_FORMATTER form. Times that are too early leave the
						// label unchanged.
						if (!isBefore(wheelMain.getTime())) {
							try {
								choseUsecarTimeView.setText(dateFormat
										.format(dateFormat.parse(wheelMain
												.getTime())));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							showToast("用车时间需至少晚于当前时间半个小时");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

	/**
	 * 判断选择的时间是否早于当前时间的半小时
	 * 
	 * @param choseTime
	 *            当前选择的时间
	 * @return true：choseTime早于当前时间半个小时 false：choseTime晚于当前时间半个小时
	 */
	private boolean isBefore(String choseTime) {
		// Returns true when the chosen minute is earlier than addDate(). For example, at 10:00:30
		// the limit is 10:29:30; 10:29 is treated as 10:29:00 and rejected, while 10:30 is
		// accepted.
		Date choseDate = null;
		try {
			choseDate = dateFormat.parse(choseTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return choseDate.before(addDate());
	}

	/**
	 * 
	 * 当前时间延后半小时
	 * 
	 * @return
	 */
	private Date addDate() {
		// Reads the clock on every call, so the limit moves with real time. The offset is 29
		// minutes, with seconds and milliseconds kept.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MINUTE, 29);// 延迟时间，以分钟为单位
		return cal.getTime();
	}

	/**
	 * 
	 * 验证输入框是否符合条件
	 * 
	 * @return
	 */
	private boolean verifyAdd() {
		// Unset pickers are detected by comparing their text with the placeholder strings. Checks
		// run in form order and stop at the first failure, showing a single toast.
		serviceName = choseServiceView.getText().toString();
		if (serviceName.equals("请选择服务产品")) {
			showToast("请选择服务产品");
			return false;
		}

		carCard = carCardEditText.getText().toString();
		if (TextUtils.isEmpty(carCard)) {
			showToast("请输入车牌号码");
			return false;
		}
		// The length check runs before the format check, so a short plate always gets the
		// seven-character message.
		if (carCard.length() < CAR_CARD_COUNTS) {
			showToast("请输入7位车牌号码");
			return false;
		}
		if (!StringUtil.isCarCardValid(carCard)) {
			showToast("请检查车牌号码格式");
			return false;
		}

		usecarTime = choseUsecarTimeView.getText().toString();
		// If no time was picked, the order uses the current time at validation, not the time of
		// sending.
		if (usecarTime.equals("请选择用车时间")) {
			usecarTime = dateFormat.format(new Date());
		}

		mobile = mobileEditText.getText().toString();
		// Mobile is optional; an empty value is accepted and sent as an empty string.
		if (!TextUtils.isEmpty(mobile)) {
			if (mobile.length() < 11) {
				showToast("请填写11位手机号码");
				return false;
			}
			if (!StringUtil.isPhoneNumberValid(mobile)) {
				showToast("请检查手机号码格式");
				return false;
			}
		}

		consumerName = consumerNameEditText.getText().toString();

		price = priceEditText.getText().toString();
		if (TextUtils.isEmpty(price)) {
			showToast("请填写单价");
			return false;
		}
		if (!StringUtil.isMoneyValid(price)) {
			showToast("请检查单价格式");
			return false;
		}

		groupBuy = choseGroupBuyView.getText().toString();
		if (groupBuy.equals("请选择是否团购券")) {
			showToast("请选择是否团购券");
			return false;
		}

		// The code and group-buy price are read even when group buying is off, so addRequet always
		// has strings to send.
		groupBuyCode = groupBuyCodeEditText.getText().toString();

		groupBuyPrice = groupBuyPriceEditText.getText().toString();
		if (isGroupBuy) {
			if (TextUtils.isEmpty(groupBuyCode)) {
				showToast("请填写团购券码");
				return false;
			}

			if (TextUtils.isEmpty(groupBuyPrice)) {
				showToast("请填写团购价");
				return false;
			}
			if (!StringUtil.isMoneyValid(groupBuyPrice)) {
				showToast("请检查团购价格式");
				return false;
			}
		}

		remark = remarkEditText.getText().toString();
		return true;
	}

	/**
	 * 新增非会员订单确认框
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要开单吗？");
		builder.setTitle("提示");
		// The button labelled 确认 is attached in the negative slot and is the one that submits. The
		// positive slot, labelled 取消, only closes the dialog.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loading dialog opens before the request, and both callbacks of addRequet
				// dismiss it.
				showDialog();
				addRequet();
			}
		});
		builder.create().show();
	}

	/**
	 * 
	 * 获取服务产品列表
	 * 
	 */
	public void getData() {
		// The request carries no parameters. It is started only from the token callback, so
		// postToken is already set when the list arrives.
		Map<String, String> params = new HashMap<String, String>();

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_SERVICE_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resultObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(resultObject);
						// A message code of "0" means success. Any other code shows the server's
						// message and ends loading with an empty service list.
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
		// Uses a 5000 ms timeout with Volley's default retry count and backoff multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * 
	 * 解析服务产品列表
	 * 
	 * @param resultObject
	 */
	private void parseResponse(JSONObject resultObject) {
		try {
			// The count field is read under the key "totalCouts". When it is nonzero, "records" is
			// expected to hold that list.
			totalCounts = resultObject.optInt("totalCouts");
			if (totalCounts != 0) {
				JSONArray records = resultObject.optJSONArray("records");
				// The name array is rebuilt, but services is only appended to. Both are filled in
				// the same loop so their indexes match.
				serviceNames = new String[records.length()];
				Gson gson = new Gson();
				for (int i = 0; i < records.length(); i++) {
					Service serviceBean = gson.fromJson(records.getJSONObject(i)
							.toString(), Service.class);
					serviceNames[i] = serviceBean.getName();
					services.add(serviceBean);
				}
				dismissDialog();
			} else {
				dismissDialog();
				showToast("暂无现场下单服务");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 获取PostToken字段
	 * 
	 */
	private void getPostToken() {
		Map<String, String> params = new HashMap<String, String>();
		// The mobile comes from the user saved in preferences, not from the form's mobile box.
		String mobile = SPUtils.getObject(mContext, "user", User.class)
				.getMobile();
		params.put("mobile", mobile);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.GET_POST_TOKEN_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resultObject) {
						// optString gives an empty string when the key is absent, and the service
						// list is still requested either way.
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
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}

	/**
	 * 
	 * 新增非会员订单
	 * 
	 */
	private void addRequet() {
		Map<String, String> params = new HashMap<String, String>();
		// choseService is always set here, because verifyAdd rejects the placeholder text and only
		// the service dialog replaces it.
		params.put("productId", String.valueOf(choseService.getProductId()));
		params.put("productName", choseService.getName());
		params.put("carCard", carCard);
		params.put("consumerName", consumerName);
		params.put("mobile", mobile);
		params.put("productType", choseService.getType());
		// The boolean is sent as "1" or "0".
		params.put("isGroupBuy", isGroupBuy ? "1" : "0");
		params.put("groupBuyCode", groupBuyCode);
		// The picker time has minutes only, so ":00" adds seconds: "… 14:30" becomes "… 14:30:00".
		params.put("useCarTime", usecarTime + ":00");
		params.put("remark", remark);
		// With group buying, the amount charged is the group-buy price, and the price box value is
		// ignored.
		if (isGroupBuy) {
			params.put("payMoney", groupBuyPrice);
		} else {
			params.put("payMoney", price);
		}
		params.put("PostToken", postToken);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.ADD_TEMPORDER_URL,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(jsonObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							// Raises the shared flag so the order list reloads; finish then closes
							// this screen.
							ClientData.NEED_REFRESH_TEMP_ORDER_LIST = true;
							dismissDialog();
							showToast("新增非会员订单成功");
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
				}, params, false);

		// Order submission allows a 10000 ms timeout, twice the service-list timeout, with the
		// same default retries and backoff.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
}
