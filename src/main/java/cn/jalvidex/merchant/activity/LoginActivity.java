/*
 * Runs the merchant login screen and the update check that happens before login. On creation it
 * shows a progress dialog and checks connectivity, then fetches the server's client version; if
 * that version is newer it offers a download whose progress reaches downloadhandler as messages.
 * Login runs verifyLogin, which fills the username and password fields, then posts the credentials
 * with the password run through MD5. On msgCode "0" it saves the credentials, stores the token and
 * user, registers a push tag built from the store sid, and opens MainActivity. parseAppResponse
 * sets isForceUpdate and downloadUrl, which the dialog buttons and the download handler read
 * later.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvidex.merchant.AppManager;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.bean.Version;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.AppUtil;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.DownloadThread;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.utils.SecurityUtil;
import cn.jalvidex.merchant.utils.SoftwareUtils;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LoginActivity";

    private Context mContext;
    private TextView titleTextView;
    private LinearLayout backLinearLayout;// 返回布局
    private Button loginButton; // 登录按钮
    private EditText usernameEditText, passwordEditText; // 输入框
    /**
     * Set only by verifyLogin once the input passes its checks; the login success callback writes
     * these values to preferences.
     */
    private String username, password;

    /**
     * 标记是否双击了返回键
     */
    private boolean isBackPressed = false;
    // 安装包的下载地址
    private String downloadUrl;
    // 临时apk名字
    private String tempApkName;
    // 下载线程
    private DownloadThread thread;
    // 更新文件个数进度条
    private TextView pctText;
    // 更新文件进度条
    private ProgressBar pb;
    // 是否强制更新版本
    private boolean isForceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        mContext = this;
        findViews();
        init();
        addListeners();
        // Every outcome of the check closes this progress dialog: no network, a failed request, no
        // version info, an up-to-date version, or a newer one.
        showDialog();
        checkNetwork();// 检测应用是否有更新
    }

    @Override
    public void findViews() {
        backLinearLayout = findViewById(R.id.ll_back_operate);
        titleTextView = findViewById(R.id.tv_top_title);
        usernameEditText = findViewById(R.id.et_username);
        passwordEditText = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    public void init() {
        backLinearLayout.setVisibility(View.GONE);
        titleTextView.setText("登录");
        // An empty default means nothing is saved; these keys are written only after a successful
        // login.
        String saveUsernameString = (String) SPUtils.get(LoginActivity.this, "user_login_username", "");
        if (!TextUtils.isEmpty(saveUsernameString)) {
            usernameEditText.setText(saveUsernameString);
        }
        // Restoring the typed text works because loginRequet hashes at send time, so a restored
        // password goes through the same MD5 step as one typed fresh.
        String savePasswordString = (String) SPUtils.get(LoginActivity.this, "user_login_password", "");
        if (!TextUtils.isEmpty(savePasswordString)) {
            passwordEditText.setText(savePasswordString);
        }
    }

    @Override
    public void addListeners() {
        loginButton.setOnClickListener(this);
    }

    /**
     * 检测网络 ，在有网络的情况下检测版本
     * 
     */
    private void checkNetwork() {
        // Without network, a dialog that cannot be cancelled offers retry or exit, and the version
        // check starts only once the network is up.
        if (!AppUtil.isNetworkOk(LoginActivity.this)) {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setMessage(R.string.not_network);
            builder.setTitle("提示");
            builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Retrying calls this method again, which shows a new dialog if the device is
                    // still offline; the progress dialog is not shown again.
                    checkNetwork();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppManager.getAppManager().appExit();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            checkAppVersion();
        }
    }

    /**
     * 检测应用版本信息
     */
    private void checkAppVersion() {
        // Volley's JsonObjectRequest sends a GET when the JSON body is null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(RequestUrl.GET_CLIENT_VERSION_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        // Only msgCode "0" is parsed; another code or a network error only shows a
                        // toast, and the user can still log in without updating.
                        if ("0".equals(StringUtil.getCheckInfo(response).getMsgCode())) {
                            parseAppResponse(response);
                        } else {
                            dismissDialog();
                            showToast("版本更新信息检测失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        dismissDialog();
                        showToast("版本更新信息检测失败");
                    }
                });
        RequestManager.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 解析app版本信息数据
     * 
     */
    private void parseAppResponse(JSONObject resultObject) {
        // optString turns a JSON null into the text "null", so the comparison below catches a null
        // versionInfo.
        String versionInfo = resultObject.optString("versionInfo");
        Log.e(TAG, "versionInfo: " + "null".equals(versionInfo));
        if (!"null".equals(versionInfo)) {
            Gson gson = new Gson();
            Version version = gson.fromJson(versionInfo, Version.class);
            // Compares the installed versionCode with the server's number; for example, local 5
            // against server 6 prompts an update, while 6 against 6 only closes the dialog.
            if (SoftwareUtils.getVersionCode(LoginActivity.this) < version.getVersion()) {
                dismissDialog();
                // Any updateType other than 0 forces the update: cancelling the prompt or a failed
                // download then exits the app.
                isForceUpdate = version.getUpdateType() != 0;
                downloadUrl = version.getDownloadUrl();
                dealUpdate();
            } else {
                dismissDialog();
            }
        } else {
            showToast("未查询到版本更新信息");
            dismissDialog();
        }
    }

    /**
     * 处理更新逻辑
     * 
     */
    private void dealUpdate() {
        // The same name is passed to getApkFilePath for the download and to startInstall, so the
        // two always point at one file.
        tempApkName = "CheCheHui_Merchant.apk";
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(false);
        builder.setMessage("检测到有版本更新");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With no SD card only a toast is shown and no download starts.
                if (!SoftwareUtils.hasSDCard(mContext)) {
                    showToast("未检测到SD存储卡");
                } else {
                    showUpdateDialog(downloadUrl, tempApkName);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isForceUpdate) {
                    AppManager.getAppManager().appExit();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示更新文件对话框
     * 
     */
    private void showUpdateDialog(String downloadUrl, String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        // pctText and pb are fields so that downloadhandler can update them; both are assigned
        // before the thread starts.
        View view = View.inflate(LoginActivity.this, R.layout.com_dialog_progress, null);
        pctText = view.findViewById(R.id.pct_message);
        pb = view.findViewById(R.id.progressBar1);
        pb.setMax(100);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // thread is assigned later in this method, but clicks run on the main thread only
                // after the method returns, so it is set by then.
                thread.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();

        File file = new File(SoftwareUtils.getApkFilePath(fileName));
        // The thread reports through downloadhandler: what 0 carries a percent as a String, what 1
        // means finished, and any other value means failure.
        thread = new DownloadThread(downloadUrl, file, downloadhandler);
        thread.start();
    }

    /**
     * 下载更新文件的消息句柄
     */
    private Handler downloadhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String pct = (String) msg.obj;
                pctText.setText(pct + "%");
                // obj must be decimal text within pb's max of 100; for example, "42" shows "42%"
                // and fills 42 of 100.
                pb.setProgress(Integer.parseInt(pct));
            } else if (msg.what == 1) {
                // The installer is started on tempApkName, and the whole app exits right after.
                SoftwareUtils.startInstall(mContext, tempApkName);
                // 退出应用
                AppManager.getAppManager().appExit();
            } else {
                showToast("版本更新失败");
                // A failure on an update that is not forced leaves the login screen usable.
                if (isForceUpdate) {
                    // 退出应用
                    AppManager.getAppManager().appExit();
                }
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login: // 登录
            // Connectivity is checked before validation, so no request is sent while offline.
            if (!AppUtil.isNetworkOk(mContext)) {
                showToast(R.string.not_network);
            } else {
                if (verifyLogin()) {
                    // The progress dialog stays up until the login callback closes it on an error,
                    // a failure code, or in parseResponse.
                    showDialog();
                    loginRequet();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 
     * @Title: verifyLogin
     * @Description: 验证输入合法性
     * @return
     */
    private boolean verifyLogin() {
        // Checks run in order and stop at the first failure with a toast; for example, "ab" fails
        // the length check and the password is never read.
        boolean flag = false;
        username = usernameEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast("请输入店铺管理员账号");
        } else if (username.length() < 3) {
            showToast("账号长度不能少于3位");
        } else {
            password = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showToast("请输入密码");
            } else if (password.length() < 6) {
                showToast("密码长度不能少于6位");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 
     * @Title: loginRequet
     * @Description: 发送登录请求
     */
    private void loginRequet() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("username", usernameEditText.getText().toString());
        // The request carries the upper-cased result of SecurityUtil.encryptMD5, not the typed
        // text; both values are read again from the fields here.
        params.put("password", SecurityUtil.encryptMD5(passwordEditText.getText().toString()).toUpperCase());

        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(RequestUrl.LOGIN_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
                if ("0".equals(checkInfo.getMsgCode())) {
                    SPUtils.put(LoginActivity.this, "user_login_username", username);
                    SPUtils.put(LoginActivity.this, "user_login_password", password); // 保留原始密码
                    parseResponse(jsonObject);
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
        }, params, true);

        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    /**
     * 解析登录响应数据
     * 
     * @param resultObject
     */
    private void parseResponse(JSONObject resultObject) {
        // The token is kept in the static ClientData.token, shared across the process.
        ClientData.token = resultObject.optString("token");
        String userString = resultObject.optString("user");
        Gson gson = new Gson();
        User user = gson.fromJson(userString, User.class);
        // Saved under "user"; MainActivity and mTagsCallback read the user back from this key.
        SPUtils.setObject(mContext, "user", user);

        // have_set_tag and push_tag are written only by mTagsCallback on success. Registration is
        // skipped only when the flag is "yes" and the stored tag matches; for example, sid 12 with
        // a stored "shop12" skips it, while another store registers again.
        String haveSetTag = (String) SPUtils.get(LoginActivity.this, "have_set_tag", "no");// 是否进行过设置
        Log.e(TAG, "haveSetTag: " + haveSetTag);
        Log.e(TAG, "sid: " + user.getStore().getSid());
        if (!haveSetTag.equals("yes")) {
            Set<String> tagSet = new LinkedHashSet<String>();
            tagSet.add("shop" + user.getStore().getSid());// 设置标签
            JPushInterface.setTags(LoginActivity.this, tagSet, mTagsCallback);
        } else {
            String pushTag = (String) SPUtils.get(LoginActivity.this, "push_tag", "");
            Log.e(TAG, "pushTag: " + pushTag);
            Log.e(TAG, "newTag: " + "shop" + user.getStore().getSid());
            if (!pushTag.equals("shop" + user.getStore().getSid())) {
                Set<String> tagSet = new LinkedHashSet<String>();
                tagSet.add("shop" + user.getStore().getSid());// 设置标签
                JPushInterface.setTags(LoginActivity.this, tagSet, mTagsCallback);
            }
        }
        // Moves on without waiting for the tag callback, whose result affects only preferences.
        dismissDialog();
        goHomePage();
    }

    /**
     * 
     * @Title: goHomePage
     * @Description: 跳转到应用主页
     */
    private void goHomePage() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing removes login from the back stack, so back from the home page does not return
        // here.
        finish();
    }

    /**
     * 双击退出提示
     */
    private void doublePressBackToast() {
        // Each press posts its own 2-second reset. For example, presses at 0 s and 1.5 s exit, but
        // at 0 s and 2.5 s the flag was already cleared at 2 s, so the second press only shows the
        // toast again.
        if (!isBackPressed) {
            isBackPressed = true;
            showToast("再次点击返回退出程序");
        } else {
            MobclickAgent.onKillProcess(LoginActivity.this); // 友盟统计应用退出
            AppManager.getAppManager().appExit();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackPressed = false;
            }
        }, 2000);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 双击退出程序
            doublePressBackToast();
            // Returning true consumes the back key, so the default finish does not run.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** 标签回调 */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.e(TAG, "code: " + code);
            String logs;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.e(TAG, logs);
                // The tag is rebuilt from the user saved in parseResponse, which happens before
                // setTags is called.
                SPUtils.put(LoginActivity.this, "have_set_tag", "yes");
                SPUtils.put(LoginActivity.this, "push_tag",
                        "shop" + SPUtils.getObject(LoginActivity.this, "user", User.class).getStore().getSid());
                break;
            // A timeout is only logged; have_set_tag stays unchanged, so the next login tries
            // again.
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.e(TAG, logs);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
                break;
            }
        }
    };
}
