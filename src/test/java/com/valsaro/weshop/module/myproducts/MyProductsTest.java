/*
 * Exercises own products on My products against the backend's ProductState. A product is taken off
 * the shelf, put back on and deleted; its price is edited through the publish flow; and a shelve
 * fails for a product the server no longer has. Each action is a row button followed by a confirm
 * dialog, then a wait until the backend product and the page's adapter agree. Page 0 lists
 * products on sale and page 1 those off the shelf, both reached through MyProductsScreen.
 */
package com.valsaro.weshop.module.myproducts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.publish.C2CProductEditActivity;
import com.valsaro.weshop.module.publish.C2CShareActivity;
import com.valsaro.weshop.module.publish.C2CUploadActivity;
import com.valsaro.weshop.module.publish.PublishFlow;
import com.valsaro.weshop.module.publish.SellerTestSupport;
import com.valsaro.weshop.stub.ProductState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My products, as the shop home opens it: own products on sale and off the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProductsTest extends SellerTestSupport {

    private static MyProductsActivity open() {
        return MyProductsScreen.open();
    }

    private static MyProductsFragment page(MyProductsActivity activity, int index) {
        return MyProductsScreen.page(activity, index);
    }

    private static View row(MyProductsFragment page, int position) {
        return MyProductsScreen.row(page, position);
    }

    private static void confirm() {
        // Every row action asks for confirmation first, so this presses the positive button of the
        // latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void offShelfBackOnAndDelete() throws Exception {
        signIn();
        // One sku priced at 5900 cents, which the editor later shows as 59.00.
        ProductState.Product bag = products.addProduct(seller, "Canvas bag",
                Arrays.asList("http://s0.img.example/bag.jpg"),
                new ProductState.Sku("", 5900, 7));
        final MyProductsActivity activity = open();
        // count is -1 until the page exists, so this waits through the first load.
        waitFor(() -> MyProductsScreen.count(activity, 0) == 1);
        View row = row(page(activity, 0), 0);
        assertEquals("Canvas bag", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());

        row.findViewById(R.id.ll_do_shell).performClick();
        confirm();
        // Both are checked: the backend status changes and the on-sale list drops the row.
        waitFor(() -> bag.status == ProductState.OFF_SHELF && page(activity, 0).mAdapter.getCount() == 0);
        final MyProductsFragment off = page(activity, 1);
        // onRefresh(true) asks the off-shelf page to reload before its count is read.
        off.onRefresh(true);
        waitFor(() -> off.mAdapter.getCount() == 1);

        row(off, 0).findViewById(R.id.ll_do_shell).performClick();
        confirm();
        waitFor(() -> bag.status == ProductState.ON_SALE && off.mAdapter.getCount() == 0);
        // The on-sale page reloads so the product that is back on sale appears again.
        page(activity, 0).onRefresh(true);
        waitFor(() -> page(activity, 0).mAdapter.getCount() == 1);

        row(page(activity, 0), 0).findViewById(R.id.ll_delete).performClick();
        confirm();
        // Deleting removes the product from the backend map by its id, and the on-sale list
        // empties.
        waitFor(() -> !products.products.containsKey(bag.id) && page(activity, 0).mAdapter.getCount() == 0);
    }

    @Test
    public void editOwnProductUpdatesTheListWithoutAPull() throws Exception {
        signIn();
        ProductState.Product bag = products.addProduct(seller, "Canvas bag",
                Arrays.asList("http://s0.img.example/bag.jpg"), new ProductState.Sku("", 5900, 7));
        final MyProductsActivity activity = open();
        waitFor(() -> MyProductsScreen.count(activity, 0) == 1);
        row(page(activity, 0), 0).findViewById(R.id.ll_edit).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(C2CProductEditActivity.class.getName(), edit.getComponent().getClassName());

        C2CProductEditActivity editor = Robolectric.buildActivity(C2CProductEditActivity.class, edit)
                .setup().get();
        EditText price = (EditText) editor.findViewById(R.id.price);
        // The stored 5900 cents show as 59.00 in the editor.
        assertEquals("59.00", price.getText().toString());
        assertEquals("Canvas bag", ((EditText) editor.findViewById(R.id.et_product_desc)).getText().toString());
        price.setText("65.50");
        // Submitting the editor starts the upload screen, which is then built from the recorded
        // intent.
        PublishFlow.publish(editor);
        Intent upload = shadowOf(editor).getNextStartedActivity();
        assertEquals(C2CUploadActivity.class.getName(), upload.getComponent().getClassName());
        final C2CUploadActivity uploader = Robolectric.buildActivity(C2CUploadActivity.class, upload)
                .setup().get();
        // The uploader finishes once the save is done; by then 65.50 is stored as 6550 cents, and
        // the share screen comes next.
        waitFor(() -> uploader.isFinishing());
        assertEquals(6550, bag.skus.get(0).price);
        assertEquals(C2CShareActivity.class.getName(),
                shadowOf(uploader).getNextStartedActivity().getComponent().getClassName());

        // The list row changes without any refresh call and shows 65.5, with the trailing zero
        // dropped.
        waitFor(() -> "￥65.5".equals(((TextView) row(page(activity, 0), 0).findViewById(R.id.tv_zy_price))
                .getText().toString()));
    }

    @Test
    public void shelveOfAProductGoneFromTheServerShowsItsMessage() throws Exception {
        signIn();
        ProductState.Product bag = products.addProduct(seller, "Canvas bag",
                Arrays.asList("http://s0.img.example/bag.jpg"), new ProductState.Sku("", 5900, 7));
        final MyProductsActivity activity = open();
        waitFor(() -> MyProductsScreen.count(activity, 0) == 1);
        // The product is removed from the backend after the list has loaded, so the row on screen
        // is now out of date.
        products.products.remove(bag.id);
        row(page(activity, 0), 0).findViewById(R.id.ll_do_shell).performClick();
        confirm();
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A failed shelve leaves the row in the list.
        assertEquals(1, MyProductsScreen.count(activity, 0));
    }
}
