/*
 * Shared steps for the publish tests. signIn binds the product state for the backend and logs in a
 * seller account; pick starts the picker as the shop home would, then builds the filter screen
 * with the given paths; toEditor and edit tap Next until the editor starts; publishShirt fills the
 * editor and waits for the upload to finish. Picture files are written for real, so screens that
 * decode them see real sizes.
 */
package com.valsaro.weshop.module.publish;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductApi;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.utils.ImageSelectionManager;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


/**
 * Signs a seller in through the app's own login, against an account added in the stand-in, and
 * takes pictures through the picker and the filter screen to the editor.
 */
public abstract class SellerTestSupport extends BackendTestSupport {

    /**
     * Set only by signIn; tests that skip it leave seller and products null.
     */
    protected Account seller;
    protected ProductState products;

    protected void signIn() throws Exception {
        // The product state is bound before login, so everything this test publishes is recorded
        // there.
        products = ProductApi.state(backend);
        seller = signIn("13800138000", "secret1");
    }

    /** A picture as the gallery holds it, in the app's files dir. */
    protected static String picture(String name) throws Exception {
        return picture(name, 400, 400);
    }

    protected static String picture(String name, int width, int height) throws Exception {
        File file = new File(WeShopApplication.getApp().getFilesDir(), name);
        // An all-black RGB image of the given size, written as a real JPEG that BitmapFactory can
        // read.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** A picture file's width over its height. */
    protected static float ratio(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which reads the size without loading pixels; a 1500 by 2000
        // file gives 0.75.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth / (float) bounds.outHeight;
    }

    /** The shop home's publish entry, then the picker returning the picked paths. */
    protected C2CPicFilterActivity pick(String... paths) {
        // The selection manager is a singleton, so pictures left over from an earlier test must be
        // cleared first.
        ImageSelectionManager.getInstance().clear();
        Intent publish = new Intent(WeShopApplication.getApp(), SelectPicActivity.class)
                .putExtra("bitmapType", 1).putExtra("flag", 1).putExtra("post_cata", "new");
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, publish).setup().get();
        // The picker's intent is reused so those extras reach the filter along with the picked
        // paths.
        Intent picked = picker.getIntent().setClass(picker, C2CPicFilterActivity.class)
                .putStringArrayListExtra("pic_path", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(C2CPicFilterActivity.class, picked).setup().get();
    }

    protected C2CProductEditActivity toEditor(C2CPicFilterActivity filter) throws Exception {
        // The first Next moves the filter into tag mode; edit taps it again.
        filter.findViewById(R.id.next).performClick();
        return edit(filter);
    }

    /** Next in tag mode: the pictures are saved and the editor opens. */
    protected C2CProductEditActivity edit(C2CPicFilterActivity filter) throws Exception {
        filter.findViewById(R.id.next).performClick();
        // Saving the pictures runs in the background, so the start is only peeked at until it
        // appears.
        waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent edit = shadowOf(filter).getNextStartedActivity();
        // Fails early if Next led anywhere other than the editor.
        assertEquals(C2CProductEditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(C2CProductEditActivity.class, edit).setup().get();
    }

    /** Fills the editor (Linen shirt, 120, 3 in stock), publishes and waits for the upload to end. */
    protected C2CUploadActivity publishShirt(C2CProductEditActivity editor) throws Exception {
        ((EditText) editor.findViewById(R.id.et_product_desc)).setText("Linen shirt");
        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        // Publish starts the uploader instead of uploading in the editor, so the upload is built
        // from that intent.
        PublishFlow.publish(editor);
        Intent upload = shadowOf(editor).getNextStartedActivity();
        assertEquals(C2CUploadActivity.class.getName(), upload.getComponent().getClassName());
        C2CUploadActivity uploader = Robolectric.buildActivity(C2CUploadActivity.class, upload).setup().get();
        // The uploader finishes itself once the product has been created.
        waitFor(() -> uploader.isFinishing());
        return uploader;
    }
}
