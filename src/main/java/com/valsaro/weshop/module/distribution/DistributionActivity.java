/*
 * Shows a transparent top bar over a tab strip and a ViewPager with one page per entry in the tab
 * list loaded from AppConfig. onCreate fills mTabs before initView, because the page adapter and
 * the page listener read activity.mTabs directly for counts, titles and category arguments. An
 * optional "tabIndex" extra picks the first page shown. Top bar menu clicks come back through
 * onTopBarSelected, which either goes back or opens the distribution search screen.
 */
package com.valsaro.weshop.module.distribution;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.FontLoader;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;

import java.util.List;

public class DistributionActivity extends BaseSwipeBackActivity implements
        OnClickListener, InitSimpleTopBar {
    /**
     * These values become the view ids of the top bar menu items, and onTopBarSelected matches
     * selectedView.getId() against them.
     */
    private static final int MENU_LEFT = 2;
    private static final int MENU_RIGHT = 4;
    private static final int MENU_MIDDLE = 3;

    private ViewPager mViewPager;
    private DistributionPageAdapter mAdapter;
    private TextView mTvProprietary;
    private TextView mTvDistribution;
    private View mMiddleView;
    private int pos = 0;
    private SimpleTopBar mTopBar;
    private PagerSlidingTabStrip mTabIndicator;

    /**
     * Package-private so the adapter and page listener in this package can read it.
     */
    List<CatTab> mTabs;
    private int productType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distribution);

        getSupportActionBar().hide();
        // Must run before initView, since setAdapter makes the pager ask the adapter for a count
        // taken from this list.
        mTabs = AppConfig.getInstance().getFenxiaoTabs();
        initView();
    }

    private void initView() {
        useMyOwnGesture = false;
        mTopBar = (SimpleTopBar) findViewById(R.id.top_bar);
        // Alpha 0 makes the bar's background fully transparent over the content.
        mTopBar.getBackground().setAlpha(0);
        onSimpleTopBarCreate(mTopBar);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new DistributionPageAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.title_text_color));
        mTabIndicator.setTextColor(getResources().getColor(R.color.second_text_color));
        mTabIndicator.setTypeface(FontLoader.getTypeface(getResources()), Typeface.NORMAL);
        mTabIndicator.setShouldExpand(true);

        // Optional start tab passed as an int extra
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("tabIndex")) {
            int tabIndex = intent.getIntExtra("tabIndex", 0);
            // Out-of-range values are ignored: with three tabs, a tabIndex of 3 or -1 leaves the
            // pager on page 0.
            if (tabIndex < mTabs.size() && tabIndex >= 0) {
                mViewPager.setCurrentItem(tabIndex);
            }
        }

        // Added after the optional setCurrentItem call, so selecting the start page does not send
        // an analytics event; only later page changes do.
        mViewPager.setOnPageChangeListener(new DistributionPageChangeListener(this));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar topBar) {
        topBar.clear();
        topBar.setMiddleTuanLayoutVisible(false);
        topBar.setMiddleTextViewVisible(true);
        // Fully transparent colour, matching the zero alpha set in initView.
        topBar.setBackground("#00000000");
        topBar.addLeftMenu(MENU_LEFT, R.drawable.left_arrow, 0, R.drawable.bg_top_bar_item);
        topBar.setMiddleText(getString(R.string.category));
        topBar.setTitleColorResource(R.color.second_text_color);
        topBar.addRightMenu(MENU_RIGHT, R.drawable.icon_search_item, 0, R.drawable.bg_top_bar_item);
    }

    @Override
    public void onTopBarSelected(View selectedView) {
        // Only the left and right menu ids are handled; any other view id falls through to the
        // empty default.
        switch (selectedView.getId()) {
            case MENU_LEFT:
                onBackPressed();
                break;

            case MENU_RIGHT:// 搜索
                IntentUtils.startActivityAnimFromLeft(DistributionActivity.this, new Intent(
                        DistributionActivity.this, DistributionSearchActivity.class));
                break;
            default:
                break;
        }
    }
}
