/*
 * Tests the distribution market on HomeActivity's default tab. DistributionHomeFragment holds a
 * ViewPager with one DistributionFragment for each category tab from AppConfig, and its top bar
 * opens search and My Products. openMarket must run first: it signs in, builds HomeActivity and
 * stores the fragment in market, which page and topBarMenu then use. Product lists come from the
 * backend's beibei.ctc.fenxiao.product.search method, whose last parameters the tests inspect.
 * settle advances the main looper by 100 ms so that posted UI work runs.
 */
package com.valsaro.weshop.module.distribution;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductApi;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distribution market: home's market tab, its search, and the one-tap add. */
@RunWith(RobolectricTestRunner.class)
public class DistributionMarketTest extends BackendTestSupport {

    private Account seller;
    private DistributionHomeFragment market;

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs in and opens the home screen on its default tab, the market. */
    private HomeActivity openMarket() throws Exception {
        seller = signIn("13800000001", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(WeShopApplication.getApp(), HomeActivity.class)).setup().get();
        // The market fragment is found by its class name, which serves as its fragment tag.
        market = (DistributionHomeFragment) home.getSupportFragmentManager()
                .findFragmentByTag(DistributionHomeFragment.class.getName());
        return home;
    }

    private DistributionFragment page(int position) {
        ViewPager pager = (ViewPager) market.getView().findViewById(R.id.vp_content_distribution);
        // The page is switched without smooth scrolling and the looper is settled so the pager
        // creates it; instantiateItem is then used to read that position's fragment.
        pager.setCurrentItem(position, false);
        settle();
        return (DistributionFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static Intent topBarMenu(DistributionHomeFragment market, int menuId) {
        // onTopBarSelected only needs the clicked view's id, so a bare View with the menu id is
        // enough; the intent that the selection starts is returned.
        View item = new View(market.getActivity());
        item.setId(menuId);
        market.onTopBarSelected(item);
        return shadowOf(market.getActivity()).getNextStartedActivity();
    }

    @Test
    public void browsesOneTabPerCategoryWithAdsRefreshAndLoadMore() throws Exception {
        ProductState st = ProductApi.state(backend);
        int before = st.market.size();
        // Fifty extra products fill the first page of 50 rows and leave more behind it, so
        // mCanLoadMore is true and a second page can load.
        for (int i = 0; i < 50; i++) {
            st.addMarketProduct("积木 " + i, "智趣", "toy", "", 5900, 6900,
                    new ProductState.Sku("盒", 3900, 5));
        }
        openMarket();
        List<CatTab> tabs = AppConfig.getInstance().getFenxiaoTabs();
        ViewPager pager = (ViewPager) market.getView().findViewById(R.id.vp_content_distribution);
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        assertEquals(tabs.get(1).desc, pager.getAdapter().getPageTitle(1));

        final DistributionFragment all = page(0);
        waitFor(() -> all.mAdapter.getCount() == 50);
        assertTrue(all.mCanLoadMore);
        waitFor(() -> all.mAdsViewPager.isShown() && all.mAdsViewPager.getAdapter().getCount() > 0);

        // Selecting the last row triggers loading more. The second page brings the count to the
        // original market plus 50, and the request carries page 2.
        all.mListView.setSelection(all.mListView.getCount() - 1);
        waitFor(() -> all.mAdapter.getCount() == before + 50);
        assertEquals("2", backend.lastParams("beibei.ctc.fenxiao.product.search").get("page"));

        st.addMarketProduct("新品 学饮杯", "乐食", "babythings", "", 3900, 4900,
                new ProductState.Sku("杯", 1900, 9));
        // Pull-to-refresh reloads from the first page, so the newest product comes first and the
        // count drops back to one page of 50.
        all.mPullRefreshListView.setRefreshing();
        waitFor(() -> !all.mPullRefreshListView.isRefreshing());
        assertEquals("新品 学饮杯", all.mAdapter.getItem(0).title);
        assertEquals(50, all.mAdapter.getCount());

        // Finds the tab whose cat is shoes; if several match the last one wins, and if none
        // matches the index stays -1.
        int shoesTab = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if ("shoes".equals(tabs.get(i).cat)) {
                shoesTab = i;
            }
        }
        final DistributionFragment shoes = page(shoesTab);
        waitFor(() -> shoes.mAdapter.getCount() == 1);
        assertEquals("软底学步鞋", shoes.mAdapter.getItem(0).title);
        // The shoes tab has no ads pager, so its mAdsViewPager field stays null.
        assertNull(shoes.mAdsViewPager);
    }

    @Test
    public void searchFindsByKeywordKeepsHistoryAndSkipsAnEmptyKeyword() throws Exception {
        openMarket();
        // Menu id 4 opens the search screen, and id 2 later opens My Products.
        Intent intent = topBarMenu(market, 4);
        DistributionSearchActivity search = Robolectric.buildActivity(
                DistributionSearchActivity.class, intent).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edt_search);
        field.requestFocus();
        // A blank keyword sent with Enter must not produce a search carrying a keyword, and must
        // show neither the history nor a result list.
        field.setText("  ");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        Map<String, String> sent = backend.lastParams("beibei.ctc.fenxiao.product.search");
        assertTrue(sent == null || !sent.containsKey("keyword"));
        assertTrue(search.findViewById(R.id.history_list).getVisibility() != View.VISIBLE
                && !search.mPullRefreshListView.isShown());

        field.setText("童趣");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Only the keyword's two products match (the market's own tabs may still be loading).
        waitFor(() -> search.mAdapter.getCount() == 2);
        assertTrue(search.mPullRefreshListView.isShown());
        search.finish();

        // A second search screen built from the same intent lists the earlier keyword as the first
        // history row; tapping that row runs the search again.
        final DistributionSearchActivity again = Robolectric.buildActivity(
                DistributionSearchActivity.class, intent).setup().get();
        ListView history = (ListView) again.findViewById(R.id.history_list);
        assertTrue(history.isShown());
        assertEquals("童趣", history.getAdapter().getItem(0));
        View row = history.getAdapter().getView(0, null, history);
        history.performItemClick(row, 0, 0);
        waitFor(() -> again.mAdapter.getCount() == 2);
    }

    @Test
    public void oneTapAddsToMyShopAndMyProductsListsIt() throws Exception {
        HomeActivity home = openMarket();
        final DistributionFragment all = page(0);
        waitFor(() -> all.mAdapter.getCount() > 0);
        final DisProduct first = all.mAdapter.getItem(0);
        View row = all.mAdapter.getView(0, null, all.mListView);
        // ll_add_share is the one-tap add, and the item's onShell becomes 1 once the backend has
        // accepted it.
        row.findViewById(R.id.ll_add_share).performClick();
        waitFor(() -> first.onShell == 1);
        ProductState.Distributed added = ProductApi.state(backend)
                .distributedOf(seller.uid, Integer.parseInt(first.fId));
        assertNotNull(added);
        assertEquals(String.valueOf(added.fxSid), first.sId);
        // Rebinding the same row with the updated item switches its label to the group_share_name
        // text.
        row = all.mAdapter.getView(0, row, all.mListView);
        assertEquals(home.getString(R.string.group_share_name),
                ((TextView) row.findViewById(R.id.tv_ope_label)).getText().toString());

        Intent mine = topBarMenu(market, 2);
        assertEquals(MyProductsActivity.class.getName(), mine.getComponent().getClassName());
        final Activity products = Robolectric.buildActivity(MyProductsActivity.class, mine).setup().get();
        waitFor(() -> showsText(products.getWindow().getDecorView(), first.title::equals));
    }
}
