/*
 * Entry screen for member management offering two links, one opening MemberListActivity and the
 * other MemberRechargeListActivity, while the back row acts like the system back. onCreate binds
 * views in findViews, sets the title in init and registers clicks in addListeners, in that order,
 * since the later two use the fields findViews fills.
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
 * 会员管理首页
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MemberManageActivity";
    private Context mContext;

    private LinearLayout backLinearLayout;
    private TextView titleTextView;
    private TextView memberManageView;
    private TextView rechargeManageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage_layout);
        mContext=this;
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        backLinearLayout= findViewById(R.id.ll_back_operate);
        titleTextView= findViewById(R.id.tv_top_title);
        memberManageView= findViewById(R.id.tv_member_manage);
        rechargeManageView= findViewById(R.id.tv_recharge_manage);
    }

    @Override
    public void init() {
        titleTextView.setText("会员管理");
    }

    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
        memberManageView.setOnClickListener(this);
        rechargeManageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_member_manage:
                // No extras are passed, so MemberListActivity starts on the first page of ordinary
                // members with no phone filter.
                Intent intent=new Intent(mContext,MemberListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_recharge_manage:
                Intent intent1=new Intent(mContext,MemberRechargeListActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_back_operate:
                onBackPressed();
                break;
        }
    }
}
