/*
 * About screen: a white top bar with a back menu, the app version, a check-for-update row and an
 * introduction row. initView wires the top bar and the two rows, and refreshView fills in the
 * version label. onClick either starts an update check when a network is available or opens the
 * introduction page in WebViewActivity. The left menu id MENU_LEFT is matched in onTopBarSelected
 * to go back.
 */
package com.valsaro.weshop.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.SimpleTopBar;

public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener, SimpleTopBar.InitSimpleTopBar {

    private static final int MENU_LEFT = 1;
    private SimpleTopBar mTopBar;
    private View mCheckUpdateView;
    private View mIntroduceView;
    private TextView mVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weshop_activity_about);
        getSupportActionBar().hide();
        initView();
        refreshView();
    }

    private void initView() {
        mTopBar = (SimpleTopBar) findViewById(R.id.simple_topbar);
        // The top bar is configured here, right after mTopBar is assigned, because
        // onSimpleTopBarCreate works through that field.
        onSimpleTopBarCreate(mTopBar);
        mCheckUpdateView = findViewById(R.id.fl_check_update);
        mIntroduceView = findViewById(R.id.fl_introduce);
        mVersionView = (TextView) findViewById(R.id.tv_version);
        mCheckUpdateView.setOnClickListener(this);
        mIntroduceView.setOnClickListener(this);
    }

    private void refreshView() {
        String verson = AppUtils.getVersionName(this);
        // A version reported as "unknown" (in any letter case) leaves the label as laid out, so no
        // "v unknown" text appears.
        if (!verson.equalsIgnoreCase("unknown")) {
            mVersionView.setText("当前版本 v" + verson);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_check_update:
                // The network is checked first, so the user gets an error toast instead of an
                // update check that cannot connect. When it is connected, a "checking" toast
                // appears before the check starts.
                if (AppUtils.isNetworkConnected(WeShopApplication.getApp())) {
                    AppUtils.showToastRes(R.string.weshop_text_checking_update);
                    AppUtils.checkForUpdate(this, true);
                } else {
                    AppUtils.showToastRes(R.string.weshop_tip_network_error);
                }
                break;
            case R.id.fl_introduce:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://m.shop.example/xiaodian_help/about.html");
                intent.putExtra("title", "小店介绍");
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
        }
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar simpleTopBar) {
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.module_setting_about_weshop);
        mTopBar.setTitleColorResource(R.color.title_color);
        // The id MENU_LEFT registered here is the one onTopBarSelected matches against the tapped
        // view's id.
        simpleTopBar.addLeftMenu(MENU_LEFT, R.drawable.btn_back_normal, 0, R.drawable.btn_back_pressed);
    }

    @Override
    public void onTopBarSelected(View view) {
        switch (view.getId()) {
            case MENU_LEFT:
                onBackPressed();
                break;
        }
    }
}
