/*
 * Crops one image, or a queue of images, and writes each crop to a JPEG in the image cache
 * directory. onCreate takes a single path from the "crop" extra or the head of the "crop_path"
 * list, and processBitmap shows a screen-sized, EXIF-upright preview of mCurrPath in the
 * CropImageView. The tabs set the crop ratio, and the select button starts doSaveTask. That task
 * cuts the region from the original file on a background thread and saves it. It then returns the
 * file path to the caller or, in gallery mode, records the path and loads the next queued image.
 * An intent with "back" set to true closes the activity, whether at start or when it arrives
 * later.
 */
package com.valsaro.weshop.module.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.views.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class C2CPicHandleActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView mCropImageView;
    ImageView mSelectBtn;
    ProgressBar mCropProgressBar;
    /**
     * The three ratio tabs; switchTab keeps exactly one of them selected.
     */
    private ImageView[] tab = new ImageView[3];
    /**
     * Path of the image being cropped now; getCropBitmap reads it again on the background thread
     * to decode the full file.
     */
    String mCurrPath = null;
    /**
     * Paths still waiting to be cropped; each one is removed from the head of the list as it
     * becomes mCurrPath.
     */
    List<String> mCropPahts = null;
    /**
     * Chooses between recording each crop in ImageSelectionManager for a queue and returning a
     * single crop path in the result intent.
     */
    boolean gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getBooleanExtra("back", false)) {
            finish();
        } else {
            setContentView(R.layout.activity_crop_handle);
            useMyOwnGesture = false;
            mCropPahts = getIntent().getStringArrayListExtra("crop_path");
            gallery = getIntent().getBooleanExtra("gallery", false);
            // Without a "crop_path" list the single "crop" extra is used; with one, its first path
            // is taken off, so the list then holds only the paths still to crop.
            if (mCropPahts == null)
                mCurrPath = getIntent().getStringExtra("crop");
            else {
                mCurrPath = mCropPahts.remove(0);
            }
            mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
            mSelectBtn = (ImageView) findViewById(R.id.ivSelect);
            mSelectBtn.setOnClickListener(this);
            findViewById(R.id.ivClose).setOnClickListener(this);
            tab[0] = (ImageView) findViewById(R.id.tab_1);
            tab[1] = (ImageView) findViewById(R.id.tab_2);
            tab[2] = (ImageView) findViewById(R.id.tab_3);

            tab[0].setSelected(true);

            tab[0].setOnClickListener(this);
            tab[1].setOnClickListener(this);
            tab[2].setOnClickListener(this);
            mCropProgressBar = (ProgressBar) findViewById(R.id.crop_progress);
            processBitmap();
        }

    }

    /**
     * Decodes mCurrPath at a reduced size for the preview. The first pass reads only the
     * dimensions. The sample size is chosen for the screen, then raised until both sampled sides
     * fit within two thirds of AppUtils.getMaxTextureSize. For example, with a 4096 limit the cap
     * is 2730, so a 6000 px side with a sample of 2 gives 3000 and is raised to 3, giving 2000.
     */
    final void processBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrPath, options);
        options.inSampleSize = AppUtils.calculateInSampleSize(options,
                AppUtils.getScreenWidth(C2CPicHandleActivity.this),
                AppUtils.getScreenHeight(C2CPicHandleActivity.this));
        options.inJustDecodeBounds = false;
        int maxTextureSize = AppUtils.getMaxTextureSize() * 2 / 3;
        while (options.outWidth / (float)options.inSampleSize > maxTextureSize || options.outHeight / (float)options.inSampleSize > maxTextureSize) {
            options.inSampleSize++;
        }
        Log.d("", "options.inSampleSize : " + options.inSampleSize);
        bitmap = BitmapFactory.decodeFile(mCurrPath, options);
        // The preview is turned upright by the EXIF rotation; getCropBitmap relies on this when it
        // maps the crop rect back onto the stored file.
        bitmap = AppUtils.rotateBitmap(AppUtils.getExifRotation(mCurrPath), bitmap);
        mCropImageView.setImage(bitmap);
        // Re-enables select, which doSaveTask disables while it runs; in gallery mode this is how
        // the button comes back for the next image.
        mSelectBtn.setEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("back", false))
            finish();
    }

    /**
     * Current preview; it is replaced for each queued image and recycled in onDestroy.
     */
    private Bitmap bitmap;

    @Override
    public void onClick(View v) {
        // Tabs 1 to 3 mark themselves selected and pass the ratio pairs (1,1), (3,4) and (4,3) to
        // the crop view.
        switch (v.getId()) {
            case R.id.tab_1:
                switchTab(R.id.tab_1);
                mCropImageView.setCropMode(1, 1);
                break;
            case R.id.tab_2:
                switchTab(R.id.tab_2);
                mCropImageView.setCropMode(3, 4);
                break;
            case R.id.tab_3:
                switchTab(R.id.tab_3);
                mCropImageView.setCropMode(4, 3);
                break;

            case R.id.ivSelect:
                doSaveTask();
                break;

            case R.id.ivClose:
                this.finish();
                break;
        }
    }

    /**
     * Compares view ids, so only the tapped tab is selected and the other two are cleared.
     */
    private void switchTab(int id) {
        for (ImageView view : tab) {
            if (view.getId() == id) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private void doSaveTask() {
        AppUtils.executeAsyncTask(new AsyncTask<Object, Object, Boolean>() {

            // The output name is the current time in milliseconds under Consts.IMAGE_CACHE_DIR,
            // fixed when the task is created, before any work runs.
            final File file = new File(Consts.IMAGE_CACHE_DIR + System.currentTimeMillis()
                + ".jpg");

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onDestroy nulls mCropImageView, so a save that finishes after the activity is
                // gone stops here without touching its views.
                if (mCropImageView == null) {
                    return;
                }
                mCropProgressBar.setVisibility(View.GONE);
                // A false or null result means the crop or the write failed; select is turned back
                // on so the user can try again.
                if (!Boolean.TRUE.equals(result)) {
                    mSelectBtn.setEnabled(true);
                    return;
                }
                if (gallery) {
                    // Gallery mode maps the source path to its cropped file in
                    // ImageSelectionManager rather than returning it, and finishes with RESULT_OK
                    // and no data once the queue is empty.
                    ImageSelectionManager.getInstance().getUrlMap().put(mCurrPath, file.getAbsolutePath());
                    if (mCropPahts.isEmpty()) {
                        getIntent().setClass(C2CPicHandleActivity.this, C2CPicFilterActivity.class);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // More paths remain: the next one becomes mCurrPath and is loaded as a new
                        // preview in this same activity.
                        mCurrPath = mCropPahts.remove(0);
                        processBitmap();
                    }
                } else {
                    // Single-image mode returns the absolute path of the saved crop under
                    // MediaStore.EXTRA_OUTPUT.
                    setResult(Activity.RESULT_OK,
                            new Intent().putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                file.getAbsolutePath()));
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSelectBtn.setEnabled(false);
                mCropProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean success = false;
                // Any exception from making the directory, cropping or writing is logged and
                // reported as false, which onPostExecute turns into a retry.
                try {
                    file.getParentFile().mkdirs();
                    Bitmap bitmap2Save = getCropBitmap();
                    success = saveBitmap(bitmap2Save, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return success;
            }
        });
    }

    /**
     * Writes b as a JPEG at quality 100 and returns true only if flush and close both completed.
     * The bitmap is recycled in every case, so callers must not use it afterwards.
     */
    final boolean saveBitmap(Bitmap b, File file) {
        boolean result = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (b != null) {
                b.recycle();
            }
        }
        return result;
    }

    final Bitmap getCropBitmap() throws IOException {
        // The crop rect is used as fractions of the image size and applied to the file's full
        // dimensions, so the crop keeps full resolution rather than the sampled preview. For
        // example, left 0.25 on a 4000 px wide file gives x = 1000. The preview shows the file
        // turned by its EXIF rotation, so the rect is turned back onto the file as stored, and the
        // cropped part is turned upright again.
        RectF rect = mCropImageView.getCropRect();
        int rotation = AppUtils.getExifRotation(mCurrPath);
        Matrix toFile = new Matrix();
        // The rect is in 0..1 fractions, so it is turned about the centre (0.5, 0.5) of the unit
        // square, which keeps it within that range; a rotation of 0 leaves it unchanged.
        toFile.setRotate(-rotation, 0.5f, 0.5f);
        toFile.mapRect(rect);
        Bitmap bitmap;
        // BitmapRegionDecoder exists from API 10 and decodes only the cropped area; older systems
        // decode the whole file and cut the area out with createBitmap.
        if (Build.VERSION.SDK_INT > 9) {
            BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(mCurrPath, false);
            int orgWidth = bitmapRegionDecoder.getWidth();
            int orgHeight = bitmapRegionDecoder.getHeight();
            // Rect takes right and bottom edges, so a rect from 0.25 to 0.75 on a 4000 x 3000 file
            // becomes Rect(1000, 750, 3000, 2250).
            bitmap = bitmapRegionDecoder.decodeRegion(new Rect(
                    (int) (orgWidth * rect.left),
                    (int) (orgHeight * rect.top),
                    (int) (orgWidth * rect.right),
                    (int) (orgHeight * rect.bottom)), new BitmapFactory.Options());
        } else {
            Bitmap origin = BitmapFactory.decodeFile(mCurrPath);
            // createBitmap takes a width and a height instead of edges, hence rect.width() and
            // rect.height().
            bitmap = Bitmap.createBitmap(origin,
                    (int) (origin.getWidth() * rect.left),
                    (int) (origin.getHeight() * rect.top),
                    (int) (origin.getWidth() * rect.width()),
                    (int) (origin.getHeight() * rect.height()));
        }
        return AppUtils.rotateBitmap(rotation, bitmap);
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        mCropImageView = null;
        super.onDestroy();
    }

}
