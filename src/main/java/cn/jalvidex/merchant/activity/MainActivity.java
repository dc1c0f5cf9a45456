/*
 * Shows the store home page after login, reading the User that LoginActivity saved under "user" to
 * display the welcome name, shop name and logo. Four buttons each open a feature screen on top of
 * this one. init must run before the logo is loaded because it builds optionsShopIcon. Exiting
 * needs two back presses within 2 seconds.
 */
package cn.jalvidex.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvidex.merchant.AppManager;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.User;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.SPUtils;
import cn.jalvidex.merchant.views.RoundCornerImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: MainActivity
 * @Description: 主页
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private Context mContext;
    private TextView welcomeView, shopnameView; // 欢迎视图, 店铺名称
    private RoundCornerImageView shopIconImageView; // 店铺LOGO
    private Button orderManageView, memberManageView, dataView, aboutView;
    /**
     * 图片加载工具
     */
    private DisplayImageOptions optionsShopIcon; // LOGO options
    private boolean isBackPressed = false; // 标记是否双击了返回键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        mContext = this;
        findViews();
        init();
        addListeners();
        // The logo URL is PLATFORM_PIC_HOST followed by the store's logo path; optionsShopIcon was
        // built in init just before.
        ImageLoader.getInstance().displayImage(
                RequestUrl.PLATFORM_PIC_HOST + SPUtils.getObject(mContext, "user", User.class).getStore().getLogo(),
                shopIconImageView, optionsShopIcon);
    }

    @Override
    public void findViews() {
        welcomeView = findViewById(R.id.tv_welcome);
        shopnameView = findViewById(R.id.tv_shopname);
        shopIconImageView = findViewById(R.id.iv_shopicon);
        orderManageView = findViewById(R.id.btn_order_manage);
        memberManageView = findViewById(R.id.btn_member_manage);
        dataView = findViewById(R.id.btn_data);
        aboutView = findViewById(R.id.btn_about);
    }

    @Override
    public void init() {
        // Each call reads and deserializes the stored user again, which relies on LoginActivity
        // having saved it before starting this screen.
        welcomeView.setText("您好：" + SPUtils.getObject(mContext, "user", User.class).getUsername());
        shopnameView.setText(SPUtils.getObject(mContext, "user", User.class).getStore().getName());
        initImageOptions();
    }

    /**
     * 
     * @Title: initImageOptions
     * @Description: 初始化图片加载工具
     */
    private void initImageOptions() {
        // Caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4,
        // and resetting the view keeps an old image from showing while loading.
        optionsShopIcon = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();
    }

    @Override
    public void addListeners() {
        orderManageView.setOnClickListener(this);
        memberManageView.setOnClickListener(this);
        dataView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button starts a new screen, and MainActivity stays underneath it on the stack.
        switch (v.getId()) {
        case R.id.btn_order_manage:
            Intent intent = new Intent(mContext, OrderTypeActivity.class);
            startActivity(intent);
            break;

        case R.id.btn_member_manage:
            Intent intent2 = new Intent(mContext, MemberManageActivity.class);
            startActivity(intent2);
            break;

        case R.id.btn_data:
            Intent intent3 = new Intent(mContext, DataTypeActivity.class);
            startActivity(intent3);
            break;

        case R.id.btn_about:
            Intent intent4 = new Intent(mContext, AboutActivity.class);
            startActivity(intent4);
            break;
        default:
            break;
        }
    }

    /**
     * 双击退出提示
     */
    private void doublePressBackToast() {
        // Same double-press logic as the login screen: the first press arms the flag and a
        // 2-second timer clears it.
        if (!isBackPressed) {
            isBackPressed = true;
            showToast("再次点击返回退出程序");
        } else {
            MobclickAgent.onKillProcess(MainActivity.this); // 友盟统计应用退出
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
            // Consumes the back key so that the default finish does not run.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
