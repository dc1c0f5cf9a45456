/*
 * Collects a plate number, vehicle type and colour, and posts them to the server to add a vehicle.
 * The type is picked in ChoseCarTypeActivity and comes back through the static ClientData.carType,
 * which onResume copies into the view and then clears. On the add button, verifyAdd checks the
 * fields in order, stops at the first failure with a toast, and stores carCard, carType and
 * carColor. addRequet then sends those stored fields, so it must run only after verifyAdd returns
 * true. On success it sets ClientData.ADD_CAR_SUCCESS and closes the screen.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Describe: 添加车辆
 * 
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "AddCarActivity";
	
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private EditText carCardEditText,carColorEditText;
	private TextView choseBrandTextView;
	private TextView choseColorView;
	private Button addButton;
	private String carCard;
	private String carType;
	private String carColor;
	private Context mContext;
	/**
	 * The preset colours offered in the colour dialog; the chosen entry is copied into the colour
	 * field as text.
	 */
	private String [] colors = {"红色","黄色","银色","黑色","白色","绿色","蓝色","棕色","紫色","灰色"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_layout);
		mContext = AddCarActivity.this;
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		carCardEditText = findViewById(R.id.et_carcard);
		choseBrandTextView = findViewById(R.id.tv_chose_brand);
		carColorEditText = findViewById(R.id.et_carcolor);
		choseColorView = findViewById(R.id.tv_chose_color);
		addButton = findViewById(R.id.btn_add);
	}

	@Override
	public void init() {
		titleTextView.setText("增加车辆");
		choseColorView.setText(Html.fromHtml("<u>常见颜色</u>"));
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		choseBrandTextView.setOnClickListener(this);
		choseColorView.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_chose_brand:
			//选择车辆类型
			Intent intent = new Intent(mContext,ChoseCarTypeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_chose_color:
			//弹出一个对话框
			showChoseColorDialog();
			break;
		case R.id.btn_add:
			if (verifyAdd()) {
				showDialog();
				addRequet();
			}
			break;	
		default:
			break;
		}
	}
	
	private void showChoseColorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择车辆颜色");
		// Item 0 is preselected. Tapping any item closes the dialog at once and writes that
		// colour, so one tap is one choice.
		builder.setSingleChoiceItems(colors, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				carColorEditText.setText(colors[which]);
			}
		});
		builder.show();
	}
	
	private boolean verifyAdd() {
		boolean flag = false;
		carCard = carCardEditText.getText().toString();
		if (TextUtils.isEmpty(carCard)) {
			showToast("请输入车牌号码");
		} else if (carCard.length()<7) {
			showToast("请输入7位车牌号码");
		} else if (!StringUtil.isCarCardValid(carCard)) {
			showToast("请检查车牌号码格式");
		} else {
			carType = choseBrandTextView.getText().toString();
			// If the type view still shows this prompt text, no type has been chosen yet.
			if (carType.equals("请选择车辆类型")) {
				showToast("请选择车辆类型");
			}else{
				carColor = carColorEditText.getText().toString();
				if (TextUtils.isEmpty(carColor)) {
					showToast("请输入车辆颜色");
				}else{
					if (!StringUtil.isCarColorValid(carColor)) {
						showToast("车辆颜色应为汉字");
					}else{
						flag = true;
					}
					
				}
			}
		}
		return flag;
	}
	
	//请求添加
	private void addRequet() {
		Map<String, String> params = new HashMap<String, String>();
		// The plate is sent in upper case, so any lowercase letters the user typed arrive as
		// capitals.
		params.put("carCard", carCard.toUpperCase());
		params.put("mid", String.valueOf(ClientData.member.getMid()));
		params.put("type", carType);
		params.put("color", carColor);
		params.put("picture", "");
		// The store id comes from the "user" object saved through SPUtils, not from the member in
		// ClientData.
		params.put("sid",String.valueOf(SPUtils.getObject(mContext, "user", User.class).getStore().getSid()));
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.ADD_CAR_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
						if ("0".equals(checkInfo.getMsgCode())) {
							dismissDialog();
							showToast("车辆添加成功");
							// Sets the static flag before finish so that another screen can see
							// that a vehicle was added.
							ClientData.ADD_CAR_SUCCESS = true;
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
				}, params);
		// Sets a 10000 ms timeout per attempt and keeps Volley's default retry count and backoff
		// multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(ClientData.carType)){
			choseBrandTextView.setText(ClientData.carType);
			// The value is cleared after it is copied, so a later resume doesn't apply the same
			// choice again.
			ClientData.carType = "";
		}
	}
}
