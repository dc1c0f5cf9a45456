/*
 * Offers a menu of non-member order categories. The pending, completed and cancelled entries each
 * open TempOrderListActivity with the status extra set to 1, 2 or 0 respectively, the top-right
 * action opens AddTempOrderActivity, and the back control closes the screen.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;

public class TempOrderTypeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TempOrderTypeActivity";

	private Context mContext;

	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView rightOperateView;
	private TextView tempOrderView;
	private TextView completedTempOrderView;
	private TextView canceldTempOrderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporder_type_layout);

		mContext = this;

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		rightOperateView = findViewById(R.id.tv_right_operate);
		tempOrderView = findViewById(R.id.tv_temporder);
		completedTempOrderView = findViewById(R.id.tv_completed_temporder);
		canceldTempOrderView = findViewById(R.id.tv_canceld_temporder);
	}

	@Override
	public void init() {
		titleTextView.setText("非会员订单管理");
		// The right-hand action is turned visible here, which exposes the add-order entry on this
		// screen.
		rightOperateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		rightOperateView.setOnClickListener(this);
		tempOrderView.setOnClickListener(this);
		completedTempOrderView.setOnClickListener(this);
		canceldTempOrderView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The list intent is built up front and shared by the three list entries; the add entry
		// replaces it with its own intent, and the back entry ignores it.
		Intent intent = new Intent(mContext, TempOrderListActivity.class);
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_right_operate:
			intent = new Intent(mContext, AddTempOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_temporder:
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		case R.id.tv_completed_temporder:
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
		case R.id.tv_canceld_temporder:
			intent.putExtra("status", 0);
			startActivity(intent);
			break;
		}
	}

}
