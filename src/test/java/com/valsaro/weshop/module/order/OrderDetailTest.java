/*
 * Tests the order detail screen, reached through a row of the order list, and the shipment trace
 * screen it opens. The tests build orders, shipments and traces in OrderState, open the screens
 * the way a user would, and check the amounts, the address, product names and the actions offered.
 * The trace tests also cover copying the tracking number, the phone chooser that starts a call,
 * the empty-trace view, and the intent that the price-change button starts for an unpaid order.
 */
package com.valsaro.weshop.module.order;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.stub.OrderState;
import com.valsaro.weshop.stub.OrderState.OrderRec;
import com.valsaro.weshop.stub.OrderState.ShipmentRec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order detail (a row of the order list) and the shipment trace it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends OrderTestSupport {

    /** Opens the detail of the order as the list's row does. */
    private C2COrderDetailActivity openDetail(OrderRec o) throws Exception {
        // The list opens on tab 0, whose fragment is found by its switcher tag; the test waits for
        // rows, clicks the first row's detail area, follows the intent that click starts, and
        // waits until the detail has loaded.
        C2COrderManageActivity list = launch(C2COrderManageActivity.class, new Intent());
        C2CAllOrderFragment all = (C2CAllOrderFragment) list.getSupportFragmentManager()
                .findFragmentByTag(com.valsaro.weshop.utils.AppUtils.buildSwitcherTag(R.id.vp_collection, 0));
        waitFor(() -> all.mAdapter.getCount() > 0);
        ListView lv = all.mPullListView.getRefreshableView();
        row(lv, 0).findViewById(R.id.rl_order_detail).performClick();
        C2COrderDetailActivity detail = follow(list, C2COrderDetailActivity.class);
        waitFor(() -> detail.mOrderDetail != null);
        return detail;
    }

    @Test
    public void detailShowsOrderAndOpensTraceWithCopyAndCall() throws Exception {
        signIn();
        // Amounts are in cents: a unit price of 5000 times 2 gives 10000, shown as ￥100.00, and
        // adding the 800 shipping fee gives a payment of ￥108.00.
        OrderRec o = orders().addOrder(seller, "买家乙", OrderState.WAIT_FOR_SHIPPING, "zy", "衬衫", 5000, 2);
        o.shippingFee = 800;
        // The shipment is dated 600 seconds before the trace added below, and the trace screen is
        // expected to hold two entries.
        ShipmentRec s = orders().ship(o, "yunda", "YD778899", backend.serverSeconds() - 600);
        orders().addTrace(s, "杭州转运中心已发出", backend.serverSeconds());

        C2COrderDetailActivity detail = openDetail(o);
        View root = detail.getWindow().getDecorView();
        assertEquals("买家乙", text(root, R.id.tv_buyer_nick));
        assertEquals(o.oid, text(root, R.id.tv_order_num));
        assertEquals("￥100.00", text(root, R.id.tv_total_fee));
        assertEquals("￥108.00", text(root, R.id.tv_payment));
        assertEquals("浙江省杭州市西湖区文三路1号", text(root, R.id.tv_receiver_address));
        assertTrue(findText(root, "衬衫") != null);
        // For an order waiting to ship, the detail screen hides its operation bar.
        assertEquals(View.GONE, root.findViewById(R.id.ll_operate).getVisibility());

        // The first shipment row shows the latest trace text, and clicking it opens the trace
        // screen.
        View shipRow = ((ViewGroup) root.findViewById(R.id.ll_shipment_container)).getChildAt(0);
        assertEquals("杭州转运中心已发出", text(shipRow, R.id.tv_cur_logis));
        shipRow.performClick();
        ShipmentActivity trace = follow(detail, ShipmentActivity.class);
        waitFor(() -> trace.mShipments.size() == 2);
        View t = trace.getWindow().getDecorView();
        assertEquals("YD778899", text(t, R.id.tv_out_sid));
        assertEquals("韵达快递", text(t, R.id.tv_company));
        assertTrue(findText(t, "衬衫") != null);

        // A long press on the tracking number copies it to the clipboard.
        t.findViewById(R.id.rl_out_sid).performLongClick();
        ClipboardManager cm = (ClipboardManager) trace.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YD778899", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Two phones: a chooser; its item dials that number.
        t.findViewById(R.id.btn_contact).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The company has two numbers, so a chooser appears; item 1 is expected to dial this
        // number.
        shadowOf(chooser).clickOnItem(1);
        Intent call = shadowOf(trace).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://400-800-0005", call.getDataString());
    }

    @Test
    public void emptyTraceShowsEmptyViewWithCourierSiteText() throws Exception {
        signIn();
        OrderRec o = orders().addOrder(seller, "买家乙", OrderState.WAIT_FOR_SHIPPING, "zy", "衬衫", 5000, 1);
        ShipmentRec s = orders().ship(o, "shunfeng", "SF1", backend.serverSeconds());
        // With the traces cleared, the trace screen has no entries and must show its empty view;
        // it is launched directly with the shipment and order ids as extras.
        s.traces.clear();
        Intent intent = new Intent().putExtra("shipment_id", s.id).putExtra("oid", o.oid);
        ShipmentActivity trace = launch(ShipmentActivity.class, intent);
        // The wait also requires the title to start with the empty-trace prefix, so the assertions
        // below do not read a title that is still loading.
        waitFor(() -> trace.mProducts != null && trace.mEmptyView.findViewById(R.id.tv_title)
                .getVisibility() == View.VISIBLE && text(trace.mEmptyView, R.id.tv_title).startsWith("暂无物流"));
        assertEquals(View.VISIBLE, trace.mEmptyView.findViewById(R.id.iv).getVisibility());
        assertEquals(trace.getString(R.string.text_shipment_empty), text(trace.mEmptyView, R.id.tv_title));
    }

    @Test
    public void detailOfUnpaidOrderOffersPriceChange() throws Exception {
        signIn();
        OrderRec o = orders().addOrder(seller, "买家甲", OrderState.WAIT_FOR_PAY, "zy", "连衣裙", 1999, 1);
        C2COrderDetailActivity detail = openDetail(o);
        // For an unpaid order, the price-change button starts C2CChangePriceActivity with the
        // item's oiid and its original price in cents (1999).
        detail.findViewById(R.id.btn_order_change).performClick();
        Intent change = shadowOf(detail).getNextStartedActivity();
        assertEquals(C2CChangePriceActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(o.items.get(0).oiid, change.getIntExtra("oiid", 0));
        assertEquals(1999, change.getIntExtra("origin_price", 0));
    }
}
