/*
 * Robolectric tests that drive the seller's publish path from start to finish. SellerTestSupport
 * signs in and carries pictures through the picker and the filter screen to the editor, and
 * PublishFlow taps Publish. Robolectric records started activities without launching them, so each
 * next activity is built by hand from the intent the previous one started. Results are checked
 * against the product state kept by the backend and against later screens. waitFor polls for work
 * that runs off the main thread, such as decoding, saving and uploading. ImageSelectionManager is
 * a shared singleton that carries the pending and selected pictures from one screen to the next.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.weshop.R;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.myproducts.MyProductsScreen;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.utils.ImageSelectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a product: pictures picked, filtered and tagged, the editor, the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends SellerTestSupport {

    @Test
    public void publishWithPicturesShowsInMyProducts() throws Exception {
        signIn();
        C2CUploadActivity uploader = publishShirt(toEditor(pick(picture("a.jpg"), picture("b.jpg"))));

        assertEquals(1, products.productsOf(seller.uid).size());
        ProductState.Product shirt = products.productsOf(seller.uid).get(0);
        assertEquals("Linen shirt", shirt.content);
        // The editor got 120 and stores 12000, and the row later shows ￥120, so prices travel in
        // hundredths: 130 in a second row becomes 13000 in the same way.
        assertEquals(12000, shirt.skus.get(0).price);
        assertEquals(3, shirt.skus.get(0).stock);
        assertEquals(2, shirt.imgs.size());
        String url = shirt.imgs.get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(url, products.images.containsKey(url.substring(url.indexOf('/', 8))));
        // The share screen is the uploader's last start; building it checks only that it sets up
        // from that intent.
        Intent share = shadowOf(uploader).getNextStartedActivity();
        assertEquals(C2CShareActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(C2CShareActivity.class, share).setup();

        MyProductsActivity mine = MyProductsScreen.open();
        // My Products loads its list asynchronously, so the row is read only after the first list
        // reports one entry.
        waitFor(() -> MyProductsScreen.count(mine, 0) == 1);
        View row = MyProductsScreen.row(mine, 0, 0);
        assertEquals("Linen shirt", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("￥120", ((TextView) row.findViewById(R.id.tv_zy_price)).getText().toString());
        assertEquals("库存:  3", ((TextView) row.findViewById(R.id.tv_stock)).getText().toString());
    }

    @Test
    public void failedUploadResumesFromTheRetryButton() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        ((EditText) editor.findViewById(R.id.et_product_desc)).setText("Linen shirt");
        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        // The filter has already saved the picture, and its path now sits in the selected list
        // that the uploader reads from.
        PublishFlow.publish(editor);
        File saved = new File(ImageSelectionManager.getInstance().getSelectedImgs().get(0).filePath);
        File away = new File(saved.getPath() + ".away");
        // The file is moved away after Publish but before the uploader is built, so the upload
        // started in setup cannot read it and fails.
        assertTrue(saved.renameTo(away));
        C2CUploadActivity uploader = Robolectric.buildActivity(C2CUploadActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        View retry = uploader.findViewById(R.id.tv_upload);
        // The retry button becomes visible only on failure, next to the failure text checked
        // below.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("糟糕，上传失败", ((TextView) uploader.findViewById(R.id.tv_progress)).getText().toString());
        // A failed upload must not leave a half-made product in the store.
        assertEquals(0, products.productsOf(seller.uid).size());

        assertTrue(away.renameTo(saved));
        // With the file back under its old name, the same uploader retries and finishes once the
        // product is created.
        retry.performClick();
        waitFor(() -> uploader.isFinishing());
        assertEquals("Linen shirt", products.productsOf(seller.uid).get(0).content);
    }

    @Test
    public void rotateTurnsThePictureAndALongPressDeletesOne() throws Exception {
        C2CPicFilterActivity filter = pick(picture("wide.jpg", 2000, 1500), picture("b.jpg"));
        // The preview is decoded in the background; rotating before it appears would turn nothing.
        waitFor(() -> ((ImageView) filter.findViewById(R.id.src_pic)).getDrawable() != null);
        ImgsItem wide = ImageSelectionManager.getInstance().getPendingImgs().get(0);
        String before = wide.filePath;
        filter.findViewById(R.id.rotate).performClick();
        // Rotation writes a new file and repoints the same ImgsItem at it, so the test waits for
        // the path to change and for the progress bar to hide.
        waitFor(() -> !before.equals(wide.filePath)
                && filter.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // A 2000 by 1500 picture turned a quarter gives 1500 / 2000 = 0.75.
        assertEquals(0.75f, ratio(wide.filePath), 0.01f);
        // turned from the picture itself, not from the smaller preview
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wide.filePath, size);
        // A height of 2000 equals the source width, which a downscaled preview could not produce.
        assertEquals(2000, size.outHeight);

        // The horizontal list holds one row whose children are the thumbnails, in picking order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.h_list_view)).getChildAt(0);
        ViewGroup thumbnails = (ViewGroup) strip.getChildAt(0);
        // A long press on the second thumbnail followed by a tap removes that picture, b.jpg.
        thumbnails.getChildAt(1).performLongClick();
        thumbnails.getChildAt(1).performClick();
        // Only the rotated item remains, and it is the same object as before, not a copy.
        assertEquals(Arrays.asList(wide), ImageSelectionManager.getInstance().getPendingImgs());
    }

    @Test
    public void picturesAddedFromTheEditorComeBackToTheSameEditor() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg")));
        GridView grid = MyProductsScreen.layout((GridView) editor.findViewById(R.id.pic_grid_view));
        // With one picture, cell 1 is the cell after the pictures; tapping it opens the picker
        // instead of the viewer.
        grid.getChildAt(1).findViewById(R.id.iv_publish_pic).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The picker is told to come back to the current selection, so the new picture is added to
        // it rather than replacing it.
        assertTrue(picker.getBooleanExtra(SelectPicActivity.JUMP_MEMORY, false));
        // The picker's own intent is retargeted at the filter with the new path added, as the
        // picker does after a choice, so its extras carry on.
        Intent picked = picker.setClass(editor, C2CPicFilterActivity.class)
                .putStringArrayListExtra("pic_path", new ArrayList<>(Arrays.asList(picture("b.jpg"))));
        C2CPicFilterActivity filter = Robolectric.buildActivity(C2CPicFilterActivity.class, picked).setup().get();
        // The first Next enters tag mode; the second saves the pictures and starts the editor.
        filter.findViewById(R.id.next).performClick();
        filter.findViewById(R.id.next).performClick();
        // Saving happens in the background, so the start is peeked at without being consumed until
        // it exists.
        waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);

        // The editor is single in its task: the filter's start reaches it as a new intent.
        ActivityInfo screen = editor.getPackageManager().getActivityInfo(editor.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.launchMode);
        // Because of the single-task launch mode, the running editor receives the filter's intent
        // instead of a new editor being built; onNewIntent is protected, hence the reflective
        // call.
        ReflectionHelpers.callInstanceMethod(Activity.class, editor, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(filter).getNextStartedActivity()));
        // Two pictures plus the add cell: the existing editor now holds both the earlier and the
        // new picture.
        assertEquals(3, MyProductsScreen.layout(grid).getChildCount());
    }

    /** The tag dialog's entry (description, brand, person), then a new tag typed on the tag screen. */
    private void tag(C2CPicFilterActivity filter, int entry, String name) {
        // The latest dialog is the tag-type dialog that the filter opened on Next or on a tap of
        // the picture.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivity();
        C2CAddTagActivity screen = Robolectric.buildActivity(C2CAddTagActivity.class, pick).setup().get();
        ((EditText) screen.findViewById(R.id.et_tag)).setText(name);
        // Tapping add turns the typed text into a tag and sets it as the tag screen's result.
        screen.findViewById(R.id.ll_addtag).performClick();
        // The result is delivered to the filter, which places the tag on the current picture.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** Taps the row of that name in the category screen's current list. */
    private void choose(C2CClassifyActivity screen, String name) throws Exception {
        // The category list loads asynchronously and is replaced after each choice, so the wait
        // lasts until the current list contains the wanted name.
        waitFor(() -> {
            ListView list = (ListView) screen.findViewById(R.id.lv_classify);
            return list != null && list.getAdapter() != null && indexOf(list, name) >= 0;
        });
        ListView list = (ListView) screen.findViewById(R.id.lv_classify);
        // Only the position matters to the handler, so no row view is passed.
        list.performItemClick(null, indexOf(list, name), 0);
    }

    private static int indexOf(ListView list, String name) {
        // A linear scan by C2CClassify name; -1 when the name is absent keeps choose waiting.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((C2CClassify) list.getAdapter().getItem(i)).mName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tagsCategoryAndTwoSkusReachTheProduct() throws Exception {
        signIn();
        C2CPicFilterActivity filter = pick(picture("a.jpg"));
        waitFor(() -> ((ImageView) filter.findViewById(R.id.src_pic)).getDrawable() != null);
        // The first Next switches to tag mode and opens the tag dialog that tag() reads.
        filter.findViewById(R.id.next).performClick();
        tag(filter, R.id.tag_pattern, "Silk");
        // Tapping the picture area opens the tag dialog again for a second tag.
        filter.findViewById(R.id.dragLayout).performClick();
        tag(filter, R.id.tag_color, "Acme");
        // edit taps Next a second time, this time in tag mode, so the pictures are saved with
        // their tags.
        C2CProductEditActivity editor = edit(filter);

        editor.findViewById(R.id.ll_classify).performClick();
        Intent classify = shadowOf(editor).getNextStartedActivity();
        C2CClassifyActivity classes = Robolectric.buildActivity(C2CClassifyActivity.class, classify).setup().get();
        // The first choice opens the next level of categories; the second returns the chosen
        // category.
        choose(classes, "男装");
        choose(classes, "衬衫");
        shadowOf(editor).receiveResult(classify, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        assertEquals("衬衫", ((TextView) editor.findViewById(R.id.tv_classify)).getText().toString());

        ((EditText) editor.findViewById(R.id.et_product_desc)).setText("Linen shirt");
        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        // Adds a second price row at the end of the property container; the first row keeps the
        // price and count typed above.
        editor.findViewById(R.id.img_add_property).performClick();
        ((EditText) editor.findViewById(R.id.first_property).findViewById(R.id.size)).setText("M");
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.c2c_ll_property_container);
        // The newly added row is the container's last child.
        View second = rows.getChildAt(rows.getChildCount() - 1);
        ((EditText) second.findViewById(R.id.size)).setText("L");
        ((EditText) second.findViewById(R.id.c2c_first_price)).setText("130");
        ((EditText) second.findViewById(R.id.c2c_count)).setText("2");
        PublishFlow.publish(editor);
        Intent upload = shadowOf(editor).getNextStartedActivity();
        C2CUploadActivity uploader = Robolectric.buildActivity(C2CUploadActivity.class, upload).setup().get();
        waitFor(() -> uploader.isFinishing());

        ProductState.Product shirt = products.productsOf(seller.uid).get(0);
        assertEquals(201, shirt.cid);
        // The two SKUs are joined into one string so that a failure shows every field at once.
        assertEquals("M 12000 3, L 13000 2", shirt.skus.get(0).spec + " " + shirt.skus.get(0).price + " "
                + shirt.skus.get(0).stock + ", " + shirt.skus.get(1).spec + " " + shirt.skus.get(1).price + " "
                + shirt.skus.get(1).stock);
        JsonArray tags = shirt.imgs.get(0).getAsJsonObject().getAsJsonArray("tags");
        // The pattern entry gives type 0 and the color entry type 1, in the order the tags were
        // added.
        assertEquals("[Silk 0, Acme 1]", "[" + tags.get(0).getAsJsonObject().get("tag_name").getAsString() + " "
                + tags.get(0).getAsJsonObject().get("type").getAsInt() + ", "
                + tags.get(1).getAsJsonObject().get("tag_name").getAsString() + " "
                + tags.get(1).getAsJsonObject().get("type").getAsInt() + "]");
    }

    @Test
    public void personTagIsFoundByNickAndKeptInHistory() throws Exception {
        signIn();
        // A second account whose nick is what the person search should find.
        backend.addAccount("13900139000", "secret2").nick = "Lily";
        C2CPicFilterActivity filter = pick(picture("a.jpg"));
        waitFor(() -> ((ImageView) filter.findViewById(R.id.src_pic)).getDrawable() != null);
        filter.findViewById(R.id.next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tag_price).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivity();
        C2CAddTagActivity screen = Robolectric.buildActivity(C2CAddTagActivity.class, pick).setup().get();
        ((EditText) screen.findViewById(R.id.et_tag)).setText("lil");
        ListView found = ((AutoLoadMoreListView) screen.findViewById(R.id.pull_list_view)).getRefreshableView();
        // The list has a result only when it holds more rows than its header and footer.
        waitFor(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
        // Headers come first, so the header count is the position of the first result row.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        ImgsItem.InerTag tag = ImageSelectionManager.getInstance().getPendingImgs().get(0).mTags.get(0);
        // A person tag carries the nick as its name, type 2, and the found account's uid as its
        // id.
        assertEquals("Lily 2 " + backend.account("13900139000").uid, tag.mTagName + " " + tag.type + " " + tag.mTagId);
        // A fresh tag screen built from the same intent lists the chosen person first, so the pick
        // is kept beyond one screen.
        C2CAddTagActivity again = Robolectric.buildActivity(C2CAddTagActivity.class, pick).setup().get();
        ViewGroup history = (ViewGroup) again.findViewById(R.id.ll_people);
        assertEquals("Lily", ((TextView) history.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void pictureOpensViewerAtItsIndex() throws Exception {
        signIn();
        C2CProductEditActivity editor = toEditor(pick(picture("a.jpg"), picture("b.jpg")));
        GridView grid = MyProductsScreen.layout((GridView) editor.findViewById(R.id.pic_grid_view));
        // With two pictures, cell 1 is the second picture, so the viewer should open at index 1.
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
        // Only a description is filled in, so Publish stops at the zero-price check and shows a
        // toast.
        PublishFlow.publish(editor);
        assertEquals("商品价格不能为0", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.price)).setText("120");
        ((EditText) editor.findViewById(R.id.count)).setText("3");
        GridView grid = MyProductsScreen.layout((GridView) editor.findViewById(R.id.pic_grid_view));
        // Deleting the only picture leaves no image, and the next Publish refuses for that reason.
        grid.getChildAt(0).findViewById(R.id.del).performClick();
        PublishFlow.publish(editor);
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity was not called after the first Publish, so null shows that
        // neither tap started an upload.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }
}
