/*
 * Robolectric tests for the seller's after-sale screens: the refund list with its type tabs and
 * badge, the refund detail with its timeline, pictures, return parcel and chat, and the approve
 * and reject actions. refund() puts an order and a buyer's refund request into the backend's order
 * state, and detail() opens the detail screen for it and waits until it has loaded. The actions
 * are checked by polling the refund record's stage together with the screen's status, because the
 * replies arrive asynchronously. Started activities are built from their intents, and results are
 * sent back by hand with receiveResult.
 */
package com.valsaro.weshop.module.refund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.address.AddressActivity;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.module.common.ImageCheckActivity;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.newim.ChatActivity;
import com.valsaro.weshop.module.order.OrderTestSupport;
import com.valsaro.weshop.module.order.ShipmentActivity;
import com.valsaro.weshop.stub.AddressApi;
import com.valsaro.weshop.stub.OrderState;
import com.valsaro.weshop.stub.OrderState.OrderRec;
import com.valsaro.weshop.stub.OrderState.RefundRec;
import com.valsaro.weshop.stub.OrderState.ShipmentRec;
import com.valsaro.weshop.stub.OrderState.Stage;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.UploadImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After-sale: the list, the refund detail and the seller's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundTest extends OrderTestSupport {

    private RefundRec refund(int type) throws Exception {
        // One item at 29900, in the waiting-for-receipt state that a refund request starts from.
        OrderRec o = orders().addOrder(seller, "买家丁", OrderState.WAIT_FOR_RECEIVING, "zy", "运动鞋", 29900, 1);
        // The request is dated one minute before server time, so it is already in the past when
        // the screens read it.
        return orders().addRefund(o, type, "尺码不合适", backend.serverSeconds() - 60);
    }

    private ActivityController<C2CSellerRefundDetailActivity> controller;

    private C2CSellerRefundDetailActivity detail(RefundRec r) throws Exception {
        // The detail screen needs both the refund id and the order id.
        Intent intent = new Intent().putExtra("refund_id", r.refundId).putExtra("oid", r.order.oid);
        controller = Robolectric.buildActivity(C2CSellerRefundDetailActivity.class, intent).setup();
        C2CSellerRefundDetailActivity a = controller.get();
        // The empty view hides once the detail has loaded, which is when its fields can be read.
        waitFor(() -> a.mEmptyView.getVisibility() == View.GONE);
        return a;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listHasTabsByTypeWithBadgeAndOpensDetail() throws Exception {
        signIn();
        RefundRec goods = refund(OrderState.REFUND_RETURN_GOODS);
        refund(OrderState.REFUND_MONEY_ONLY);
        C2CSellerRefundManagerActivity a = launch(C2CSellerRefundManagerActivity.class, new Intent());
        C2CAfterSaleManagerFragment all = page(a, 0);
        // The first tab lists every refund, so both requests appear.
        waitFor(() -> all.mData.size() == 2);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1, false);
        C2CAfterSaleManagerFragment goodsTab = page(a, 1);
        waitFor(() -> goodsTab != null && goodsTab.mData.size() == 1);
        // The second tab holds only the return-goods request.
        assertEquals(goods.refundId, goodsTab.mData.get(0).mOrderRefundId);
        waitFor(() -> a.mC2CNoticeCountModel != null);
        // The badge count is loaded separately, so the test waits for its model before looking for
        // "2" in the tab strip.
        assertNotNull(findText(a.findViewById(R.id.tab_indicator), "2"));

        // getView builds the first row outside a layout pass, and clicking it opens that refund's
        // detail.
        goodsTab.mAdapter.getView(0, null, goodsTab.mListView.getRefreshableView()).performClick();
        C2CSellerRefundDetailActivity d = follow(a, C2CSellerRefundDetailActivity.class);
        waitFor(() -> d.mStatus == 1);
        assertEquals("运动鞋", text(d.getWindow().getDecorView(), R.id.tv_product_desc));
    }

    private static C2CAfterSaleManagerFragment page(C2CSellerRefundManagerActivity a, int i) {
        // Fragments are found by the tag AppUtils.buildSwitcherTag gives to the pager page at that
        // index.
        return (C2CAfterSaleManagerFragment) a.getSupportFragmentManager()
                .findFragmentByTag(AppUtils.buildSwitcherTag(R.id.pager, i));
    }

    @Test
    public void detailShowsStepsTimelinePicturesReturnShipmentAndChat() throws Exception {
        signIn();
        RefundRec r = refund(OrderState.REFUND_RETURN_GOODS);
        // The picture is added to the first consult record, the buyer's request.
        r.consults.get(0).imgs.add("http://img.shop.example/refund/1.jpg");
        orders().ship(r.order, "shunfeng", "SF-OUT-1", backend.serverSeconds() - 3000);
        // The return parcel is created after the order's shipment, so the detail has two shipments
        // it could show.
        ShipmentRec back = orders().buyerReturnsGoods(r, "yuantong", "YT-BACK-9", backend.serverSeconds());
        C2CSellerRefundDetailActivity a = detail(r);
        assertEquals(2, a.mStatus);
        assertEquals(4, ((android.view.ViewGroup) a.findViewById(R.id.ll_step_container)).getChildCount());
        assertEquals(2, a.mData.size());

        // The buyer's request is the oldest record: the last row; its picture opens the viewer.
        View oldest = a.mAdapter.getView(a.mData.size() - 1, null, a.mListView);
        android.view.ViewGroup pics = (android.view.ViewGroup) oldest.findViewById(R.id.ll_image_Container);
        pics.getChildAt(0).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://img.shop.example/refund/1.jpg", viewer.getStringArrayListExtra("images").get(0));

        // The return parcel opens its own trace, not the order's shipment.
        android.view.ViewGroup parcels = (android.view.ViewGroup) a.mListView.findViewById(R.id.ll_shipment_container);
        parcels.getChildAt(0).performClick();
        ShipmentActivity trace = follow(a, ShipmentActivity.class);
        waitFor(() -> "YT-BACK-9".equals(text(trace.getWindow().getDecorView(), R.id.tv_out_sid))
                && findText(trace.getWindow().getDecorView(), "运动鞋") != null);
        // The shipment request carries the return parcel's id, which shows the trace was not
        // opened for the order's outgoing shipment.
        assertEquals(String.valueOf(back.id), backend.lastParams("beibei.shipment.get").get("shipment_id"));

        a.mBusinessContact.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        C2CIMParams p = chat.getParcelableExtra(ChatActivity.CHATACTIVITY_PARAM);
        // The chat is opened with the buyer of the refunded order.
        assertEquals(String.valueOf(r.order.buyerUid), p.getmUid());

        // Confirm receipt: the money goes back and the actions go.
        a.findViewById(R.id.tv_sure).performClick();
        // The refund stage and the screen's status both change only after the server replies, so
        // the test waits for both.
        waitFor(() -> r.stage == Stage.REFUNDED && a.mStatus == 0);
    }

    @Test
    public void approveReturnPicksReturnAddressFirst() throws Exception {
        startApp();
        signIn();
        // The seller's only address, which the picker should list.
        AddressApi.state(backend).addAddress(seller, "王店主", "13900000000", 330000, 330100, 330106,
                "文一路8号", "310000", true);
        RefundRec r = refund(OrderState.REFUND_RETURN_GOODS);
        C2CSellerRefundDetailActivity a = detail(r);
        a.findViewById(R.id.tv_approve).performClick();
        // Approving a return-goods request first asks for a return address by starting the address
        // picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0, pick.intent.getIntExtra("address_type", -1));

        AddressActivity picker = launch(AddressActivity.class, pick.intent);
        waitFor(() -> picker.getAddressList().size() == 1);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.address_list);
        // Tapping the row picks the address and closes the picker, rather than opening it for
        // editing.
        row(list, 0).performClick();
        assertTrue(picker.isFinishing());
        // The picked address comes back to the detail, which then asks for confirmation in a
        // dialog.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Dialog confirm = latestDialog();
        assertEquals("收货人：王店主", text(confirm.getWindow().getDecorView(), R.id.tv_contact));
        confirm.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> r.stage == Stage.WAIT_BUYER_RETURN && a.mStatus == 0);
        // The approve request carries the refund id under orid.
        assertEquals(r.refundId, backend.lastParams("beibei.ctc.seller.refund.approve").get("orid"));
        // The refund record keeps the full address text and the phone from the picked entry.
        assertEquals("浙江省杭州市西湖区文一路8号", r.returnAddress);
        assertEquals("13900000000", r.tel);
    }

    @Test
    public void rejectNeedsReasonAndSendsItsPictures() throws Exception {
        signIn();
        RefundRec r = refund(OrderState.REFUND_MONEY_ONLY);
        C2CSellerRefundDetailActivity a = detail(r);
        a.findViewById(R.id.tv_reject).performClick();
        Dialog dialog = latestDialog();
        // Pressing OK with no reason shows a toast and sends nothing.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("请输入留言凭证！", ShadowToast.getTextOfLatestToast());

        // The camera is given a file in a folder that exists.
        dialog.findViewById(R.id.upload_img_1).performClick();
        // Item 0 of the source menu is the camera, and its intent carries the output file.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri photo = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(photo.getPath()).getParentFile().isDirectory());

        // A picture from the gallery, checked, then uploaded into the first slot.
        dialog.findViewById(R.id.upload_img_1).performClick();
        // Item 1 is the gallery, opened with ACTION_PICK.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real PNG in the cache dir, returned as a file URI in the same way the gallery would
        // return one.
        File picture = new File(a.getCacheDir(), "proof.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A picked picture goes to the check screen first, for a result, before any upload starts.
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        ImageCheckActivity checker = launch(ImageCheckActivity.class, check.intent);
        // The OK button is enabled once the picture has loaded; finishing is accepted as well, so
        // the wait cannot hang.
        waitFor(() -> checker.findViewById(R.id.btn_ok).isEnabled() || checker.isFinishing());
        checker.findViewById(R.id.btn_ok).performClick();
        shadowOf(a).receiveResult(check.intent, Activity.RESULT_OK, shadowOf(checker).getResultIntent());
        // The upload's spinner repeats without end, and its frames keep the test's looper from
        // ever going idle: close it before the looper runs (the upload goes on behind it).
        assertTrue(latestDialog() instanceof LoadingDialog);
        latestDialog().dismiss();
        UploadImageView slot = (UploadImageView) dialog.findViewById(R.id.upload_img_1);
        // The slot reports Done once the upload has finished, and only then is its picture sent
        // with the rejection.
        waitFor(() -> slot.getState() == UploadImageView.State.Done);

        ((TextView) dialog.findViewById(R.id.et_reject_desc)).setText("商品已发出，不同意退款");
        // With a reason written, OK sends the rejection.
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> r.stage == Stage.REJECTED);
        // The rejection is the second consult record, and it carries the one uploaded picture.
        assertEquals(1, r.consults.get(1).imgs.size());
        // The actions close only after the rejection reply has arrived.
        waitFor(() -> a.mStatus == 0);
    }
}
