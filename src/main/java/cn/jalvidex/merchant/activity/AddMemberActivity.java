/*
 * Shows a form for adding a shop member, checks the input, and posts it to the server. The screen
 * opens behind a progress dialog while a post token is fetched for the logged-in user. Tapping add
 * runs verifyAdd, which copies the inputs into fields. A confirm dialog then calls addRequet,
 * which sends those fields together with the token. A separate tap can fill the mobile box with a
 * virtual number from the server, and dialogs set the sex and birthday.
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
import cn.jalvidex.merchant.bean.ScreenInfo;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.IDCard;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.views.JudgeDate;
import cn.jalvidex.merchant.views.WheelMain;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AddMemberActivity";
    private Context mContext;
    private LinearLayout backLinearLayout;
    private TextView titleTextView;
    private TextView mobileTitleView;
    private EditText mobileEditText;
    private TextView notMobileView;
    private TextView choseSexTitleView;
    private TextView choseSexView;
    private EditText nameEditText;
    private EditText companyEditText;
    private EditText carCardEditText;
    private EditText idcardEditText;
    private TextView choseBirthdayView;
    private EditText remarkEditText;
    private Button addButton;

    private String mobile;
    /**
     * Set only by the sex dialog: 1 for the first item, 0 otherwise. It keeps its default of 0
     * until a choice is made, but verifyAdd blocks submission while the sex view still shows its
     * prompt text.
     */
    private int sex;
    private String name;
    private String company;
    private String carCard;
    private String idcard;
    private String birthday;
    private String remark;
    /**
     * Stays null until the getPostToken response arrives. addRequet sends whatever value it holds
     * at that moment.
     */
    private String postToken;

    private WheelMain wheelMain;
    private String date;
    /**
     * Parses the birthday view's text and formats the wheel's result. All uses are on the UI
     * thread.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String[] sexItems = new String[]{"男","女"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_layout);
        mContext = this;
        findViews();
        init();
        addListeners();
        // The progress dialog shown here is dismissed by either callback in getPostToken, so it
        // covers the token fetch.
        showDialog();
        getPostToken();
    }

    @Override
    public void findViews() {
        backLinearLayout = findViewById(R.id.ll_back_operate);
        titleTextView = findViewById(R.id.tv_top_title);
        mobileTitleView = findViewById(R.id.tv_mobile_title);
        mobileEditText = findViewById(R.id.et_mobile);
        notMobileView = findViewById(R.id.tv_not_mobile);
        choseSexTitleView = findViewById(R.id.tv_chose_sex_title);
        choseSexView = findViewById(R.id.tv_chose_sex);
        nameEditText = findViewById(R.id.et_name);
        companyEditText = findViewById(R.id.et_company);
        carCardEditText = findViewById(R.id.et_carcard);
        idcardEditText = findViewById(R.id.et_idcard);
        choseBirthdayView = findViewById(R.id.tv_chose_birthday);
        remarkEditText = findViewById(R.id.et_remark);
        addButton = findViewById(R.id.btn_add);
    }

    @Override
    public void init() {
        titleTextView.setText("新增店铺会员");
        mobileTitleView.setText(setColorString(mobileTitleView));
        choseSexTitleView.setText(setColorString(choseSexTitleView));
        // Keeps the soft keyboard closed when the screen opens, even though the mobile box can
        // take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 设置textview部分字体颜色
     *
     * @param tv
     * @return
     */
    public SpannableString setColorString(TextView tv) {
        // Colours only the second-to-last character. For a five-character title the span runs from
        // 3 to 4, covering index 3 only. The text needs at least two characters, or the span start
        // goes negative.
        SpannableString ss = new SpannableString(tv.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff3333"));
        ss.setSpan(colorSpan, ss.length() - 2, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
        notMobileView.setOnClickListener(this);
        choseSexView.setOnClickListener(this);
        choseBirthdayView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                if(verifyAdd()){
                    showConfirmDialog();
                }
                break;
            case R.id.tv_not_mobile:
                // This dialog is dismissed on every path of getVirtualMobile, whether it succeeds,
                // returns a non-zero code or fails on the network.
                showDialog();
                getVirtualMobile();
                break;
            case R.id.tv_chose_sex:
                showChoseSexDialog();
                break;
            case R.id.tv_chose_birthday:
                showDateDailog();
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
        // Index 0 starts out checked, but nothing is stored until the user taps an item. The tap
        // both closes the dialog and maps the index onto the sex code.
        builder.setSingleChoiceItems(sexItems, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(which == 0){
                    sex = 1;
                }else{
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
        wheelMain = new WheelMain(timepickerview,true);
        // WheelMain takes the screen height from ScreenInfo.
        wheelMain.screenheight = screenInfo.getHeight();
        date = choseBirthdayView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // The picker starts at the date already shown when it matches yyyy-MM-dd. Otherwise it
        // starts at today. A parse failure also leaves today in place.
        if (JudgeDate.isDate(date, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is passed as 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(this)
                .setTitle("选择生日")
                .setView(timepickerview)
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Parsing then formatting rewrites the wheel's time string as
                            // yyyy-MM-dd. If parsing fails, the view keeps its previous text.
                            choseBirthdayView.setText(dateFormat
                                    .format(dateFormat.parse(wheelMain.getTime())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * 检查输入内容
     * @return
     */
    private boolean verifyAdd() {
        // Stays false on every early return. It becomes true only after all checks pass and every
        // field has been captured.
        boolean result = false;
        mobile = mobileEditText.getText().toString();
        if(!TextUtils.isEmpty(mobile)){
            // Numbers shorter than 11 characters get their own message. Longer ones fall through
            // to the format check.
            if(mobile.length()<11){
                showToast("请填写11位手机号码");
            }else if(!StringUtil.isPhoneNumberValid(mobile)){
                showToast("请检查手机号码格式");
            }else if(choseSexView.getText().toString().equals("请选择性别")){
                showToast("请选择性别");
            }else{
                name = nameEditText.getText().toString();
                company = companyEditText.getText().toString();
                carCard = carCardEditText.getText().toString();
                boolean carCardValid = true;
                if(!TextUtils.isEmpty(carCard)){
                    //包含中文分号
                    if(carCard.contains("；")){
                        showToast("请以英文分号(;)进行分隔");
                        return result;
                    }
                    if(carCard.startsWith(";")||carCard.endsWith(";")){
                        showToast("不能以分号开头或者结尾");
                        return result;
                    }
                    // Each plate is checked on its own, and the first invalid one stops the loop.
                    // For "A1;B2" both "A1" and "B2" must pass.
                    String[] carCards = carCard.split(";");
                    for (int i=0;i<carCards.length;i++){
                        if(!StringUtil.isCarCardValid(carCards[i])){
                            carCardValid = false;
                            break;
                        }
                    }
                    if(!carCardValid){
                        showToast("请检查车牌号码格式");
                        return result;
                    }
                }
                idcard = idcardEditText.getText().toString();
                if(!TextUtils.isEmpty(idcard)) {
                    // Any non-empty result is treated as an error message and shown as is.
                    String errCode = IDCard.IDCardValidate(idcard);
                    if (!errCode.equals("")) {
                        showToast(errCode);
                        return result;
                    }
                }
                // The birthday is taken from the view's text as is. If no date was chosen, that is
                // whatever the view shows.
                birthday = choseBirthdayView.getText().toString();
                remark = remarkEditText.getText().toString();
                result = true;
            }
        }else{
            showToast("请填写手机号码");
        }
        return result;
    }

    private void getVirtualMobile(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(RequestUrl.GET_VIRTUAL_MOBILE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                CheckInfo checkInfo = StringUtil.getCheckInfo(response);
                // Code "0" means success. Both branches dismiss the dialog opened in onClick.
                if("0".equals(checkInfo.getMsgCode())){
                    dismissDialog();
                    parseResponse(response);
                }else{
                    dismissDialog();
                    showToast("虚拟手机号获取失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                dismissDialog();
                showToast("虚拟手机号获取失败");
            }
        });
        RequestManager.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 显示虚拟手机号
     * @param response
     */
    private void parseResponse(JSONObject response) {
        // The number is built as "111", then zero padding up to eight digits, then the server
        // value. For "42" that is "111" plus "000000" plus "42", giving "11100000042", which is 11
        // characters. A value longer than eight digits gets no padding and gives a longer string.
        String virtualMobile = response.optString("virtualMobile");
        // This local shadows the mobile field. It only fills the text box, and the field is read
        // again in verifyAdd.
        StringBuffer mobile = new StringBuffer("111");
        for(int i=0;i<8-virtualMobile.length();i++){
            mobile.append("0");
        }
        mobile.append(virtualMobile);
        Log.e(TAG,"mobile: " + mobile);
        mobileEditText.setText(mobile);
    }

    /**
     * 确认添加对话框
     */
    public void showConfirmDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定要添加该会员吗？");
        builder.setTitle("提示");
        // As in the date dialog, the positive button cancels and the negative button confirms.
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("确认",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The progress dialog opened here is dismissed by every response path in
                        // addRequet.
                        showDialog();
                        addRequet();
                    }
                });

        builder.create().show();
    }

    private void getPostToken() {
        Map<String, String> params = new HashMap<>();
        // Reads the stored logged-in user, not the member being added. Its mobile is the only
        // parameter sent for the token.
        User user = SPUtils.getObject(mContext, "user", User.class);
        String mobile = user.getMobile();
        params.put("mobile", mobile);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.GET_POST_TOKEN_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultObject) {
                dismissDialog();
                postToken = resultObject.optString("PostToken");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                dismissDialog();
                showRequestErrorToast(error);
            }
        },params,false);
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    private void addRequet(){
        Map<String, String> params = new HashMap<>();
        // Every value comes from the last successful verifyAdd. The company is sent as "account"
        // and the plate list as "nick".
        params.put("mobilePhone",mobile);
        params.put("sex", String.valueOf(sex));
        params.put("name", name);
        params.put("account", company);
        params.put("nick", carCard);
        params.put("idcard", idcard);
        params.put("birthday", birthday);
        params.put("remark", remark);
        params.put("PostToken",postToken);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.ADD_MEMBER_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
                if("0".equals(checkInfo.getMsgCode())){
                    // This shared static flag is raised before finish, so it is already set when
                    // this screen closes.
                    ClientData.NEED_REFRESH_MEMBER_LIST = true;
                    dismissDialog();
                    showToast("该新增会员初始密码为手机号码后六位，请通知会员及时修改密码。");
                    finish();
                }else{
                    dismissDialog();
                    // Any non-zero code shows the server's message and keeps the form open for
                    // another try.
                    showToast(checkInfo.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,volleyError.getMessage(),volleyError);
                dismissDialog();
                showRequestErrorToast(volleyError);
            }
        },params,false);
        //重试策略。读取超时时间10秒，重试一次
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }
}
