/*
 * Shows the seller's distribution products in a two-tab pager: the first tab lists items on sale
 * and the second lists items taken off the shelf. Each tab is a MyProductsFragment built with
 * arguments that give its shelf status and the distribution product type. Pages live in the child
 * fragment manager, and getItem first reuses a page already registered under its switcher tag. The
 * add button logs an analytics event and opens HomeActivity on its goods-choosing tab.
 */
package com.valsaro.weshop.module.myproducts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.FontLoader;
import com.valsaro.weshop.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

public class FxProductsFragment extends BaseFragment implements View.OnClickListener{

    private ViewPager mViewPager;
    private MyProductPageAdapter mAdapter;
    private PagerSlidingTabStrip mTabIndicator;

    /** 添加宝贝 **/
    private TextView mTvAdd;
    private View mAddProductView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied. initView
        // runs only after mFragmentView is set.
        mFragmentView = inflater.inflate(R.layout.fx_products_fragment,null);
        initView();
        return mFragmentView;
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.myproduct_pager);

        // Uses the child fragment manager because the pages are nested inside this fragment, and
        // getItem looks up existing pages in that same manager.
        mAdapter = new MyProductPageAdapter(this, getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);

        // Set after the pager has its adapter, because the strip reads page titles from that
        // adapter and needs it to be present.
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.base_text_red_color));
        mTabIndicator.setTextColor(getResources().getColor(R.color.base_text_black_color_1));
        mTabIndicator.setTypeface(FontLoader.getTypeface(getResources()), 0);
        mTabIndicator.setShouldExpand(true);

        mTvAdd = (TextView) findViewById(R.id.tv_add_product);
        mTvAdd.setText(getActivity().getString(R.string.home_new_products));

        mAddProductView = findViewById(R.id.btn_add_product);
        mAddProductView.setOnClickListener(this);
    }


    /**
     * Static, so it holds only the explicit fragment reference and not a hidden outer-class
     * reference.
     */
    static class MyProductPageAdapter extends FragmentPagerAdapter {

        final FxProductsFragment fragment;

        public MyProductPageAdapter(FxProductsFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the off-shelf title, matching the two pages that
            // getCount reports.
            if (position == 0){
                return "出售中";
            }else {
                return "已下架";
            }
        }

        /**
         * The keys "extra_status_type" and "type_product" carry the shelf status and the product
         * type to the new MyProductsFragment. Position 0 gets STATUS_ON_SHELL, and every other
         * position gets STATUS_OFF_SHELL.
         */
        private Fragment generateFragment(int position){
            Bundle arg = new Bundle();
            //1是在售 -1 已下架
            if (position == 0){
                arg.putInt("extra_status_type", MyProductsFragment.STATUS_ON_SHELL);
            }else {
                arg.putInt("extra_status_type", MyProductsFragment.STATUS_OFF_SHELL);
            }
            arg.putInt("type_product", MyProductsActivity.PRODUCT_TYPE_DISTRIBUTION);
            return Fragment.instantiate(fragment.getActivity(), MyProductsFragment.class.getName(), arg);
        }

        @Override
        public Fragment getItem(int i) {
            // Looks up a page by the tag AppUtils builds from the pager id and position, so a page
            // the manager already holds is returned instead of a duplicate being created.
            Fragment existing = fragment.getChildFragmentManager().findFragmentByTag(AppUtils.buildSwitcherTag(R.id.myproduct_pager, i));
            return existing == null ? generateFragment(i) : existing;
        }

        @Override
        public int getCount() {
            // Fixed at two; adding a tab also needs new branches in getPageTitle and
            // generateFragment, which now treat every non-zero position as off shelf.
            return 2;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_add_product:
                // Logs the add-goods click with label "2" against the application context.
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "2");
                final Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The "tabIndex" extra tells HomeActivity to open on its CHOOSE_GOODS tab.
                intent.putExtra("tabIndex", HomeActivity.CHOOSE_GOODS);
                IntentUtils.startActivityAnimFromLeft(getActivity(), intent);
                break;
            default:
                break;
        }
    }
}
