package com.valsaro.weshop.module.publish;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.myproducts.MyProductsScreen;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.utils.ImageSelectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a product: pictures picked, filtered and tagged, the editor, the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends SellerTestSupport {

    /** A picture as the gallery holds it, in the app's files dir. */
    private static String picture(String name) throws Exception {
        File file = new File(WeShopApplication.getApp().getFilesDir(), name);
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** The shop home's publish entry, then the picker returning the picked paths. */
    private C2CPicFilterActivity pick(String... paths) {
        ImageSelectionManager.getInstance().clear();
        Intent publish = new Intent(WeShopApplication.getApp(), SelectPicActivity.class)
                .putExtra("bitmapType", 1).putExtra("flag", 1).putExtra("post_cata", "new");
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, publish).setup().get();
        Intent picked = picker.getIntent().setClass(picker, C2CPicFilterActivity.class)
                .putStringArrayListExtra("pic_path", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(C2CPicFilterActivity.class, picked).setup().get();
    }

    private C2CProductEditActivity toEditor(C2CPicFilterActivity filter) throws Exception {
        filter.findViewById(R.id.next).performClick();
        filter.findViewById(R.id.next).performClick();
        waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent edit = shadowOf(filter).getNextStartedActivity();
        assertEquals(C2CProductEditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(C2CProductEditActivity.class, edit).setup().get();
    }

    @Test
    public void publishWithPicturesShowsInMyProducts() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg"), picture("b.jpg")));
        ((EditText) editor.findViewById(R.id.et_product_desc)).setText("Linen shirt");
        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        PublishFlow.publish(editor);
        Intent upload = shadowOf(editor).getNextStartedActivity();
        assertEquals(C2CUploadActivity.class.getName(), upload.getComponent().getClassName());
        C2CUploadActivity uploader = Robolectric.buildActivity(C2CUploadActivity.class, upload).setup().get();
        waitFor(() -> uploader.isFinishing());

        assertEquals(1, products.productsOf(seller.uid).size());
        ProductState.Product shirt = products.productsOf(seller.uid).get(0);
        assertEquals("Linen shirt", shirt.content);
        assertEquals(12000, shirt.skus.get(0).price);
        assertEquals(3, shirt.skus.get(0).stock);
        assertEquals(2, shirt.imgs.size());
        String url = shirt.imgs.get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(url, products.images.containsKey(url.substring(url.indexOf('/', 8))));
        Intent share = shadowOf(uploader).getNextStartedActivity();
        assertEquals(C2CShareActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(C2CShareActivity.class, share).setup();

        MyProductsActivity mine = MyProductsScreen.open();
        waitFor(() -> MyProductsScreen.count(mine, 0) == 1);
        View row = MyProductsScreen.row(mine, 0, 0);
        assertEquals("Linen shirt", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("￥120", ((TextView) row.findViewById(R.id.tv_zy_price)).getText().toString());
        assertEquals("库存:  3", ((TextView) row.findViewById(R.id.tv_stock)).getText().toString());
    }

    @Test
    public void pictureOpensViewerAtItsIndex() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg"), picture("b.jpg")));
        GridView grid = MyProductsScreen.layout((GridView) editor.findViewById(R.id.pic_grid_view));
        grid.getChildAt(1).findViewById(R.id.iv_publish_pic).performClick();
        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getStringArrayListExtra("images").size());
        DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class, show).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_images);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void editorRefusesEmptyPriceAndNoPicture() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        ((EditText) editor.findViewById(R.id.et_product_desc)).setText("Linen shirt");
        PublishFlow.publish(editor);
        assertEquals("商品价格不能为0", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        GridView grid = MyProductsScreen.layout((GridView) editor.findViewById(R.id.pic_grid_view));
        grid.getChildAt(0).findViewById(R.id.del).performClick();
        PublishFlow.publish(editor);
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }
}
