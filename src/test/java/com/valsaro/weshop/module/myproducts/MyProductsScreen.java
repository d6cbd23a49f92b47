/*
 * Opens My products and reaches into its pages. Each tab fragment holds a ViewPager whose adapter
 * items are MyProductsFragment pages, and rows are read only after the list is forced through a
 * layout. The lookups return null or -1 while a tab or page isn't there yet, so tests can poll
 * them with waitFor.
 */
package com.valsaro.weshop.module.myproducts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valsaro.weshop.R;

import org.robolectric.Robolectric;

/**
 * My products as the shop home opens it, and its pages and rows.
 */
public final class MyProductsScreen {

    private MyProductsScreen() {
    }

    public static MyProductsActivity open() {
        // The intent names the activity by package and class explicitly.
        return Robolectric.buildActivity(MyProductsActivity.class,
                new Intent().setClassName("com.valsaro.weshop", MyProductsActivity.class.getName()))
                .setup().get();
    }

    /** The own products' page (0 on sale, 1 off the shelf), or null while it is not shown. */
    static MyProductsFragment page(MyProductsActivity activity, int index) {
        return page(activity, ZyProductsFragment.class, R.id.viewPager, index);
    }

    private static MyProductsFragment page(MyProductsActivity activity, Class<? extends Fragment> tab,
            int pagerId, int index) {
        // Finds the tab fragment by its class name used as a tag. A missing fragment, or one
        // without a view, means the tab isn't shown yet.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tab.getName());
        if (shown == null || shown.getView() == null) {
            return null;
        }
        ViewPager pager = (ViewPager) shown.getView().findViewById(pagerId);
        return (MyProductsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The number of rows the own products' page shows, -1 while it is not there. */
    public static int count(MyProductsActivity activity, int index) {
        MyProductsFragment page = page(activity, index);
        // A null mAdapter means the page hasn't loaded, which returns -1 the same way a missing
        // page does.
        return page == null || page.mAdapter == null ? -1 : page.mAdapter.getCount();
    }

    /** A row of the page, laid out. */
    public static View row(MyProductsActivity activity, int index, int position) {
        return row(page(activity, index), position);
    }

    /** A row of the distributed products' page (0 on sale, 1 off the shelf), or null. */
    public static View fxRow(MyProductsActivity activity, int index, int position) {
        return row(page(activity, FxProductsFragment.class, R.id.myproduct_pager, index), position);
    }

    static View row(MyProductsFragment page, int position) {
        if (page == null || page.mListView == null) {
            return null;
        }
        ListView list = layout(page.mListView);
        // Headers take the first child positions, so position is shifted past them; getChildAt
        // returns null if that row wasn't laid out.
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    public static <T extends AbsListView> T layout(T list) {
        // Measures the list at exactly 480 by 4000 pixels and lays it out at that size, so it
        // creates child views for its rows; a list that was never laid out has no children to
        // return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }
}
