/*
 * Shows a member passed in the serializable "member" extra and lets the operator edit, freeze or
 * unfreeze it. init fills the fields, and for a member with enable 0 it turns the edit button into
 * an unfreeze button and hides the freeze button and its divider. Freezing and unfreezing go
 * through showConfirmDialog, then updateMemberStatus, which posts mid and the new enable value. On
 * success it sets ClientData.NEED_REFRESH_MEMBER_LIST and finishes. Editing opens
 * EditMemberActivity after this activity is stored in ClientData.memberDetailActivity.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MemberDetailActivity";
	private LinearLayout backLinearLayout,lineView;
	private TextView titleView,mobileView,sexView,balanceView,nameView,companyView,
	carcardView,idcardView,birthdayView,enableView,timeView,remarkView;
	private Context mContext;
	private Member member;
	private Button editButton,dongjieButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_detail_layout);
		mContext = this;
		// The member must be present, because init and every click handler dereference it.
		member = (Member) getIntent().getSerializableExtra("member");
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		
		titleView = findViewById(R.id.tv_top_title);
		mobileView = findViewById(R.id.tv_mobile);
		sexView = findViewById(R.id.tv_sex);
		balanceView = findViewById(R.id.tv_balance);
		nameView = findViewById(R.id.tv_name);
		companyView = findViewById(R.id.tv_company);
		carcardView = findViewById(R.id.tv_carcard);
		idcardView = findViewById(R.id.tv_idcard);
		birthdayView = findViewById(R.id.tv_birthday);
		enableView = findViewById(R.id.tv_enable);
		timeView = findViewById(R.id.tv_time);
		remarkView = findViewById(R.id.tv_remark);
		editButton = findViewById(R.id.btn_edit);
		lineView = findViewById(R.id.ll_line);
		dongjieButton = findViewById(R.id.btn_dongjie);
	}

	@Override
	public void init() {
		titleView.setText("会员详情");

		mobileView.setText(member.getMobilePhone());
		// sex 1 shows 男 and any other value shows 女. In the same way, enable 1 shows 正常 and any
		// other value shows 已冻结.
		sexView.setText(member.getSex() == 1? "男" : "女");
		balanceView.setText("￥："+ member.getUsableBalance() + "元");
		nameView.setText(member.getName());
		companyView.setText(member.getAccount());
		carcardView.setText(member.getNick());
		idcardView.setText(member.getIdcard());
		birthdayView.setText(member.getBirthday());
		enableView.setText(member.getEnable() == 1? "正常" : "已冻结");
		timeView.setText(member.getCreateTime());
		remarkView.setText(member.getRemark());
		// Only enable exactly 0 changes the buttons. Another non-1 value shows 已冻结 but keeps both
		// buttons.
		if(member.getEnable() == 0){
			editButton.setText("解冻");
			lineView.setVisibility(View.GONE);
			dongjieButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		dongjieButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.btn_edit:
			// The same button does two things: for a frozen member it asks to unfreeze with status
			// 1, otherwise it opens the edit screen.
			if(member.getEnable() == 0){
				showConfirmDialog(1);
			}else{
				Intent intent = new Intent(mContext, EditMemberActivity.class);
				intent.putExtra("member", member);
				ClientData.memberDetailActivity = MemberDetailActivity.this;
				startActivity(intent);
			}
			break;
		case R.id.btn_dongjie:
			showConfirmDialog(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 标记：enable 0为冻结1为解冻
	 */
	public void showConfirmDialog(final Integer status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message follows the member's current state, not the status argument.
		if(member.getEnable() == 1){
			builder.setMessage("确定要冻结该会员吗？");
		}else{
			builder.setMessage("确定要解冻该会员吗？");
		}
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The confirm action is on the negative button. It closes the dialog, shows the loading
		// dialog and starts the request, and the request's callbacks close the loading dialog.
		builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDialog();
				updateMemberStatus(status);
			}
		});
		builder.create().show();
	}

	private void updateMemberStatus(final Integer enable) {
		Map<String, String> params = new HashMap<String, String>();
		// Both values are sent as strings, and enable carries the requested status, not the
		// member's current one.
		params.put("mid", String.valueOf(member.getMid()));
		params.put("enable", String.valueOf(enable));
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.UPDATE_MEMBER_STATUS, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject resultObject) {
				CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
				if("0".equals(checkInfo.getMsgCode())){
					// This flag tells the member list to reload. The detail screen then finishes,
					// because its member object no longer matches the server.
					ClientData.NEED_REFRESH_MEMBER_LIST = true;
					dismissDialog();
					// The Integer is unboxed for this comparison, and the toast follows the
					// requested status.
					if(enable == 0){
						showToast("冻结成功");
					}else{
						showToast("解冻成功");
					}
					finish();
				}else{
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
		// Raises the timeout to 10 seconds, keeping Volley's default retry count and backoff
		// multiplier.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(jsonObjectPostRequest);
	}
	
	private void completeOrder() {
		
	}
}
