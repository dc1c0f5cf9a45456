/*
 * Shows the detail of one sold-product statistic record handed over by the list screen. onCreate
 * reads the "type" and "tjSalePart" extras, then calls findViews, init and addListeners in that
 * order, because init writes into the views that findViews looks up. The count and money values go
 * through setColorString so that only the number is coloured. The back row is the only view with a
 * listener, and it calls onBackPressed.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.TJSaleParts;
import cn.jalvidex.merchant.views.AlwaysMarqueeTextView;

/**
 * 售出商品统计详情界面
 * 
 */
public class SalePartsDataActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "YesterdaySalePartsActivity";
	private Context mContext;
	private LinearLayout backLinearLayout;
	private TextView titleTextView;
	private TextView dateTitleView;
	private TextView dateView;
	private AlwaysMarqueeTextView nameView;
	private TextView totalCountView;
	private TextView totalMoneyView;
	private TJSaleParts tjSalePart;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yesterday_saleparts_layout);
		mContext = this;
		// A type of "day" labels the record as a daily one; any other value makes init label the
		// date as a month.
		type = getIntent().getStringExtra("type");
		tjSalePart = (TJSaleParts) getIntent().getSerializableExtra("tjSalePart");
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		backLinearLayout = findViewById(R.id.ll_back_operate);
		titleTextView = findViewById(R.id.tv_top_title);
		dateTitleView = findViewById(R.id.tv_date_title);
		dateView = findViewById(R.id.tv_date);
		nameView = findViewById(R.id.tv_name);
		totalCountView = findViewById(R.id.tv_total_count);
		totalMoneyView = findViewById(R.id.tv_total_money);
	}

	@Override
	public void init() {
		titleTextView.setText("统计详情");
		if (type.equals("day")) {
			dateTitleView.setText("统计日期");
		} else {
			dateTitleView.setText("统计月份");
		}
		
		dateView.setText(tjSalePart.getDateIndex());
		nameView.setText(tjSalePart.getPname());
		totalCountView.setText(setColorString(tjSalePart.getTotalCount() + " 件", 0));
		totalMoneyView.setText(setColorString("￥" + tjSalePart.getTotalMoney() + " 元", 1));
	}

	@Override
	public void addListeners() {
		backLinearLayout.setOnClickListener(this);
	}

	/**
	 * Colours the text from start up to length-2, which expects the string to end in a space and
	 * one unit character. Type 0 starts at the first character; any other type skips one leading
	 * character, such as the currency sign. For example, "12 件" has length 4, so characters 0 to 2
	 * ("12") turn blue. "￥35.5 元" has length 7, so characters 1 to 5 ("35.5") turn blue.
	 */
	public SpannableString setColorString(String string, int type) {
		SpannableString msp = new SpannableString(string);
		int end = msp.length() - 2;
		int start;
		if (type == 0) {
			start = 0;
		} else {
			start = 1;
		}
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#0066CC")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
