/*
 * Base class for the app's screens that registers each activity with AppManager, logs lifecycle
 * calls, adds slide transitions to every start and finish, and gives subclasses toast and
 * progress-dialog helpers. Subclasses supply init, findViews and addListeners and call them from
 * their own onCreate. An idle-exit timer is shared through static ClientData fields: onStop
 * schedules a task that exits the whole app after ten minutes, and onCreate or onResume of any
 * subclass cancels it. Returning to or opening any screen within ten minutes therefore keeps the
 * app running.
 */
package cn.jalvidex.merchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jalvidex.merchant.AppManager;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.TimerTask;

public abstract class BaseActivity extends Activity {

	// 初始化参数
	public abstract void init();

	// 初始化控件
	public abstract void findViews();

	// 添加监听器
	public abstract void addListeners();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		MobclickAgent.setDebugMode(true);// 调试状态
		
		AppManager.getAppManager().addActivity(this); // 所有的activity加入管理器
		
		Log.e(getComponentName().getClassName(), "onCreate()");
		
		// A newly created screen counts as the user coming back, so any pending ten-minute exit
		// task from an earlier onStop is dropped here.
		if (ClientData.timerTask != null) {
			ClientData.timerTask.cancel();
			ClientData.timerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(getComponentName().getClassName(), "onDestroy()");
	}
	
	/**
	 * 添加动画效果跳转
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applied right after the start so the new screen slides in from the right; every subclass
		// gets this because it overrides both start methods.
		overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the reverse pair of animations so closing slides the opposite way to opening.
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}

	/**
	 * 显示Toast 根据字符串信息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示Toast 根据资源文件文字
	 * 
	 * @param resid
	 */
	public void showToast(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * 网络请求出错时显示提示（超时或请求失败）
	 * 
	 * @param error
	 */
	public void showRequestErrorToast(VolleyError error) {
		// Only a Volley TimeoutError gets the timeout message; every other VolleyError, including
		// server and parse errors, gets the generic request-failed text.
		if (error instanceof TimeoutError) {
			showToast(R.string.timeout_error);
		} else {
			showToast(R.string.net_request_error);
		}
	}

	/**
	 * 请求提交时显示进度条
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 通用提示对话框
	 */
	public void showDialog() {
		// Skips showing when the activity is finishing, since a dialog cannot be attached to a
		// window that is going away.
		if (!isFinishing()) {
			// 创建并显示进度条提示框
			if (progressDialog == null) {
				// The dialog is built once per activity and reused; later calls only reset the
				// message and show it again, so the key listener is attached just this once.
				progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.data_loding));			
				progressDialog.setOnKeyListener(onKeyListener);
			} else {
				progressDialog.setMessage(getResources().getString(R.string.data_loding));
				progressDialog.show();
			}
		}
	}
	
	/**
	 * 通用提示对话框
	 * @param msg 提示文字
	 */
	public void showDialog(String msg) {
		if (!isFinishing()) {
			// 创建并显示进度条提示框
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", msg);				
				progressDialog.setOnKeyListener(onKeyListener);
			} else {
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		}
	}
	
	/**
	 * 取消进度条提示框
	 */
	public void dismissDialog() {
		if(!isFinishing()){
			// Dismissing a dialog that was never created or is already hidden is a no-op, so
			// callers may call this on every path.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 监听返回键关闭进度条
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back key down hides the dialog and cancels requests tagged "CCHVolley"; returning
			// true for every key means the dialog itself never handles a key, so back never closes
			// it by default.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
				RequestManager.cancelPendingRequests("CCHVolley"); // 取消对应标签的网络请求
			}
			return true;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();	
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		
		Log.e(getComponentName().getClassName(), "onResume()");
		
		// Same cancellation as onCreate, so resuming a screen within ten minutes of leaving stops
		// the scheduled app exit.
		if (ClientData.timerTask != null) {
			ClientData.timerTask.cancel();
			ClientData.timerTask = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		
		Log.e(getComponentName().getClassName(), "onPause()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();	
		// The activity is stored before the comparison so the check below uses this instance.
		ClientData.currentActivity = this;
		
		Log.e(getComponentName().getClassName(), "onStop()");
		
		// The exit task is scheduled only when this activity is the one AppManager reports as
		// current.
		if (ClientData.currentActivity == AppManager.getAppManager().currentActivity()) {
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					Log.e("TimerTask", "后台停留到时间了");
					MobclickAgent.onKillProcess(getApplicationContext());
					AppManager.getAppManager().appExit();
				}
			};
			
			ClientData.timerTask = timerTask;			
			// 10*60*1000 = 600000 ms, ten minutes; the task runs on ClientData.timer's thread,
			// reports the kill to analytics and then exits through AppManager.
			ClientData.timer.schedule(ClientData.timerTask, 10*60*1000); // 后台停留10分钟
		}
	}	
	
	@Override
	public void onBackPressed() { // 返回时从管理器中结束当前activity
		super.onBackPressed();
		
		Log.e(getComponentName().getClassName(), "onBackPressed()");
		// super.onBackPressed already finishes the activity; this also removes it from
		// AppManager's tracking.
		AppManager.getAppManager().finishActivity(this);
	};
}
