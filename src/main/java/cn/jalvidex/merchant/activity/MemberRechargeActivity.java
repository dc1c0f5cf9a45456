/*
 * Lets a merchant top up a member's stored balance. On creation it shows a loading dialog and
 * fetches a post token for the merchant's own mobile number, and that token is later sent with the
 * recharge. The merchant can type at least four digits and search for matching members, then pick
 * one from a list that fills in the mobile and name fields. Pressing recharge checks the form,
 * asks for confirmation, and posts the amounts. On success it sets a refresh flag in ClientData
 * for whichever screen opened this one.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员充值
 */
public class MemberRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag shared by the error listeners of all three requests.
     */
    private static final String TAG = "MemberRechargeActivity";

    private LinearLayout backLinearLayout;
    private TextView titleTextView;

    private TextView mobileTitleView;
    private EditText mobileEditText;
    private TextView searchMemberView;

    private TextView rechargeMoneyTitleView;
    private EditText rechargeMoneyEditText;
    private TextView moreMoneyTitleView;
    private EditText moreMoneyEditText;

    private EditText nameEditText;
    private EditText lipinEditText;
    private EditText remarkEditText;

    private Button rechargeButton;

    /**
     * Read once in onCreate and compared to "memberList" there, in init and again when a recharge
     * succeeds.
     */
    private String entrance;     // 进入方式，直接进入充值或会员列表
    private Context mContext;

    private String name;
    private String mobile;
    private String rechargeMoney;
    private String moreMoney;
    private String lipin;
    private String remark;

    /**
     * Stays null until the token request answers, and is sent as-is with the recharge.
     */
    private String postToken;
    /**
     * Parallel to members: parseResponse fills both in the same loop, so a list position picked in
     * the dialog maps to the member at the same index.
     */
    private String[] mobiles = null;
    private List<Member> members = new ArrayList<>();
    /**
     * Set when a search result is picked, but the recharge request reads the mobile field, not
     * this member.
     */
    private Member choseMember;

    //================================================================================
    // Life Cycle Methods
    //================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When opened from the member list, the mobile and name extras are copied into fields
        // before init puts them into the edit texts. The loading dialog shown here is dismissed by
        // getPostToken's callbacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_recharge_layout);
        mContext = this;

        entrance = getIntent().getStringExtra("entrance");
        if (entrance.equals("memberList")) {
            mobile = getIntent().getStringExtra("mobile");
            name = getIntent().getStringExtra("name");
        }

        findViews();
        init();
        addListeners();

        showDialog();
        getPostToken();
    }


    //================================================================================
    // Overridden Methods
    //================================================================================

    @Override
    public void findViews() {
        // Must run before init and addListeners, which use these views.
        backLinearLayout = findViewById(R.id.ll_back_operate);
        titleTextView = findViewById(R.id.tv_top_title);

        mobileTitleView = findViewById(R.id.tv_mobile_title);
        mobileEditText = findViewById(R.id.et_mobile);
        searchMemberView = findViewById(R.id.tv_search_member);

        rechargeMoneyTitleView = findViewById(R.id.tv_recharge_money_title);
        rechargeMoneyEditText = findViewById(R.id.et_recharge_money);
        moreMoneyTitleView = findViewById(R.id.tv_more_money_title);
        moreMoneyEditText = findViewById(R.id.et_more_money);

        nameEditText = findViewById(R.id.et_name);
        lipinEditText = findViewById(R.id.et_lipin);
        remarkEditText = findViewById(R.id.et_remark);

        rechargeButton = findViewById(R.id.btn_recharge);
    }

    /**
     * Red marks are applied to the titles' current layout text, so the layout text must already be
     * set. Soft input is kept hidden so the keyboard does not open on entry.
     */
    @Override
    public void init() {
        titleTextView.setText("会员充值");

        mobileTitleView.setText(setColorString(mobileTitleView));

        if (entrance.equals("memberList")) {               // 会员列表进入
            mobileEditText.setText(mobile);
            if (!TextUtils.isEmpty(name)) {
                nameEditText.setText(name);
            }
        }

        rechargeMoneyTitleView.setText(setColorString(rechargeMoneyTitleView));
        moreMoneyTitleView.setText(setColorString(moreMoneyTitleView));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Colours only the second-to-last character red. For a six-character title the span covers
     * index 4 up to 5, exclusive. The text must have at least two characters or setSpan gets a
     * negative start.
     */
    public SpannableString setColorString(TextView textView) {
        SpannableString ss = new SpannableString(textView.getText().toString());

        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")), ss.length() - 2, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Only these three views react to clicks, and each id is handled in onClick.
     */
    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
        searchMemberView.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * Search accepts a partial number of four or more characters as a key, while recharge requires
     * a full number in verifyRecharge.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_member:
                mobile = mobileEditText.getText().toString();

                // Each break stops the search before any request or loading dialog is started.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请先填写手机号码");
                    break;
                }
                if (mobile.length() < 4) {
                    showToast("请至少填写4位手机号码");
                    break;
                }

                showDialog();
                getMembersWithKey();
                break;

            case R.id.btn_recharge:
                if (verifyRecharge()) {
                    showConfirmDialog();
                }
                break;

            case R.id.ll_back_operate:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    //================================================================================
    // Private Methods
    //================================================================================

    private boolean verifyRecharge() {
        // Checks run in order: mobile, then recharge amount, then bonus amount. Only the first
        // failure is shown as a toast. Name, gift and remark are optional and are copied into
        // fields only when every required check passes, so on failure they keep earlier values.
        boolean valid = false;
        mobile = mobileEditText.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            showToast("请填写手机号码");
        } else if (mobile.length() < 11) {
            showToast("请填写11位手机号码");
        } else if (!StringUtil.isPhoneNumberValid(mobile)) {
            showToast("请检查手机号码格式");

        } else {
            rechargeMoney = rechargeMoneyEditText.getText().toString();

            if (TextUtils.isEmpty(rechargeMoney)) {
                showToast("请填写充值金额");
            } else if (!StringUtil.isMoneyValid(rechargeMoney)) {
                showToast("请检查充值金额格式");
            } else {
                moreMoney = moreMoneyEditText.getText().toString();

                if (TextUtils.isEmpty(moreMoney)) {
                    showToast("请填写赠送金额");
                } else if (!StringUtil.isMoneyValid(moreMoney)) {
                    showToast("请检查赠送金额格式");
                } else {
                    name = nameEditText.getText().toString();
                    lipin = lipinEditText.getText().toString();
                    remark = remarkEditText.getText().toString();
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * Only the 确定 button shows the loading dialog and sends the recharge. 取消 only closes the
     * dialog, so nothing is sent.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("您确定要充值吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDialog();

                rechargeRequet();
            }
        });

        builder.create().show();
    }

    /**
     * 根据关键字搜索手机号码
     */
    public void getMembersWithKey() {
        // Sends whatever the mobile field held when search was pressed, as a partial key. The
        // timeout is raised to five seconds with Volley's default retry count and backoff.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.GET_MEMBERSWITHKEY_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultObject) {
                        CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);

                        // A message code of "0" means success. Any other code shows the server's
                        // message and closes the loading dialog, which parseResponse otherwise
                        // closes.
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

        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    /**
     * Rebuilds mobiles and members together on every search, replacing the previous results. An
     * empty array closes the loader and shows a not-found toast instead of the picker.
     */
    private void parseResponse(JSONObject resultObject) {
        try {
            JSONArray records = resultObject.optJSONArray("members");

            if (records.length() != 0) {
                mobiles = new String[records.length()];
                // 保持与mobiles下标一致
                members.clear();
                Gson gson = new Gson();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject recordData = records.getJSONObject(i);

                    // Each record is mapped to Member by Gson, and its mobile phone becomes the
                    // label at the same index in the picker.
                    Member member = gson.fromJson(recordData.toString(), Member.class);
                    mobiles[i] = member.getMobilePhone();
                    members.add(member);
                }
                dismissDialog();
                showChoseMobileDialog();

            } else {
                dismissDialog();
                showToast("未搜索到相关手机号码");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the mobile of the user saved under "user" in SPUtils, not the member's mobile typed in
     * the form. A local variable hides the field of the same name.
     */
    private void getPostToken() {
        Map<String, String> params = new HashMap<>();
        String mobile = SPUtils.getObject(mContext, "user", User.class).getMobile();
        params.put("mobile", mobile);

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.GET_POST_TOKEN_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultObject) {
                        dismissDialog();
                        // optString returns an empty string if the key is absent, so the token is
                        // never null after a successful response.
                        postToken = resultObject.optString("PostToken");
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
     * 会员充值
     */
    private void rechargeRequet() {
        // moreMoney is sent as realValue and lipin as gift. The values come from the last
        // successful verifyRecharge call.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("rechargeValue", rechargeMoney);
        params.put("realValue", moreMoney);
        params.put("name", name);
        params.put("gift", lipin);
        params.put("remark", remark);
        params.put("PostToken", postToken);

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.ADD_RECHARGE_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultObject) {
                        CheckInfo checkInfo = StringUtil.getCheckInfo(resultObject);

                        // On success the refresh flag matches the entrance: member list when
                        // opened from there, otherwise the recharge list. The activity then
                        // finishes.
                        if ("0".equals(checkInfo.getMsgCode())) {
                            if (entrance.equals("memberList")) {
                                ClientData.NEED_REFRESH_MEMBER_LIST = true;
                            } else {
                                ClientData.NEED_REFRESH_RECHARGE_LIST = true;
                            }
                            dismissDialog();
                            showToast("充值成功");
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

        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    /**
     * Index 0 is shown as checked, but fields change only when an item is tapped. The tapped index
     * selects both the label in mobiles and the member in members.
     */
    private void showChoseMobileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择手机号码");

        builder.setSingleChoiceItems(mobiles, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                choseMember = members.get(which);
                mobileEditText.setText(mobiles[which]);
                // Replaces whatever name was typed with the chosen member's name.
                nameEditText.setText(choseMember.getName());
            }
        });

        builder.show();
    }

}
