/*
 * Shows login and registration as two pages of a ViewPager fed by LoginPageAdapter, with a tab
 * strip placed in the top bar's middle slot to switch between them. onCreate reads the starting
 * page from EXTRA_LOGIN_TYPE, builds the pager and top bar, then selects that page. goLogin lets
 * other code switch back to the login page and pass it a tag for refreshing its login details.
 */
package com.valsaro.weshop.module.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.SimpleTopBar;

/**
 * 登录
 */
public class LoginActivity extends BaseSwipeBackActivity implements SimpleTopBar.InitSimpleTopBar {

    private ViewPager mViewPager;

    private LoginPageAdapter mAdapter;

    private View backBtn;

    private SimpleTopBar mTopBar;

    private PagerSlidingTabStrip mTabIndicator;

    /**
     * Index of the page to open: 0 is the login page and 1 the register page, as LoginPageAdapter
     * builds them. It defaults to 0 when the extra is absent.
     */
    private int type = 0;
    public static final String EXTRA_LOGIN_TYPE = "extra_login_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initExtras();
        initView();
        useMyOwnGesture = false;
        getSupportActionBar().hide();
        // Runs after initView, so the pager already has its adapter when the page is selected.
        mViewPager.setCurrentItem(type);
    }

    private void initExtras() {
        type = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, 0);
    }

    /**
     * 切换到登录页并刷新登录信息
     */
    public void goLogin(String fragmentTag) {
        mViewPager.setCurrentItem(0);
        // Finds page 0's fragment by the tag AppUtils.buildSwitcherTag gives for the pager id and
        // position 0, the same lookup LoginPageAdapter.getItem uses.
        LoginFragment mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(AppUtils.buildSwitcherTag(R.id.vp_login, 0));
        mLoginFragment.refreshLoginInfo(fragmentTag);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_login);
        mAdapter = new LoginPageAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTopBar = (SimpleTopBar) findViewById(R.id.simple_top_bar);

        onSimpleTopBarCreate(mTopBar);
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar mSimpleTopBar) {
        mSimpleTopBar.clear();
        mSimpleTopBar.setMiddleTuanLayoutVisible(true);
        mSimpleTopBar.setMiddleTextViewVisible(false);
        // The background is fully transparent.
        mSimpleTopBar.setBackground("#00000000");
        LayoutInflater inflater = LayoutInflater.from(this);
        View customIndicatorLayout = inflater.inflate(R.layout.layout_login_pagr_indicator, null);
        mTabIndicator = (PagerSlidingTabStrip) customIndicatorLayout.findViewById(R.id.tabs);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.pink));
        mTabIndicator.setTextColor(getResources().getColor(R.color.gray));
        // Binding the strip to the pager makes its tabs follow page changes and switch pages, with
        // titles taken from the adapter's getPageTitle.
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // The back item uses id 1, which onTopBarSelected matches in order to call onBackPressed.
        mSimpleTopBar.addLeftMenu(1, R.drawable.top_button_back, 0, R.drawable.top_button_back_c);
        mSimpleTopBar.setMiddleCustomView(customIndicatorLayout);
        mSimpleTopBar.setLeftViewVisible(true);
    }

    @Override
    public void onTopBarSelected(View v) {
        switch (v.getId()) {
            case 1:
                onBackPressed();
                break;

        }
    }


}
