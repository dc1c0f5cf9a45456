/*
 * Lets the user edit a shop member received in the intent, then sends the changes to the server.
 * init fills the form from that Member, and onClick sends taps to the sex picker, the birthday
 * picker, the mobile-unlock toggle and the save flow. Saving always runs in this order: verifyEdit
 * reads and checks every field into the String and int fields, showConfirmDialog asks for
 * confirmation, and editRequet posts those stored values to UPDATE_MEMBER_URL. The mobile number
 * stays locked unless isModify is 1, which the toggle allows only for numbers starting with "111".
 * A successful save sets ClientData.NEED_REFRESH_MEMBER_LIST and closes this screen and
 * ClientData.memberDetailActivity.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.IDCard;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.views.JudgeDate;
import cn.jalvidex.merchant.views.WheelMain;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑会员信息
 * 
 */
public class EditMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "EditMemberActivity";
	private Context mContext;

	/**
	 * Member passed in under the "member" extra; init reads it directly, so the caller must always
	 * supply it.
	 */
	private Member member;

	private LinearLayout backLinearLayout;
	private TextView titleTextView;

	private EditText mobileEditText;
	private TextView modifyVirtualMobileView;

	private TextView choseSexView;
	private TextView balanceView;
	private EditText nameEditText;
	private EditText companyEditText;
	private EditText carCardEditText;
	private EditText idcardEditText;
	private TextView choseBirthdayView;

	private TextView enableView;
	private TextView timeView;
	private EditText remarkEditText;
	private Button saveButton;

	/**
	 * 0 means the mobile is locked to the stored number, 1 means the user may replace a virtual
	 * ("111…") number; it is sent to the server unchanged.
	 */
	private int isModify = 0;
	/**
	 * The values from mobile to remark are filled by verifyEdit and read by editRequet, so they
	 * are only current after a successful verifyEdit.
	 */
	private String mobile;
	/**
	 * 1 means male; init shows "男" for 1 and "女" for any other value, and the picker writes back 1
	 * or 0.
	 */
	private int sex;

	private String name;
	private String company;
	private String carCard;
	private String idcard;
	private String birthday;
	private String remark;

	private WheelMain wheelMain;
	/**
	 * Used both to parse the birthday already shown and to normalise the picker's text into
	 * yyyy-MM-dd.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String date;

	/**
	 * Index 0 maps to sex 1 and index 1 to sex 0 in showChoseSexDialog.
	 */
	private String[] sexItems = { "男", "女" };

	private Drawable checkDefault;// 复选框默认图标
	private Drawable checkFocus;// 复选框选中图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member_layout);

		mContext = this;

		member = (Member) getIntent().getSerializableExtra("member");

		// findViews must come first, because init and addListeners use the view fields it assigns.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);

		mobileEditText = findViewById(R.id.et_mobile);
		modifyVirtualMobileView = findViewById(R.id.tv_modify_virtual_mobile);
		choseSexView = findViewById(R.id.tv_chose_sex);
		balanceView = findViewById(R.id.tv_balance);
		nameEditText = findViewById(R.id.et_name);
		companyEditText = findViewById(R.id.et_company);
		carCardEditText = findViewById(R.id.et_carcard);
		idcardEditText = findViewById(R.id.et_idcard);
		choseBirthdayView = findViewById(R.id.tv_chose_birthday);

		enableView = findViewById(R.id.tv_enable);
		timeView = findViewById(R.id.tv_time);
		remarkEditText = findViewById(R.id.et_remark);
		saveButton = findViewById(R.id.btn_save);
	}

	@Override
	public void init() {
		titleTextView.setText("编辑店铺会员");

		checkDefault = getResources().getDrawable(R.drawable.check_default);
		checkFocus = getResources().getDrawable(R.drawable.check_focus);

		mobileEditText.setText(member.getMobilePhone());
		// Locked by default; only the virtual-mobile toggle turns editing on.
		mobileEditText.setEnabled(false);
		sex = member.getSex();
		if (sex == 1) {
			choseSexView.setText("男");
		} else {
			choseSexView.setText("女");
		}
		// Display only; the balance is never read back or sent.
		balanceView.setText("￥：" + member.getUsableBalance() + "元");
		nameEditText.setText(member.getName());
		// The company box holds the member's account, and the car-card box holds nick; editRequet
		// sends them back under "account" and "nick".
		companyEditText.setText(member.getAccount());
		carCardEditText.setText(member.getNick());
		idcardEditText.setText(member.getIdcard());
		// An empty birthday leaves the layout's placeholder text, which verifyEdit later turns
		// back into an empty string.
		birthday = member.getBirthday();
		if (!TextUtils.isEmpty(birthday)) {
			choseBirthdayView.setText(birthday);
		}
		// Only 1 shows as normal; any other value shows as frozen.
		enableView.setText(member.getEnable() == 1 ? "正常" : "已冻结");
		timeView.setText(member.getCreateTime());
		remarkEditText.setText(member.getRemark());

		// 设置输入软件盘不自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		modifyVirtualMobileView.setOnClickListener(this);
		choseSexView.setOnClickListener(this);
		choseBirthdayView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chose_sex:
			showChoseSexDialog();
			break;
		case R.id.tv_chose_birthday:
			showDateDailog();
			break;
		case R.id.btn_save:
			if (verifyEdit()) {
				showConfirmDialog();
			}
			break;

		case R.id.tv_modify_virtual_mobile:
			// Unlocking depends on the text in the box, and that text is always the stored number
			// while locked.
			if (isModify == 0) {
				String mobile = mobileEditText.getText().toString();
				if (mobile.startsWith("111")) {
					mobileEditText.setEnabled(true);
					isModify = 1;

					checkFocus.setBounds(0, 0, checkFocus.getMinimumWidth(),
							checkFocus.getMinimumHeight());
					modifyVirtualMobileView.setCompoundDrawables(checkFocus,
							null, null, null);
					modifyVirtualMobileView.setTextColor(Color
							.parseColor("#ae5039"));
				} else {
					showToast("该手机号不是虚拟手机号");
				}
			} else {
				// Locking again discards any typed number and restores the stored one, so isModify
				// 0 always goes with the original mobile.
				mobileEditText.setEnabled(false);
				mobileEditText.setText(member.getMobilePhone());
				isModify = 0;

				checkDefault.setBounds(0, 0, checkDefault.getMinimumWidth(),
						checkDefault.getMinimumHeight());
				modifyVirtualMobileView.setCompoundDrawables(checkDefault, null,
						null, null);
				modifyVirtualMobileView.setTextColor(Color
						.parseColor("#82D0FD"));
			}

			break;

		case R.id.ll_back_operate:
			onBackPressed();
			break;
		}
	}

	/**
	 * 选择性别
	 */
	private void showChoseSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择性别");
		// The checked item always starts at index 0, whatever the current sex is.
		builder.setSingleChoiceItems(sexItems, 0, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					sex = 1;
				} else {
					sex = 0;
				}
				choseSexView.setText(sexItems[which]);
			}
		});
		builder.show();
	}

	/**
	 * 选择生日
	 */
	private void showDateDailog() {

		View timepickerview = View.inflate(this, R.layout.v_time_picker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// If the label is not a yyyy-MM-dd date (for example the placeholder), the calendar keeps
		// today's date.
		date = choseBirthdayView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(date, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so "1990-05-12" gives year 1990, month 4, day 12 for
		// initDateTimePicker.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);

		new AlertDialog.Builder(this)
				.setTitle("选择生日")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A parse and format round trip rewrites the wheel text as yyyy-MM-dd;
							// if parsing fails, the birthday and label stay unchanged.
							birthday = dateFormat.format(dateFormat
									.parse(wheelMain.getTime()));
							choseBirthdayView.setText(birthday);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * 验证信息
	 */
	private boolean verifyEdit() {

		boolean isValid;

		// Read even when unmodified, so the request always carries a mobile, which is the stored
		// number while isModify is 0.
		mobile = mobileEditText.getText().toString();

		if (isModify == 1) {
			if (TextUtils.isEmpty(mobile)) {
				showToast("请填写手机号码");
				return false;
			} else if (mobile.length() < 11) {
				showToast("请填写11位手机号码");
				return false;
			} else if (mobile.startsWith("111")) {
				showToast("请填写真实手机号码");
				return false;
			} else if (!StringUtil.isPhoneNumberValid(mobile)) {
				showToast("请检查手机号码格式");
				return false;
			}
		}

		// 姓名
		name = nameEditText.getText().toString();

		// 单位
		company = companyEditText.getText().toString();

		// 车牌号码
		carCard = carCardEditText.getText().toString();

		// 身份证
		idcard = idcardEditText.getText().toString();

		birthday = choseBirthdayView.getText().toString();
		// The placeholder text is not a date and is sent as an empty birthday.
		if (birthday.equals("请选择生日")) {
			birthday = "";
		}
		remark = remarkEditText.getText().toString();

		// Several plates may be entered, separated by ASCII ';'. For example "A;B" splits into "A"
		// and "B", and each must pass isCarCardValid. The full-width '；' and any leading or
		// trailing ';' are rejected before the split.
		if (!TextUtils.isEmpty(carCard)) {
			if (carCard.contains("；")) {
				showToast("请以英文分号(;)进行分隔");
				return false;
			} else {
				if (carCard.startsWith(";") || carCard.endsWith(";")) {
					showToast("不能以分号开头或者结尾");
					return false;
				}
				isValid = true;
				String[] carCards = carCard.split(";");
				for (int j = 0; j < carCards.length; j++) {
					if (!StringUtil.isCarCardValid(carCards[j])) {
						isValid = false;
						break;
					}
				}
				if (!isValid) {
					showToast("请检查车牌号码格式");
					return false;
				}
			}
		}

		if (!TextUtils.isEmpty(idcard)) {
			// An empty result means the ID passed; any other text is the error message shown to
			// the user.
			String result = IDCard.IDCardValidate(idcard);
			if (!result.equals("")) {
				showToast(result);
				return false;
			}
		}

		return true;
	}

	/**
	 * 保存修改 确认框
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定要保存吗？");
		builder.setTitle("提示");
		// This button only closes the dialog; the submit path is on the negative button below.
		builder.setPositiveButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("确认", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The progress dialog is shown before sending, and both response listeners dismiss
				// it.
				showDialog();
				editRequet();
			}
		});

		builder.create().show();
	}

	/**
	 * 修改会员信息
	 */
	private void editRequet() {

		Map<String, String> params = new HashMap<String, String>();
		// The member's mid from the intent identifies which record the server updates.
		params.put("mid", String.valueOf(member.getMid()));
		params.put("isModify", String.valueOf(isModify));
		// The server receives the mobile together with isModify to tell whether the number
		// changed.
		params.put("mobilePhone", mobile);
		params.put("sex", String.valueOf(sex));
		params.put("name", name);
		params.put("account", company);
		params.put("nick", carCard);
		params.put("idcard", idcard);
		params.put("birthday", birthday);
		params.put("remark", remark);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				RequestUrl.UPDATE_MEMBER_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						CheckInfo checkInfo = StringUtil
								.getCheckInfo(jsonObject);
						// A msgCode of "0" means success; otherwise the server's msg is shown and
						// the form stays open.
						if ("0".equals(checkInfo.getMsgCode())) {
							// Tells the member list to reload; the detail screen is then closed
							// along with this one.
							ClientData.NEED_REFRESH_MEMBER_LIST = true;
							dismissDialog();
							showToast("会员信息修改成功");
							ClientData.memberDetailActivity.finish();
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

		// 10,000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
}
