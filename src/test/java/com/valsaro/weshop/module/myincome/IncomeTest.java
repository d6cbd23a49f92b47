/*
 * Drives the seller's income screens under Robolectric against the test backend. Trades, refunds
 * and withdrawals are put into AccountState, then the balance activity, its detail tabs and the
 * withdraw flow are built from recorded intents and their views are read. The backend keeps money
 * in cents and the screens show yuan with two decimals, so a 12345 trade shows as 123.45.
 * refreshInfo reloads the signed-in user and shop, so the app's cached balance and bank-card flag
 * match the backend before a screen opens. bindCard fills the profile fields after which the
 * backend reports a bound card.
 */
package com.valsaro.weshop.module.myincome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.SellerTestSupport;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.setting.BindBankCardActivity;
import com.valsaro.weshop.module.setting.RealNameAuthenticationActivity;
import com.valsaro.weshop.module.withdraw.MyWithdrawFragment;
import com.valsaro.weshop.module.withdraw.WithdrawActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.AccountState;
import com.valsaro.weshop.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My income, its detail tabs, applying for a withdrawal and cancelling it, for a seller whose
 * sales the stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends SellerTestSupport {

    /**
     * One day in seconds, the unit of serverSeconds, used to date trades into the past.
     */
    private static final long DAY = 24 * 3600;

    /**
     * Set from signIn at the start of each test, before any state call that takes it.
     */
    private Account seller;

    private long now() {
        // Trades are stamped with the backend's own clock, so "today" on screen matches trades
        // stamped now().
        return backend.serverSeconds();
    }

    /** Signs in; the shop page then refreshes the user and the shop profile, as here. */
    private void refreshInfo() throws Exception {
        // No callback is passed; the wait below detects when the refresh is done.
        UserInfoManager.getInstance().refreshAllInfo(null);
        // Reads the backend balance once, up front, so the wait compares the cached user against a
        // fixed figure.
        int balance = state().balance(seller);
        // Both conditions are needed: the shop info carries the bank-card flag and the user info
        // carries the balance, and the two can arrive separately.
        waitFor(() -> UserInfoManager.getInstance().getShopInfo() != null
                && WeShopApplication.getApp().getUserInfo().mBalance == balance);
    }

    private C2CSellerMyBalanceActivity openIncome() {
        // setup takes the activity through create, start and resume; settle then lets the first
        // layout and posted work run.
        C2CSellerMyBalanceActivity income = Robolectric.buildActivity(
                C2CSellerMyBalanceActivity.class).setup().get();
        settle();
        return income;
    }

    private static String text(android.app.Activity a, int id) {
        // Assumes the id names a TextView and returns its current text as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeFollowsTheSellersOrders() throws Exception {
        seller = signIn();
        // Seeds A at 123.45 done today, B at 5.00 unpaid today, and C at 10.00 done 30 days ago.
        state().addTrade(seller, "A", 12345, "DONE", now());
        state().addTrade(seller, "B", 500, "WAIT_FOR_PAY", now());
        state().addTrade(seller, "C", 1000, "DONE", now() - 30 * DAY);
        ActivityController<C2CSellerMyBalanceActivity> c = Robolectric.buildActivity(
                C2CSellerMyBalanceActivity.class).setup();
        C2CSellerMyBalanceActivity income = c.get();

        // Today's fee counts only today's DONE trades: 12345 cents gives 123.45, and B is left
        // out. The total adds C: 12345 + 1000 = 13345, shown as 133.45. Today's order count is 2,
        // so it counts both A and B whatever their status.
        waitFor(() -> "123.45".equals(text(income, R.id.tv_fee_today)));
        assertEquals("133.45", text(income, R.id.tv_fee_total));
        assertEquals("2", text(income, R.id.tv_daily_order_count));
        // The balance view animates its number, so reading it before the animation stops would
        // give a value partway through.
        waitFor(() -> !((com.valsaro.weshop.views.RiseNumberTextView) income.findViewById(
                R.id.tv_mybalance)).isRunning());
        assertEquals("133.45", text(income, R.id.tv_mybalance));

        // A refund of 345 cents on A: 13345 - 345 = 13000, shown as 130.00.
        state().addRefund(seller, "A", 345, now());
        // Pausing and resuming makes the screen load its figures again; without it the old balance
        // would stay.
        c.pause().resume();
        waitFor(() -> "130.00".equals(text(income, R.id.tv_mybalance)));
    }

    @Test
    public void detailTabsListTradesAndPagedWithdrawals() throws Exception {
        seller = signIn();
        // The card is bound and the info refreshed before the screen opens, so the screen reads an
        // up-to-date profile.
        bindCard(state().profile(seller));
        refreshInfo();
        for (int i = 0; i < 3; i++) {
            // Three done trades of 10.00, dated today, yesterday and two days ago.
            state().addTrade(seller, "T" + i, 1000, "DONE", now() - i * DAY);
        }
        // The refund of 3.00 on T0 is what the refunds tab lists.
        state().addRefund(seller, "T0", 300, now());
        // Twelve withdrawals, more than the first page of ten, so loading the next page can be
        // checked.
        for (int i = 0; i < 12; i++) {
            state().addWithdrawal(seller, 100, now());
        }
        C2CSellerMyBalanceActivity income = openIncome();
        click(income, R.id.ll_detail);
        // Robolectric records started intents instead of launching them, so the detail activity is
        // built from the intent the click left.
        C2CSellerBalanceDetailActivity detail = Robolectric.buildActivity(
                C2CSellerBalanceDetailActivity.class,
                shadowOf(income).getNextStartedActivity()).setup().get();
        settle();

        // Each page is found by tag and exists only once the pager has created it, which is why a
        // settle follows each setCurrentItem.
        Fragment trades = page(detail, 0);
        waitFor(() -> listed(trades.getView(), R.id.list_view) == 3);
        ((ViewPager) detail.findViewById(R.id.tab_pager)).setCurrentItem(1, false);
        settle();
        Fragment refunds = page(detail, 1);
        waitFor(() -> listed(refunds.getView(), R.id.list_view) == 1);
        assertTrue(showsText(refunds.getView(), "已退款"::equals));
        ((ViewPager) detail.findViewById(R.id.tab_pager)).setCurrentItem(2, false);
        settle();
        C2CWithdrawRecordFragment records = (C2CWithdrawRecordFragment) page(detail, 2);
        // The first page holds 10 records; onMore fetches the other 2, after which the loading
        // footer is gone.
        waitFor(() -> records.lists.size() == 10);
        records.onMore();
        waitFor(() -> records.lists.size() == 12);
        assertEquals(View.GONE, records.mFooterLoadingView.getVisibility());
    }

    @Test
    public void withdrawAsksForBankCardThenRealName() throws Exception {
        seller = signIn();
        state().addTrade(seller, "A", 50000, "DONE", now());
        refreshInfo();
        C2CSellerMyBalanceActivity income = openIncome();
        // With no bank card bound, withdraw sends the seller to bind a card first.
        click(income, R.id.ll_withdraw);
        assertEquals(BindBankCardActivity.class.getName(),
                shadowOf(income).getNextStartedActivity().getComponent().getClassName());

        bindCard(state().profile(seller));
        // The cached shop info must show the card before the second click, or the screen would
        // still see no card.
        UserInfoManager.getInstance().refreshAllInfo(null);
        waitFor(() -> UserInfoManager.getInstance().getShopInfo().mIsBindBank != 0);
        click(income, R.id.ll_withdraw);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it next.
        waitFor(() -> shadowOf(income).peekNextStartedActivity() != null);
        // With a card bound but the real name not verified, the next screen is real-name
        // authentication.
        assertEquals(RealNameAuthenticationActivity.class.getName(),
                shadowOf(income).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyForWithdrawalThenCancelItInMyWithdrawals() throws Exception {
        seller = signIn();
        // A balance of 50000 cents, shown as 500.00.
        state().addTrade(seller, "A", 50000, "DONE", now());
        AccountState.Profile p = state().profile(seller);
        bindCard(p);
        p.realNameVerified = true;
        refreshInfo();
        C2CSellerMyBalanceActivity income = openIncome();
        click(income, R.id.ll_withdraw);
        waitFor(() -> shadowOf(income).peekNextStartedActivity() != null);
        Intent apply = shadowOf(income).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), apply.getComponent().getClassName());
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, apply)
                .setup().get();
        settle();

        // 600 is more than the 500.00 balance, so the click is turned down with a toast before any
        // code is asked for.
        type(withdraw, R.id.et_amt, "600");
        type(withdraw, R.id.et_auth_code, "000000");
        type(withdraw, R.id.et_password, PASSWORD);
        click(withdraw, R.id.btn_withdraw);
        assertEquals("提现金额不能大于您的余额", String.valueOf(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        click(withdraw, R.id.btn_get_auth_code);
        // code waits until the backend has sent a c2c_withdraw code to PHONE.
        type(withdraw, R.id.et_auth_code, code("c2c_withdraw", PHONE));
        // 100.5 yuan is 10050 cents, so the balance drops to 50000 - 10050 = 39950, both in the
        // backend and in the app's cached user.
        type(withdraw, R.id.et_amt, "100.5");
        click(withdraw, R.id.btn_withdraw);

        // On success the form in the container is replaced by the seller's withdrawal list.
        waitFor(() -> withdraw.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MyWithdrawFragment);
        assertEquals(50000 - 10050, state().balance(seller));
        assertEquals(50000 - 10050, WeShopApplication.getApp().getUserInfo().mBalance);
        Fragment mine = withdraw.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> listed(mine.getView(), R.id.lv_withdraw) == 1);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mine.getView()
                .findViewById(R.id.lv_withdraw)).getRefreshableView();
        settle();
        // The hidden loading row at the list's end takes no room.
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(0, footer.getHeight());
        // The first row past the headers is taken straight from the adapter, whether or not the
        // list has laid it out.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Tapping the row's state opens a confirm dialog; its positive button cancels the
        // withdrawal, and the 10050 cents come back to the balance.
        row.findViewById(R.id.tv_state).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        waitFor(() -> state().balance(seller) == 50000);
        // The backend marks the withdrawal as cancelled and keeps it in the list.
        assertTrue(p.withdrawals.get(0).cancelled);
    }

    /**
     * Fills the identity and payout-account fields; after this the backend reports the card as
     * bound.
     */
    private static void bindCard(AccountState.Profile p) {
        p.idName = "张三";
        p.idNumber = "110101199001011234";
        p.payId = "6222020200001234567";
        p.payBank = "工商银行";
    }

    private static Fragment page(C2CSellerBalanceDetailActivity detail, int position) {
        // Finds the page by the tag AppUtils.buildSwitcherTag builds from the pager id and
        // position; the result is null until the pager has created that page.
        return detail.getSupportFragmentManager().findFragmentByTag(
                AppUtils.buildSwitcherTag(R.id.tab_pager, position));
    }

    /** The rows of the list with this id (a plain or a pull-to-refresh list), headers left out. */
    private static int listed(View root, int id) {
        View v = root.findViewById(id);
        // A pull-to-refresh list wraps the real ListView, which getRefreshableView returns.
        ListView list = v instanceof ListView ? (ListView) v
                : (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) v)
                        .getRefreshableView();
        if (list.getAdapter() == null) {
            // Returns -1 while no adapter is set, so a wait for some count, even 0, cannot pass
            // early.
            return -1;
        }
        // The adapter's count includes header and footer views; for example, 1 header + 3 rows + 1
        // footer gives 5 - 1 - 1 = 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }
}
