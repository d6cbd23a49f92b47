/*
 * Exercises the shop profile editor, opened from the avatar on the shop tab. It checks that a
 * gallery picture passes through crop and upload, and that a saved name and description reach the
 * backend and then show on the shop page. open builds HomeActivity on the shop tab and keeps it in
 * the home field, so the first test can read its views afterwards. It then builds
 * ShopManagerActivity from the intent the avatar click started. Both tests sign in before calling
 * open, and the editor's fields come from that seller's profile. The second test checks the
 * editor's two refusal paths: its own empty-name check and an error returned by the server.
 */
package com.valsaro.weshop.module.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.shopmanager.PhotoProcessingActivity;
import com.valsaro.weshop.module.shopmanager.ShopManagerActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.AccountApi;
import com.valsaro.weshop.stub.AccountState;
import com.valsaro.weshop.stub.ApiException;
import com.valsaro.weshop.stub.ProductApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop profile (ShopManagerActivity), opened from the shop page's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest extends BackendTestSupport {

    /**
     * Kept after open returns, so the test can check that the shop page picks up the edits.
     */
    private HomeActivity home;

    private ShopManagerActivity open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(WeShopApplication.getApp(), HomeActivity.class)
                        .putExtra("tabIndex", HomeActivity.MINE_SHOP)).setup().get();
        // Under Robolectric the click only records the started intent. The editor is then built
        // from that intent by hand.
        home.findViewById(R.id.iv_shop_icon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ShopManagerActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly without key events. Text watchers on the field still run, because
     * setText fires them.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void changesNameDescriptionAndCroppedAvatarAndShopPageShowsThem() throws Exception {
        Account seller = signIn("13800000001", "secret1");
        AccountState.Profile profile = AccountApi.state(backend).profile(seller);
        final ShopManagerActivity manager = open();
        final TextView name = (TextView) manager.findViewById(R.id.edt_shop_name);
        waitFor(() -> profile.shopName.equals(name.getText().toString()));
        // A shop without a picture shows the default avatar on the shop page and here.
        assertNotNull(((ImageView) home.findViewById(R.id.iv_shop_icon)).getDrawable());
        assertNotNull(((ImageView) manager.findViewById(R.id.iv_shop_avatar)).getDrawable());

        // Serves a 600x600 red PNG for the content URI. The gallery result then gives the editor a
        // real image to decode and crop.
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(WeShopApplication.getApp().getContentResolver()).registerInputStreamSupplier(
                picked, () -> new ByteArrayInputStream(png.toByteArray()));

        // The avatar row opens a chooser dialog, and its gallery item starts ACTION_PICK for a
        // result. The result handed back carries the URI registered above.
        manager.findViewById(R.id.rl_shop_avatar).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The pick result leads straight to a crop request. The crop screen is built from it and
        // idled for 100 ms before confirm, and its result code and intent go back to the editor
        // unchanged.
        Intent cropIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        PhotoProcessingActivity crop = Robolectric.buildActivity(PhotoProcessingActivity.class,
                cropIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        crop.findViewById(R.id.confirm).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(manager).receiveResult(cropIntent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        // The upload shows a new dialog, distinct from the chooser. It closing marks the end of
        // the upload request.
        final Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading != chooser && uploading.isShowing());
        waitFor(() -> !uploading.isShowing());

        type(manager, R.id.edt_shop_name, "宝贝小屋");
        type(manager, R.id.edt_shop_desc, "只卖好货");
        manager.findViewById(R.id.btn_save).performClick();
        waitFor(manager::isFinishing);
        assertEquals("宝贝小屋", profile.shopName);
        assertEquals("只卖好货", profile.shopDescription);
        // The stored avatar is the image URL prefix followed by the image key. Stripping the
        // prefix must therefore find the uploaded picture in the product backend's images.
        assertNotNull(ProductApi.state(backend).images.get(
                profile.avatar.substring(ProductApi.IMG_URL_PREFIX.length())));
        final TextView shopName = (TextView) home.findViewById(R.id.tv_shop_name);
        waitFor(() -> "宝贝小屋".equals(shopName.getText().toString()));
    }

    @Test
    public void emptyNameIsRefusedOnTheScreenAndAServerRefusalShowsItsMessage() throws Exception {
        Account seller = signIn("13800000001", "secret1");
        final ShopManagerActivity manager = open();
        // Whitespace counts as an empty name. The editor refuses it with a toast, and no profile
        // update request reaches the backend.
        type(manager, R.id.edt_shop_name, "  ");
        manager.findViewById(R.id.btn_save).performClick();
        assertEquals(manager.getString(R.string.shop_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.lastParams("beibei.ctc.shop.profile.update"));

        // The update handler now fails with code 1000 and a message. The editor must show that
        // message as a toast, stay open, and leave the stored name at its default of the nick plus
        // the suffix.
        backend.register("beibei.ctc.shop.profile.update", (b, p) -> {
            throw new ApiException("1000", "店铺名称含有敏感词");
        });
        type(manager, R.id.edt_shop_name, "好店");
        manager.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "店铺名称含有敏感词".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isFinishing());
        assertEquals(seller.nick + "的小店", AccountApi.state(backend).profile(seller).shopName);
    }
}
