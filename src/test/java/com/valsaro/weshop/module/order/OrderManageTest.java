/*
 * Tests the order manager's tabs (all, to pay, to ship, to receive) against three seeded orders,
 * one in each of three states. The tests cover each tab's rows, the badge count, an empty tab's
 * text, price changes sent in cents, shipping with a courier (which moves an order from the
 * to-ship tab to the to-receive tab), and opening a chat with a row's buyer. open() seeds the
 * orders and keeps the controller so that a test can stop and restart the screen.
 */
package com.valsaro.weshop.module.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.newim.ChatActivity;
import com.valsaro.weshop.stub.OrderState;
import com.valsaro.weshop.stub.OrderState.OrderRec;
import com.valsaro.weshop.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order manager (my shop → orders): the tabs, the row actions, change price and ship.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest extends OrderTestSupport {

    private OrderRec toPay;
    private OrderRec toShip;
    private ActivityController<C2COrderManageActivity> controller;

    private C2COrderManageActivity open() throws Exception {
        // The to-pay order is added first and the done order last; the all tab lists them in
        // reverse order, so row 0 is the done order and row 2 is the to-pay order.
        signIn();
        toPay = orders().addOrder(seller, "买家甲", OrderState.WAIT_FOR_PAY, "zy", "连衣裙", 1999, 1);
        toShip = orders().addOrder(seller, "买家乙", OrderState.WAIT_FOR_SHIPPING, "zy", "衬衫", 5000, 2);
        orders().addOrder(seller, "买家丙", OrderState.DONE, "fx", "围巾", 3000, 1);
        controller = Robolectric.buildActivity(C2COrderManageActivity.class, new Intent()).setup();
        return controller.get();
    }

    /**
     * Returns null until the tab's fragment and its view exist, so a wait can poll it.
     */
    private static ListView list(C2COrderManageActivity a, int tab) {
        C2CAllOrderFragment f = (C2CAllOrderFragment) a.getSupportFragmentManager()
                .findFragmentByTag(AppUtils.buildSwitcherTag(R.id.vp_collection, tab));
        return f == null || f.getView() == null ? null : ((AutoLoadMoreListView) f.getView()
                .findViewById(R.id.lv)).getRefreshableView();
    }

    private static ListView shown(C2COrderManageActivity a, int tab, int rows) throws Exception {
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_collection)).setCurrentItem(tab, false);
        waitFor(() -> list(a, tab) != null && list(a, tab).getAdapter().getCount() == rows);
        return list(a, tab);
    }

    @Test
    public void tabsListOrdersByStatusWithBadgeAndOwnEmptyText() throws Exception {
        C2COrderManageActivity a = open();
        ListView all = shown(a, 0, 3);
        assertEquals("买家丙", text(row(all, 0), R.id.tv_order_name));
        // Row 1 is the to-ship order, and the row shows its unit price of 5000 cents as ￥50.00,
        // not the total for two items.
        assertEquals("￥50.00", text(row(all, 1), R.id.tv_order_price));
        ListView toShipList = shown(a, 2, 1);
        assertEquals(toShip.oid, text(row(toShipList, 0), R.id.tv_order_num));
        // The to-ship tab's badge: to pay + to ship.
        waitFor(() -> a.mC2CNoticeCountModel != null);
        assertNotNull(findText(a.findViewById(R.id.tab_indicator), "2"));

        shown(a, 3, 0);
        waitFor(() -> "暂无待收货订单".equals(text(list(a, 3).getEmptyView(), R.id.tv_title)));
    }

    @Test
    public void changePriceRoundsToCentsAndListShowsIt() throws Exception {
        C2COrderManageActivity a = open();
        ListView toPayList = shown(a, 1, 1);
        row(toPayList, 0).findViewById(R.id.btn_order_change).performClick();
        C2CChangePriceActivity change = follow(a, C2CChangePriceActivity.class);
        assertEquals("19.99", text(change.getWindow().getDecorView(), R.id.origin_price));

        ((TextView) change.findViewById(R.id.et_price)).setText("");
        change.findViewById(R.id.btn_change).performClick();
        assertEquals("价格不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((TextView) change.findViewById(R.id.et_price)).setText("0.53");
        change.findViewById(R.id.btn_change).performClick();
        waitFor(() -> change.isFinishing());
        // The price is sent in cents: 0.53 yuan becomes 53.
        assertEquals("53", backend.lastParams("beibei.ctc.trade.oi.modify").get("price"));
        // After saving, the change screen starts the manager again, and the to-pay row there shows
        // the new price.
        C2COrderManageActivity again = follow(change, C2COrderManageActivity.class);
        assertEquals("￥0.53", text(row(shown(again, 1, 1), 0), R.id.tv_order_price));
    }

    @Test
    public void shipWithCourierMovesOrderToReceiveTab() throws Exception {
        C2COrderManageActivity a = open();
        ListView toShipList = shown(a, 2, 1);
        row(toShipList, 0).findViewById(R.id.btn_order_change).performClick();
        // Shipping starts the deliver screen for a result; pausing and stopping the manager
        // mirrors the user leaving it.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        C2CDeliverActivity deliver = launch(C2CDeliverActivity.class, next);
        waitFor(() -> !deliver.mCompanies.isEmpty());

        // The deliver screen checks the courier before the tracking number, so each empty field
        // produces its own toast in that order.
        deliver.findViewById(R.id.btn_deliver).performClick();
        assertEquals(deliver.getString(R.string.deliver_company_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        deliver.findViewById(R.id.rl_company).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        deliver.findViewById(R.id.btn_deliver).performClick();
        assertEquals(deliver.getString(R.string.deliver_ship_code_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((TextView) deliver.findViewById(R.id.et_ship_code)).setText("SF1234567");
        deliver.findViewById(R.id.btn_deliver).performClick();
        waitFor(() -> deliver.isFinishing());
        // A successful delivery moves the order to waiting-for-receipt on the backend.
        assertEquals(OrderState.WAIT_FOR_RECEIVING, toShip.status);
        // The result is delivered and the screen is restarted, so the to-ship tab reloads empty
        // and the to-receive tab shows the order.
        shadowOf(a).receiveResult(next, android.app.Activity.RESULT_OK, null);
        controller.restart().resume();
        shown(a, 2, 0);
        assertEquals(toShip.oid, text(row(shown(a, 3, 1), 0), R.id.tv_order_num));
    }

    @Test
    public void chatFromRowOpensChatWithBuyer() throws Exception {
        C2COrderManageActivity a = open();
        ListView all = shown(a, 0, 3);
        // Row 2 of the all tab is the to-pay order, so the chat should open with that order's
        // buyer uid and nick.
        row(all, 2).findViewById(R.id.rl_msg).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        C2CIMParams p = chat.getParcelableExtra(ChatActivity.CHATACTIVITY_PARAM);
        assertEquals(String.valueOf(toPay.buyerUid), p.getmUid());
        assertEquals("买家甲", p.getmNick());
    }
}
