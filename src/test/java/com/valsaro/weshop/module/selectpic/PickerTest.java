/*
 * Robolectric tests, on native graphics, of SelectPicActivity and the crop and filter screens it
 * leads to. MediaStoreProvider answers the MediaStore authority in each test, and addToAlbum
 * inserts the rows the picker's grid lists. openPicker empties the ImageSelectionManager
 * singleton, builds the picker and waits until the grid shows the given count of cells. In these
 * tests that count is the camera cell at position 0 plus one per picture. Screens are chained by
 * hand: the started intent is read from a shadow, the next activity is built from it, and its
 * result intent is passed back with receiveResult.
 */
package com.valsaro.weshop.module.selectpic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.myproducts.MyProductsScreen;
import com.valsaro.weshop.module.publish.C2CPicFilterActivity;
import com.valsaro.weshop.module.publish.C2CPicHandleActivity;
import com.valsaro.weshop.module.publish.SellerTestSupport;
import com.valsaro.weshop.utils.ImageSelectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking pictures from the device's albums or the camera, and cropping them (the crop decodes a
 * region of the file, which needs the real graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest extends SellerTestSupport {

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void addToAlbum(String path) {
        // Puts the picture in bucket "1", named Camera. The albums test adds a second bucket
        // through the longer form.
        addToAlbum(path, "1", "Camera");
    }

    private static void addToAlbum(String path, String bucketId, String bucketName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        WeShopApplication.getApp().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The shop home's publish entry: the picker opens on all pictures, the camera cell first. */
    private SelectPicActivity openPicker(int cells) throws Exception {
        return openPicker(new Intent(WeShopApplication.getApp(), SelectPicActivity.class)
                .putExtra("bitmapType", 1).putExtra("flag", 1).putExtra("post_cata", "new"), cells);
    }

    private SelectPicActivity openPicker(Intent open, int cells) throws Exception {
        // The selection lives in a singleton that outlasts activities. It is emptied first so that
        // picks made in an earlier picker do not still count as selected.
        ImageSelectionManager.getInstance().clear();
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, open).setup().get();
        // The grid fills after loading, so the count is polled. With two album pictures, the count
        // is 3.
        waitFor(() -> grid(picker) != null && grid(picker).getAdapter() != null
                && grid(picker).getAdapter().getCount() == cells);
        return picker;
    }

    private static GridView grid(SelectPicActivity picker) {
        // Gives null while the container shows another fragment, such as the album list, or before
        // the grid's fragment has a view.
        Fragment shown = picker.getSupportFragmentManager().findFragmentById(R.id.container);
        return shown instanceof ImageGridFragment && shown.getView() != null
                ? (GridView) shown.getView().findViewById(R.id.image_list) : null;
    }

    private static void tap(SelectPicActivity picker, int cell) {
        // cell is a grid position, with 0 being the camera. getChildAt only sees views the grid
        // has made, so the grid goes through MyProductsScreen.layout first.
        MyProductsScreen.layout(grid(picker)).getChildAt(cell).findViewById(R.id.iv_pic).performClick();
    }

    /** The crop screen once its picture is laid out (its frame needs the view's size). */
    private static C2CPicHandleActivity cropScreen(Intent crop) throws Exception {
        // The activity gets a copy of crop, so the intent the test later hands to receiveResult is
        // left as it was.
        C2CPicHandleActivity cropper = Robolectric.buildActivity(C2CPicHandleActivity.class, new Intent(crop))
                .setup().get();
        waitFor(() -> cropper.findViewById(R.id.cropImageView).getWidth() > 0);
        // Once the view has a width, 100 ms more of main-looper time lets work posted after layout
        // run before the crop button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return cropper;
    }

    private static void cropAndWait(C2CPicHandleActivity cropper) throws Exception {
        cropper.findViewById(R.id.ivSelect).performClick();
        // The result intent is read only after the cropper has called finish.
        waitFor(cropper::isFinishing);
    }

    @Test
    public void tallPictureIsCroppedBeforeTheFilters() throws Exception {
        String square = picture("a.jpg");
        String tall = picture("tall.jpg", 200, 600);
        addToAlbum(square);
        addToAlbum(tall);
        SelectPicActivity picker = openPicker(3);
        tap(picker, 1);
        tap(picker, 2);
        picker.findViewById(R.id.tv_select).performClick();
        // Pressing select with the tall picture picked shows the size toast and starts the crop
        // for the tall picture alone.
        assertEquals("图片尺寸超出范围，请先裁剪哦~", ShadowToast.getTextOfLatestToast());
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(Arrays.asList(tall), crop.getStringArrayListExtra("crop_path"));
        C2CPicHandleActivity cropper = cropScreen(crop);
        cropAndWait(cropper);

        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Intent filters = shadowOf(picker).getNextStartedActivity();
        assertEquals(C2CPicFilterActivity.class.getName(), filters.getComponent().getClassName());
        // The filters list tall first, by its original path, then square. The cropped file shows
        // up only as the first pending image, once the filter screen is built.
        assertEquals(Arrays.asList(tall, square), filters.getStringArrayListExtra("pic_path"));
        Robolectric.buildActivity(C2CPicFilterActivity.class, filters).setup();
        String cropped = ImageSelectionManager.getInstance().getPendingImgs().get(0).filePath;
        // With no frame chosen, the crop comes out square: ratio within 0.01 of 1.
        assertEquals(1f, ratio(cropped), 0.01f);
        assertEquals(square, ImageSelectionManager.getInstance().getPendingImgs().get(1).filePath);
    }

    @Test
    public void cameraPhotoGoesStraightToTheFilters() throws Exception {
        SelectPicActivity picker = openPicker(1);
        tap(picker, 0);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT names the file the camera should write. A JPEG is copied there, and an
        // empty result intent is then enough, because the photo is already in that file.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(picture("shot.jpg")).toPath(), photo.toPath());

        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent filters = shadowOf(picker).getNextStartedActivity();
        assertEquals(Arrays.asList(photo.getPath()), filters.getStringArrayListExtra("pic_path"));
    }

    @Test
    public void filterScreenCropsTheCurrentPictureToThreeByFour() throws Exception {
        C2CPicFilterActivity filter = pick(picture("a.jpg"));
        waitFor(() -> ((ImageView) filter.findViewById(R.id.src_pic)).getDrawable() != null);
        filter.findViewById(R.id.clip).performClick();
        Intent crop = shadowOf(filter).getNextStartedActivity();
        C2CPicHandleActivity cropper = cropScreen(crop);
        // tab_2 picks the frame that gives 0.75, the 3/4 in the test's name.
        cropper.findViewById(R.id.tab_2).performClick();
        cropAndWait(cropper);

        shadowOf(filter).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(0.75f, ratio(ImageSelectionManager.getInstance().getPendingImgs().get(0).filePath), 0.01f);
    }

    @Test
    public void portraitPhotoIsCroppedAsThePreviewShowsIt() throws Exception {
        // Stored 400×300, left red and right blue, and turned a quarter by its EXIF: the preview
        // shows it 300×400 with red on top.
        File file = new File(WeShopApplication.getApp().getFilesDir(), "portrait.jpg");
        BufferedImage stored = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = stored.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 200, 300);
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(200, 0, 200, 300);
        // Written with desktop ImageIO, with the EXIF turn added afterwards through ExifInterface.
        // The stored pixels stay 400×300 while the orientation says 90 degrees.
        ImageIO.write(stored, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        C2CPicHandleActivity cropper = cropScreen(new Intent(WeShopApplication.getApp(), C2CPicHandleActivity.class)
                .putExtra("crop", file.getPath()));
        cropAndWait(cropper);
        Bitmap cropped = BitmapFactory.decodeFile(
                shadowOf(cropper).getResultIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
        // Turned upright, the picture is 300×400, and its default square crop is 300×300, give or
        // take a pixel.
        assertEquals(300, cropped.getWidth(), 1);
        assertEquals(300, cropped.getHeight(), 1);
        // Red near the top and blue near the bottom show that the crop followed the turned
        // picture. The loose bounds leave room for JPEG's colour blur.
        assertTrue(Color.red(cropped.getPixel(150, 20)) > 200 && Color.blue(cropped.getPixel(150, 20)) < 60);
        assertTrue(Color.blue(cropped.getPixel(150, 270)) > 200 && Color.red(cropped.getPixel(150, 270)) < 60);
    }

    @Test
    public void chatSendsOnePictureThroughThePreview() throws Exception {
        addToAlbum(picture("a.jpg"));
        String last = picture("b.jpg");
        addToAlbum(last);
        SelectPicActivity picker = openPicker(new Intent(WeShopApplication.getApp(), SelectPicActivity.class)
                .putExtra("tag_from", "im"), 3);
        tap(picker, 1);
        tap(picker, 2);
        // The picker opened with tag_from im answers the second tap with a count toast. The
        // picture it finally returns under img_url is b.jpg, the one added last.
        assertEquals("选择的图片数量超出了", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.image_preview).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        PicPreviewActivity screen = Robolectric.buildActivity(PicPreviewActivity.class, preview).setup().get();
        screen.findViewById(R.id.btn_send_later).performClick();

        // The preview's result goes back to the picker, which then sets its own result;
        // ChatActivityTest feeds that img_url back into the chat.
        shadowOf(picker).receiveResult(preview, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(last, shadowOf(picker).getResultIntent().getStringExtra("img_url"));
    }

    @Test
    public void albumChosenFromTheListIsOpenedAgainNextTime() throws Exception {
        addToAlbum(picture("a.jpg"));
        addToAlbum(picture("b.jpg"), "2", "Shop");
        SelectPicActivity picker = openPicker(3);
        picker.findViewById(R.id.tv_title).performClick();
        waitFor(() -> albums(picker) != null && albums(picker).getAdapter() != null
                && albums(picker).getAdapter().getCount() == 3);
        ListView albums = MyProductsScreen.layout(albums(picker));
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("Shop".equals(((TextView) albums.getChildAt(i).findViewById(R.id.bucket_name)).getText().toString())) {
                // Only the Shop row is clicked, with its position i and id 0. The grid then shows
                // 2 cells: the camera and b.jpg, the only Shop picture.
                albums.performItemClick(albums.getChildAt(i), i, 0);
            }
        }
        waitFor(() -> grid(picker) != null && grid(picker).getAdapter() != null
                && grid(picker).getAdapter().getCount() == 2);

        // A new picker with JUMP_MEMORY opens straight on Shop, with 2 cells and that title, so
        // the album chosen above outlasted the first picker.
        SelectPicActivity again = openPicker(new Intent(WeShopApplication.getApp(), SelectPicActivity.class)
                .putExtra(SelectPicActivity.JUMP_MEMORY, true), 2);
        assertEquals("Shop", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    private static ListView albums(SelectPicActivity picker) {
        Fragment shown = picker.getSupportFragmentManager().findFragmentById(R.id.container);
        // The support library wraps the fragment's list in a frame of its own.
        return shown instanceof ImageListFragment ? (ListView) ((ViewGroup) shown.getView()).getChildAt(0) : null;
    }
}
