/*
 * Opens HomeActivity under Robolectric and checks its three tabs and the shop tab's content. For
 * the tabs it covers the tab chosen by the intent extra, the unread chat count, switching tabs and
 * the double back press that exits. For the shop tab it covers the profile, income, order and
 * refund badges, the ad carousel and the buttons that start other screens. home builds the
 * activity and idles the main looper. shows finds a tab fragment by its class name used as tag and
 * requires it to be visible. badge reads the badge view placed beside a target. Each test signs in
 * and seeds the backend or the local conversation store before calling home, so the first loads
 * already see that data.
 */
package com.valsaro.weshop.module.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.distribution.DistributionHomeFragment;
import com.valsaro.weshop.module.im.C2CMessageCenterFragment;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.myshop.MyShopActivityFragment;
import com.valsaro.weshop.module.order.C2COrderManageActivity;
import com.valsaro.weshop.module.refund.C2CSellerRefundManagerActivity;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.module.setting.SettingActivity;
import com.valsaro.weshop.module.shopmanager.ShopManagerActivity;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.AccountApi;
import com.valsaro.weshop.stub.AccountState;
import com.valsaro.weshop.stub.OrderApi;
import com.valsaro.weshop.stub.OrderState;
import com.valsaro.weshop.views.AdViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its three tabs and the shop page of the first tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends BackendTestSupport {

    /**
     * A negative tab leaves out the tabIndex extra, so the activity falls back to its default tab.
     * The first test expects that default to be the distribution page.
     */
    private static HomeActivity home(int tab) {
        Intent intent = new Intent(WeShopApplication.getApp(), HomeActivity.class);
        if (tab >= 0) {
            intent.putExtra("tabIndex", tab);
        }
        // setup runs create, start and resume. The extra is therefore read in onCreate, before any
        // click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Frames wait for the clock (BackendTestSupport): let the first one attach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /**
     * Tabs are added under their class names as tags. isVisible tells the shown tab from one that
     * was added earlier but is now hidden, so after switching tabs the check can be false while
     * the fragment still exists.
     */
    private static boolean shows(HomeActivity home, Class<? extends Fragment> type) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isVisible();
    }

    /** The BadgeView that the shop page put over the target view. */
    private static TextView badge(HomeActivity home, int targetId) {
        View target = home.findViewById(targetId);
        // Relies on the badge being the second child of the target's parent, with the target
        // itself first. If that parent gained other children, this would read or cast the wrong
        // view.
        return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
    }

    @Test
    public void tabsFollowIntentAndClicksShowUnreadChatsAndBackTwiceLeaves() throws Exception {
        signIn("13800000001", "secret1");
        // A conversation titled with the peer id, followed by a last message whose count is 3.
        // This is what the message tab's unread counter must show below.
        SessionItem chat = new SessionItem();
        chat.setTitle("20001");
        ConversationDao.getInstance(WeShopApplication.getApp()).insertConversation(chat);
        ConversationDao.getInstance(WeShopApplication.getApp())
                .updateLastMessage("20001", 3, "在吗", "20001", "1", "m1", true);

        // Two activities are built in this test. The first is only checked for its default tab;
        // the second, opened on MINE_SHOP, is the one clicked through.
        assertTrue(shows(home(-1), DistributionHomeFragment.class));
        final HomeActivity home = home(HomeActivity.MINE_SHOP);
        assertTrue(shows(home, MyShopActivityFragment.class));
        final TextView unread = (TextView) home.findViewById(R.id.txt_msg_count);
        // The unread counter is filled in after setup, so the test waits until it becomes visible
        // before reading "3".
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("3", unread.getText().toString());

        // Clicking a tab must both show its fragment and mark the tab view as selected. Switching
        // away must also hide the previous fragment.
        home.findViewById(R.id.tab_message).performClick();
        assertTrue(shows(home, C2CMessageCenterFragment.class));
        assertTrue(home.findViewById(R.id.tab_message).isSelected());
        home.findViewById(R.id.tab_choose_goods).performClick();
        assertTrue(shows(home, DistributionHomeFragment.class));
        assertFalse(shows(home, C2CMessageCenterFragment.class));

        // The first back press only warns and keeps the activity open; the second finishes it.
        // Both go straight to onKeyDown with no looper time between them, so they count as one
        // quick double press.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void shopPageShowsProfileIncomeAndCountsAndOpensItsEntries() throws Exception {
        Account seller = signIn("13800000001", "secret1");
        OrderState orders = OrderApi.state(backend);
        // Seeds three orders: one awaiting payment, one awaiting shipping, and one awaiting
        // receipt with a money-only refund. The shop page must then show 2 on the order badge and
        // 1 on the after-sale badge.
        orders.addOrder(seller, "买家甲", OrderState.WAIT_FOR_PAY, "zy", "童装", 5900, 1);
        orders.addOrder(seller, "买家乙", OrderState.WAIT_FOR_SHIPPING, "zy", "童鞋", 4500, 1);
        OrderState.OrderRec done = orders.addOrder(seller, "买家丙", OrderState.WAIT_FOR_RECEIVING,
                "zy", "奶粉", 21900, 1);
        orders.addRefund(done, OrderState.REFUND_MONEY_ONLY, "不想要了", backend.serverSeconds());
        AccountState.Profile profile = AccountApi.state(backend).profile(seller);
        profile.shopDescription = "童装小铺";
        // A single completed trade of 1990 in cents. It must appear as "19.90" in both daily and
        // total income, with a daily order count of 1.
        profile.trades.add(new AccountState.Trade("T1", "童装", 1990, "DONE", backend.serverSeconds()));

        final HomeActivity home = home(HomeActivity.MINE_SHOP);
        final TextView name = (TextView) home.findViewById(R.id.tv_shop_name);
        final TextView daily = (TextView) home.findViewById(R.id.daily_income);
        // Waits until both the shop name and the daily income are filled in, so the fields
        // asserted next have been loaded.
        waitFor(() -> profile.shopName.equals(name.getText().toString())
                && "19.90".equals(daily.getText().toString()));
        assertEquals("童装小铺", ((TextView) home.findViewById(R.id.tv_shop_desc)).getText().toString());
        assertEquals("19.90", ((TextView) home.findViewById(R.id.total_income)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.daily_order)).getText().toString());
        final TextView orderBadge = badge(home, R.id.v_ordermanage);
        final TextView afterSaleBadge = badge(home, R.id.v_aftersale);
        // The badges stay hidden until the counts arrive. The test waits for both to be shown
        // before reading their numbers.
        waitFor(() -> orderBadge.isShown() && afterSaleBadge.isShown());
        assertEquals("2", orderBadge.getText().toString());
        assertEquals("1", afterSaleBadge.getText().toString());
        final AdViewPager ads = (AdViewPager) home.findViewById(R.id.shop_ads_vp_loop);
        // The ad strip's container is only shown once the carousel adapter has at least one page.
        waitFor(() -> ads.getAdapter().getCount() > 0 && home.findViewById(R.id.fl_loop_ads).isShown());

        int[] entries = {R.id.tv_product_manager, R.id.order_manager, R.id.aftersale_manager,
                R.id.income_manager, R.id.tv_publish, R.id.iv_shop_icon, R.id.tv_my_shop};
        Class<?>[] screens = {MyProductsActivity.class, C2COrderManageActivity.class,
                C2CSellerRefundManagerActivity.class, C2CSellerMyBalanceActivity.class,
                SelectPicActivity.class, ShopManagerActivity.class, WebViewActivity.class};
        // entries and screens are paired by index: clicking entries[i] must start screens[i]. Each
        // getNextStartedActivity consumes the intent, so every check sees only the start its own
        // click caused.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        MyShopActivityFragment shop = (MyShopActivityFragment) home.getSupportFragmentManager()
                .findFragmentByTag(MyShopActivityFragment.class.getName());
        // onTopBarSelected is called directly with a plain view whose id is 3. That id alone must
        // open SettingActivity.
        View settings = new View(home);
        settings.setId(3);
        shop.onTopBarSelected(settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
