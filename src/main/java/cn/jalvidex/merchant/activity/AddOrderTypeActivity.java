/*
 * Lets the user choose how to start a member service order: the mobile entry opens
 * AddOrderFromMobileActivity, the carcard entry opens AddOrderFromCarcardActivity, and the back
 * area leaves.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;

/**
 * 会员服务开单，先选择开单方式
 */
public class AddOrderTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AddOrderTypeActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView fromMobileView;
	private TextView fromCarcardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addorder_type_layout);
		mContext = this;
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		fromMobileView = findViewById(R.id.tv_from_mobile);
		fromCarcardView = findViewById(R.id.tv_from_carcard);

	}

	@Override
	public void init() {
		titleTextView.setText("会员服务开单");
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
		fromMobileView.setOnClickListener(this);
		fromCarcardView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch builds its own intent; this screen is not finished, so when the order screen
		// calls finish the user lands back here and can start another order.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;
		case R.id.tv_from_mobile:
			intent = new Intent(mContext, AddOrderFromMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_from_carcard:
			intent = new Intent(mContext, AddOrderFromCarcardActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
