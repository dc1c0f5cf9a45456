/*
 * Shows the installed version name and checks the server for a newer build of the app, which it
 * downloads and installs after the user confirms. A tap on the check button shows a loading dialog
 * and sends a request. parseAppResponse compares the server's version code with the installed one
 * and, when the server's is higher, stores downloadUrl and asks the user to confirm.
 * showUpdateDialog builds the progress views (pb, pctText, updateDialog) before starting the
 * DownloadThread, because downloadhandler writes into them. When the download ends, the handler
 * installs the file only if its package name and signatures match the installed app.
 */
package cn.jalvidex.merchant.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Version;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.DownloadThread;
import cn.jalvidex.merchant.utils.SoftwareUtils;
import cn.jalvidex.merchant.utils.StringUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * @Describe: 关于界面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "AboutActivity";
	
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView versionNameTextView;
	private Button checkButton;

	private String downloadUrl;
	private AlertDialog updateDialog;
	private ProgressBar pb;
	private TextView pctText;
	private String tempApkName;
	/**
	 * Created in showUpdateDialog; the progress dialog's cancel button calls cancel on it, and
	 * that dialog is shown only after this field is set.
	 */
	private DownloadThread thread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		versionNameTextView = findViewById(R.id.tv_version_name);
		checkButton = findViewById(R.id.btn_check_update);
	}

	@Override
	public void init() {
		titleTextView.setText("关于");
		String versionName = "";
		try {
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading the package info fails, the label is set to an empty string instead of
		// stopping the screen.
		versionNameTextView.setText(versionName);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		checkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.btn_check_update:
			// The loading dialog goes up before the request is sent, and every response and error
			// path in checkAppVersion and parseAppResponse dismisses it.
			showDialog();
			checkAppVersion();
			break;
		default:
			break;
		}
	}
	
	// 获取版本名称
	private String getVersionName() throws Exception{
		// 用来管理手机的APP
		PackageManager packageManager = getPackageManager();
		
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
    }
	
	// 检测APP版本信息
	private void checkAppVersion() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(RequestUrl.GET_CLIENT_VERSION_URL, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.e(TAG, jsonObject.toString());
						CheckInfo checkInfo = StringUtil.getCheckInfo(jsonObject);
						// A message code of "0" means success; any other code closes the loading
						// dialog and shows the server's own message.
						if ("0".equals(checkInfo.getMsgCode())) {
							parseAppResponse(jsonObject);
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
				});

		RequestManager.addToRequestQueue(jsonObjectRequest);
	}
	
	private void parseAppResponse(JSONObject jsonObject) {
		String versionInfo = jsonObject.optString("versionInfo");
		Log.e(TAG, "versionInfo: " + "null".equals(versionInfo));
		// The check is against the text "null", which is what a JSON null becomes when read with
		// optString.
		if (!"null".equals(versionInfo)) {
			Gson gson = new Gson();
			Version versionBean = gson.fromJson(versionInfo, Version.class);
			dismissDialog();
			// The update prompt appears only when the server's version is strictly higher. For
			// example, installed 5 and server 6 prompts; 6 and 6 shows the up-to-date toast.
			if (SoftwareUtils.getVersionCode(this) < versionBean.getVersion()) {
				downloadUrl = versionBean.getDownloadUrl();
				dealUpdate();
			} else {
				showToast("当前版本已是最新版本");
			}
		}else{
			dismissDialog();
			showToast("未查询到版本信息");
		}

	}
	
	// 处理下载进度与下载结果
	@SuppressLint("HandlerLeak")
	private Handler downloadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// what 0 carries progress as a string. For example, "42" shows "42%" and sets the bar
			// to 42 of its maximum of 100. what 1 means the download finished, and any other value
			// means it failed.
			if (msg.what == 0) {
				String pct = (String) msg.obj;
				pctText.setText(pct + "%");
				pb.setProgress(Integer.parseInt(pct));
			} else if (msg.what == 1) {
				updateDialog.dismiss();
				// The file is handed to the installer only after its package name and signatures
				// match the running app; otherwise an update-failed toast is shown.
				if (isSignedAsInstalled(SoftwareUtils.getApkFilePath(tempApkName))) {
					SoftwareUtils.startInstall(AboutActivity.this, tempApkName);
				} else {
					showToast("更新失败");
				}
			} else {
				showToast("更新失败");
			}
		}

	};
	
	// 校验下载的安装包与当前应用包名及签名一致
	private boolean isSignedAsInstalled(String apkPath) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		// Returns false when the archive can't be parsed, carries no signatures, or belongs to a
		// different package.
		if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element, so both the count and the
			// order must match.
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void dealUpdate() {
		// This file name is also read by downloadhandler to find the finished download, so it must
		// be set before the download starts.
		tempApkName = "CheCheHui_Merchant.apk";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("检测到有更新");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Without external storage, no download starts and only a toast is shown.
				if (!SoftwareUtils.hasSDCard(AboutActivity.this)) {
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
			}
		});
		
		builder.create().show();		
	}
	
	private void showUpdateDialog(String downloadUrl, String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		View view = View.inflate(this, R.layout.com_dialog_progress, null);
		pctText = view.findViewById(R.id.pct_message);
		pb = view.findViewById(R.id.progressBar1);
		// The maximum of 100 matches the percentage values that downloadhandler passes to
		// setProgress.
		pb.setMax(100);
		builder.setView(view);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				thread.cancel();
			}
		});
		
		updateDialog = builder.create();
		updateDialog.show();
		// The target file uses the same name that downloadhandler later checks and installs.
		File file = new File(SoftwareUtils.getApkFilePath(fileName));
		thread = new DownloadThread(downloadUrl, file, downloadhandler);
		thread.start();
	}
}
