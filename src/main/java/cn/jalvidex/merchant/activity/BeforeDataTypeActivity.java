/*
 * Menu for past statistics, opened with a "type" extra of "day" or "month" that sets the title and
 * is passed unchanged to each of the four report screens it links to. Tapping income, product
 * sales, new members or parts sales opens that report for the same period.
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
 * 运营报表-》往日数据统计
 *
 */
public class BeforeDataTypeActivity extends BaseActivity implements View.OnClickListener {

	// 调试TAG
	private static final String TAG = "YesterdayDataTypeActivity"; 

	// context
	private Context mContext;
	
	// 控件
	private LinearLayout backLinearLayout;
	/**
	 * The four item views below the title double as the clickable menu entries.
	 */
	private TextView titleTextView, incomeView, productSellView, memberView, salesPartsView;
	
	/**
	 * Period chosen by the caller; holds "day" for daily statistics and any other value is treated
	 * as monthly.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_yesterday_data_type_layout);
		mContext = this;
		
		// Read before init because init branches on it; the extra must be present, since init
		// calls equals on it.
		type = getIntent().getStringExtra("type");
		
		// findViews must run first, because init writes to titleTextView and addListeners
		// registers on every looked-up view.
		findViews();	
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);	
		titleTextView = findViewById(R.id.tv_top_title);
		incomeView = findViewById(R.id.tv_income);
		productSellView = findViewById(R.id.tv_product_sell);
		memberView = findViewById(R.id.tv_member);
		salesPartsView = findViewById(R.id.tv_sales_parts);
	}

	@Override
	public void init() {		
		// Any value other than "day", such as "month", gets the monthly title.
		if (type.equals("day")) { // 往日数据统计
			titleTextView.setText("往日数据统计");
		} else { // 往月数据统计
			titleTextView.setText("往月数据统计");
		} 		
	}	

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);	
		incomeView.setOnClickListener(this);
		productSellView.setOnClickListener(this);
		memberView.setOnClickListener(this);
		salesPartsView.setOnClickListener(this);
	}	
	
	@Override
	public void onClick(View v) {
		// Each report entry forwards the same type so the target screen shows daily or monthly
		// figures matching this menu.
		switch (v.getId()) {
			case R.id.tv_income:  // 营业收入
				Intent toIncomeDataIntent = new Intent(mContext, IncomeDataActivity.class);
				toIncomeDataIntent.putExtra("type", type);
				startActivity(toIncomeDataIntent);
				break;
			case R.id.tv_product_sell:  // 产品销售
				Intent toProductSellListIntent = new Intent(mContext, ProductSellListActivity.class);
				toProductSellListIntent.putExtra("type", type);
				startActivity(toProductSellListIntent);
				break;
			case R.id.tv_member: // 新增会员
				Intent toMemberDataIntent = new Intent(mContext, MemberDataActivity.class);
				toMemberDataIntent.putExtra("type", type);
				startActivity(toMemberDataIntent);
				break;
			case R.id.tv_sales_parts:  // 配件销售
				Intent toPartsListIntent = new Intent(mContext, SalePartsListActivity.class);
				toPartsListIntent.putExtra("type", type);
				startActivity(toPartsListIntent);
				break;
			case R.id.ll_back_operate: // 返回
				// Goes through BaseActivity's override, which also removes this screen from
				// AppManager.
				onBackPressed();
				break;
			default:
				break;
		}
	}	
}
