/*
 * Lets the user pan, zoom and rotate a photo behind a fixed square window and saves that square as
 * the avatar JPEG. onCreate first lays out four translucent masks around the window (initViews),
 * then loads a downsampled bitmap either from a content Uri or from the stored avatar.jpg and
 * shows it in the ZoomImageView. The confirm button crops the view's drawing cache to the window
 * (takeScreenShot), writes it with savePic over avatar.jpg, and returns the path and bitmapType to
 * the caller. initViews must run before takeScreenShot because both rely on the width and height
 * it computes.
 */
package com.valsaro.weshop.module.shopmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.font.InflaterContextWrapper;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.ZoomImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理界面
 */
public class PhotoProcessingActivity extends Activity {

	/**
	 * Shared by both rotate buttons; setRotate replaces its contents each time, so every tap turns
	 * the current bitmap by exactly 90 degrees more.
	 */
	Matrix matrix = new Matrix();

	private String mAvatarUrl;

	ZoomImageView zoomImageView;

	/**
	 * Current image; replaced by each rotation and recycled in onDestroy.
	 */
	Bitmap bitmap;

	private int width;

	private int height;

	/**
	 * Read from preferences and subtracted from the display height so the mask and crop math uses
	 * the area below the status bar.
	 */
	private int statusHeight;

	private View topMask;

	private View leftMask;

	private View rightMask;

	private View bottomMask;

	private LoadingDialog mProgressDialog;

	private int SUCCESS = 0;
	private int FALIED_SAVE = -1;
	private int FALIED_UPLOAD = -2;

	/**
	 * Given to the top and left masks so RelativeLayout BELOW rules can refer to them.
	 */
	private final int TOP_MASK_ID = 1;

	private final int LEFT_MASK_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_crop);
		initViews();

		zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
		final int bitmapType = getIntent().getIntExtra("bitmapType", -1); // 0为Uri地址，其他从本地头像文件读取
		String bitmapUrl = getIntent().getStringExtra("bitmapUrl");
		if (bitmapType == 0) {
			try {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// First pass reads only the image size, so a sample size against 480x800 is chosen
				// before the real decode allocates pixels; the stream is opened twice because the
				// first pass consumes it.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(Uri.parse(bitmapUrl)), null, opts);
				opts.inSampleSize = calculateInSampleSize(opts, 480, 800);
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(Uri.parse(bitmapUrl)), null, opts);


			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Any other type, including -1 when the extra is missing, reloads the saved avatar
			// file.
			String path = Consts.IMAGE_DIR + "avatar.jpg";

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = calculateInSampleSize(opts, 480, 800);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);

		}

		zoomImageView.setImageBitmap(bitmap);

		((Button) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String filePath = Consts.IMAGE_DIR + "avatar.jpg";
		        File jpgFile = new File(filePath);

				try {
					if (!jpgFile.isDirectory()) {
						jpgFile.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap cutBitmap = takeScreenShot();

				// If saving fails the screen stays open and no result is set.
				if (savePic(cutBitmap,jpgFile)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtra("avatar_path",filePath);
					intent.putExtra("bitmapType", bitmapType);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			}
		});

		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matrix.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);

				zoomImageView.setImageBitmap(bitmap);
			}
		});
		((TextView) findViewById(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matrix.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);

				zoomImageView.setImageBitmap(bitmap);
			}
		});

	}

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(InflaterContextWrapper.wrap(newBase));
    }

	public void initViews() {
		statusHeight = PreferenceUtils.getInt(this,  "status_height");
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight() - statusHeight;

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		topMask = new View(this);
		topMask.setBackgroundColor(Color.parseColor("#70444444"));
		topMask.setId(TOP_MASK_ID);

		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height / 2 - (width - AppUtils.dpToPx(this,80f)) / 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		topMask.setLayoutParams(layoutParams);
		rl.addView(topMask);

		leftMask = new View(this);
		leftMask.setBackgroundColor(Color.parseColor("#70444444"));
		leftMask.setId(LEFT_MASK_ID);

		// Side masks are 40dp wide and exactly as tall as the window side, so the window is
		// square.
		layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this,40f), width - AppUtils.dpToPx(this,80f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// leftMask and rightMask need topMask's id for BELOW. bottomMask sits below leftMask, under the window.
		layoutParams.addRule(RelativeLayout.BELOW, TOP_MASK_ID);
		leftMask.setLayoutParams(layoutParams);
		rl.addView(leftMask);

		rightMask = new View(this);
		rightMask.setBackgroundColor(Color.parseColor("#70444444"));

		layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this,40f), width - AppUtils.dpToPx(this,80f));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.BELOW, TOP_MASK_ID);

		rightMask.setLayoutParams(layoutParams);
		rl.addView(rightMask);

		bottomMask = new View(this);
		bottomMask.setBackgroundColor(Color.parseColor("#70444444"));

		layoutParams = new RelativeLayout.LayoutParams(width, height / 2 - (width - AppUtils.dpToPx(this,80f))
				/ 2);
		layoutParams.addRule(RelativeLayout.BELOW, LEFT_MASK_ID);
		bottomMask.setLayoutParams(layoutParams);
		rl.addView(bottomMask);

	}

	/**
	 * Rounds height and width ratios separately and keeps the smaller, so one dimension stays near
	 * the request. Example: 1920x2560 against 480x800 gives widthRatio 4 and heightRatio
	 * round(3.2) = 3, so 3; an image within both bounds keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

    /**
     * Writes the bitmap as JPEG at quality 80, returning true only after flush and close succeed
     * and false on any IO error.
     */
    final boolean savePic(Bitmap bitmap, File file) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (fileOutputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap takeScreenShot() {

		zoomImageView.setDrawingCacheEnabled(true);

		// The crop starts 42dp from the left and 2px below the top mask and is 84dp narrower than
		// the screen, so it lies just inside the mask edges; the height equals the width, giving a
		// square. At width 1080 with 84dp = 252px, the side is 828.
		int x = AppUtils.dpToPx(this,42f);
		int y = height / 2 - (width - AppUtils.dpToPx(this,80f)) / 2 + 2;
		int outWidth = width - AppUtils.dpToPx(this,84f);
		int outHeight = width - AppUtils.dpToPx(this,84f);

		// The drawing cache must be enabled before reading it, and it is disabled again once the
		// crop is copied.
		Bitmap bmp = zoomImageView.getDrawingCache();
		bmp = Bitmap.createBitmap(bmp, x, y, outWidth, outHeight);

		zoomImageView.setDrawingCacheEnabled(false);

		// The crop is re-encoded at full quality and decoded again with a sample size against
		// 300x300; for an 828px side the ratio is round(828 / 300) = 3.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, opts);
		opts.inSampleSize = calculateInSampleSize(opts, 300, 300);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, opts);

	}

	/**
	 * 回收内存
	 */
	@Override
	protected void onDestroy() {
		// Frees the pixels of the last shown bitmap before the screen goes away.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
