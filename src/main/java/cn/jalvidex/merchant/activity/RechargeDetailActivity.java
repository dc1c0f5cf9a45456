/*
 * Shows one recharge record received as the "rechargeRecord" Intent extra and lets the user edit
 * only its gift and remark fields. The edit button opens a confirm dialog. Confirming captures the
 * two texts, shows a loading dialog and posts them with the record's rechargeId. On success, it
 * raises the shared ClientData.NEED_REFRESH_RECHARGE_LIST flag and closes the screen; on failure,
 * the screen stays open with the edits in place.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.jalvidex.merchant.bean.RechargeRecord;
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

public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RechargeDetailActivity";
    private Context mContext;

    private LinearLayout backLinearLayout;
    private TextView titleView;
    private TextView mobileView;
    private TextView rechargeMoneyView; // 充值金额
    private TextView moreMoneyView; // 赠送金额
    private EditText giftEditText; // 赠送物品
    private EditText remarkEditText; // 备注
    private TextView chargeTimeView; // 充值时间
    private Button editButton;
    /**
     * Must be present in the Intent, because init dereferences it immediately.
     */
    private RechargeRecord rechargeRecord;
    /**
     * gift and remark are captured only when the edit is confirmed, so the request sends the text
     * as it was at that moment, including empty strings.
     */
    private String gift;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail_layout);
        mContext = this;
        rechargeRecord = (RechargeRecord) this.getIntent().getSerializableExtra("rechargeRecord");

        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        backLinearLayout = this.findViewById(R.id.ll_back_operate);
        titleView = this.findViewById(R.id.tv_top_title);
        mobileView = this.findViewById(R.id.tv_mobile);
        rechargeMoneyView = this.findViewById(R.id.tv_recharge_money);
        moreMoneyView = this.findViewById(R.id.tv_more_money);
        giftEditText = this.findViewById(R.id.et_gift);
        remarkEditText = this.findViewById(R.id.et_remark);
        chargeTimeView = this.findViewById(R.id.tv_charge_time);
        editButton = this.findViewById(R.id.btn_edit);
    }

    @Override
    public void init() {
        titleView.setText("充值详情");
        mobileView.setText(rechargeRecord.getMobile());
        // Amounts are shown as the getters return them, between "￥：" and "元", with no rounding or
        // formatting.
        rechargeMoneyView.setText("￥：" + rechargeRecord.getRechargeValue() + "元");
        moreMoneyView.setText("￥：" + rechargeRecord.getRealValue() + "元");
        chargeTimeView.setText(rechargeRecord.getCreateTime());
        // An empty stored value shows a hint rather than text. Submitting without typing therefore
        // sends an empty string, not the hint.
        if(TextUtils.isEmpty(rechargeRecord.getGift())){
            giftEditText.setHint("您可以修改礼品信息");
        } else {
            giftEditText.setText(rechargeRecord.getGift());
        }
        if(TextUtils.isEmpty(rechargeRecord.getRemark())){
            remarkEditText.setHint("您可以修改备注信息");
        } else {
            remarkEditText.setText(rechargeRecord.getRemark());
        }
        // Keeps the soft keyboard closed when the screen opens, even though it contains editable
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
    }

    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_edit:
            showConfirmDialog();
            break;
        case R.id.ll_back_operate:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要修改吗？");
        builder.setTitle("提示");
        // The positive button, labelled "取消", only dismisses. The save action is on the negative
        // button, labelled "确认".
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The text is read after the dialog is dismissed but before the request is built,
                // so editRechargeInfo always sees these fields already set.
                gift = giftEditText.getText().toString();
                remark = remarkEditText.getText().toString();
                showDialog();
                editRechargeInfo();
            }
        });

        builder.create().show();
    }

    /**
     * Sends rechargeId, gift and remark to the update endpoint. A msgCode of "0" counts as
     * success; any other code shows the server's message and keeps the screen open for another
     * try.
     */
    private void editRechargeInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rechargeId", String.valueOf(rechargeRecord.getRechargeId()));
        params.put("gift", gift);
        params.put("remark", remark);

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.UPDATE_RECHARGE_INFO_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultObject) {
                CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);
                if ("0".equals(checkInfo.getMsgCode())) {
                    // Static flag shared with other screens; it is set only on success, so a
                    // screen that checks it reloads only when something actually changed.
                    ClientData.NEED_REFRESH_RECHARGE_LIST = true;
                    dismissDialog();
                    showToast("充值信息修改成功");
                    // finish runs only after the flag is set and the toast is queued, so the toast
                    // still appears after the screen closes.
                    finish();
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

        // Raises the initial socket timeout to 10000 ms and keeps Volley's default retry count and
        // backoff multiplier.
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

}
