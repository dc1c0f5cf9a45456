/*
 * Shows the statistics for one consumption item that another screen passes in through the Intent
 * as a serialized ProductSell, along with a "type" string that sets the date label. onCreate reads
 * both extras before findViews, init and addListeners run, so init can fill every view straight
 * from productSell. The count and money figures are wrapped by setColorString, which colors only
 * the numeric part of each label. The back row is the only click target, and it closes the screen.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.ProductSell;

/**
 * 消费项目统计详情
 */
public class ProductSellDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "YesterdayProductSellActivity";
    private Context mContext;

    private LinearLayout backLinearLayout;
    private TextView titleTextView;
    private TextView dateTitleView;
    private TextView dateView;
    private TextView serviceNameView;
    private TextView serviceTypeView; //项目类型
    private TextView totalTimesView; //合计次数
    private TextView dinnerTimesView; //套餐消费
    private TextView serviceTimesView; //项目消费
    private TextView serviceMoneyView; //项目金额
    private TextView tempTimesView; //散客消费
    private TextView tempMoneyView; //散客金额

    /**
     * Set only from the "productSell" extra in onCreate; init reads it without a null check, so
     * the caller must always supply it.
     */
    private ProductSell productSell;
    /**
     * Compared only against "day" in init; any other value gets the month label.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yesterday_productsell_layout);
        mContext = this;
        type = this.getIntent().getStringExtra("type");
        productSell = (ProductSell) this.getIntent().getSerializableExtra("productSell");

        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        backLinearLayout = this.findViewById(R.id.ll_back_operate);
        titleTextView = this.findViewById(R.id.tv_top_title);
        dateTitleView = this.findViewById(R.id.tv_date_title);
        dateView = this.findViewById(R.id.tv_date);
        serviceNameView = this.findViewById(R.id.tv_service_name);
        serviceTypeView = this.findViewById(R.id.tv_service_type);
        totalTimesView = this.findViewById(R.id.tv_total_times);
        dinnerTimesView = this.findViewById(R.id.tv_dinner_times);
        serviceTimesView = this.findViewById(R.id.tv_service_times);
        serviceMoneyView = this.findViewById(R.id.tv_service_money);
        tempTimesView = this.findViewById(R.id.tv_temp_times);
        tempMoneyView = this.findViewById(R.id.tv_temp_money);

    }

    @Override
    public void init() {
        titleTextView.setText("统计详情");
        if(type.equals("day")){
            dateTitleView.setText("统计日期");
        }else{
            dateTitleView.setText("统计月份");
        }
        dateView.setText(productSell.getDateIndex());
        serviceNameView.setText(productSell.getProductName());
        // Codes 1 to 3 map to the three ordering modes; any other code leaves the type view with
        // whatever text the layout gives it.
        switch (productSell.getProductType()) {
        case 1:
            serviceTypeView.setText("预约到店");
            break;
        case 2:
            serviceTypeView.setText("预约上门");
            break;
        case 3:
            serviceTypeView.setText("现场下单");
            break;
        default:
            break;
        }
        // Counts use coloring mode 0 because they have no leading symbol, and the money lines
        // below use mode 1 to skip the "￥".
        totalTimesView.setText(setColorString(productSell.getTotalTimes() + " 次", 0));
        dinnerTimesView.setText(setColorString(productSell.getDinnerTimes() + " 次", 0));
        serviceTimesView.setText(setColorString(productSell.getServiceTimes() + " 次", 0));
        serviceMoneyView.setText(setColorString("￥" + productSell.getServiceMoney() + " 元", 1));
        tempTimesView.setText(setColorString(productSell.getTempTimes() + " 次", 0));
        tempMoneyView.setText(setColorString("￥" + productSell.getTempMoney() + " 元", 1));
    }

    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
    }

    /**
     * Colors the text between an optional one-character prefix and a fixed two-character suffix (a
     * space plus "次" or "元"). For example, "12 次" has length 4, so the range is 0 to 2 and only
     * "12" is colored. "￥30.5 元" has length 7, so the range is 1 to 5 and only "30.5" is colored.
     */
    public SpannableString setColorString(String str, int type) {
        SpannableString ss = new SpannableString(str);
        // The callers always add the two-character suffix, so the string is never shorter than two
        // and end is never negative.
        int end = ss.length() - 2;
        int start;
        // Any type other than 0 skips one leading character; it does not check which character
        // that is.
        if (type == 0)
            start = 0;
        else
            start = 1;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading if text is later inserted at
        // either edge of the range.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0066CC")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back_operate:
            // Clicking the back row does the same as the system back key.
            onBackPressed();
            break;
        default:
            break;
        }
    }

}
