/*
 * Shows one image full screen in a zoomable PhotoView, picking its source from two intent extras.
 * A local file that exists is shown through Universal Image Loader. Otherwise the remote path,
 * with a suffix appended, is downloaded, and a spinner dialog shows the percentage received. If
 * neither path is usable, a toast appears and any touch closes the screen. In every case a photo
 * tap or the back key finishes the activity.
 */
package com.valsaro.weshop.module.newim.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.newim.view.photoview.PhotoView;
import com.valsaro.weshop.module.newim.view.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.valsaro.weshop.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ShowBigImageActivity extends Activity {
	private static final String TAG = "ShowBigImageActivity";

	private PhotoView image;
	private ProgressBar loadLocalPb;

	/**
	 * Path to a file on the device; it takes priority over the remote path when the file exists.
	 */
	private String localPath;
	private String remotepath;
	ProgressDialog pd;

	/**
	 * Keys under which callers put the two paths in the starting intent's extras; a missing key
	 * reads back as null.
	 */
	public static final String KEY_PATH_LOCAL = "localpath";
	public static final String KEY_PATH_REMOTE = "remotepath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image);

		image = (PhotoView) findViewById(R.id.image);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		// The intent must carry extras, because getExtras() is dereferenced directly here.
		localPath = getIntent().getExtras().getString(KEY_PATH_LOCAL);
		remotepath = getIntent().getExtras().getString(KEY_PATH_REMOTE);

		// Built before the checks but only used in the local branch, so a null localPath never
		// reaches the loader.
		String path = "file://" + localPath;

		// Both tests are needed: a path recorded earlier whose file has since been deleted falls
		// through to the remote download instead of showing a blank view.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
			ImageLoader.getInstance().displayImage(path, image,
					WeShopApplication.getApp().getImageOptions(ImageSize.Square_640_640));
		} else if (!TextUtils.isEmpty(remotepath)) {
			loadingBigImage(remotepath + "!imfull.jpg", image);
		} else {
			AppUtils.showToast("图片不存在");
			// Returning false after finish() lets the touch continue to PhotoView, so the screen
			// closes on the first touch of any kind.
			image.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					finish();
					return false;
				}
			});
		}

		// Installed after the branch, so a tap closes the screen whichever source was chosen.
		image.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
	}

	/**
	 * The dialog in pd is created when loading starts and dismissed in the failed, complete and
	 * cancelled callbacks; progress updates only rewrite its message.
	 */
	private void loadingBigImage(String remotepath, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				remotepath,
				imageView,
				WeShopApplication.getApp().getImageOptions(ImageSize.Square_640_640),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pd = new ProgressDialog(ShowBigImageActivity.this);
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.setCanceledOnTouchOutside(false);
						pd.setMessage("下载图片: 0%");
						pd.show();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pd.dismiss();
						// Logs the underlying exception's message when there is one, otherwise the
						// failure type reported by the loader.
						Log.e(TAG, "图片下载失败:" + (failReason.getCause() != null
								? failReason.getCause().getMessage() : failReason.getType()));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pd.dismiss();
						Log.d(TAG, "图片下载完成: " + imageUri);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						pd.dismiss();
						Log.d(TAG, "图片取消");

					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Multiplying before dividing keeps integer precision: current 512 of
						// total 2048 gives 51200 / 2048 = 25, shown as "25%", whereas 512 / 2048
						// would truncate to 0.
						int percent = current * 100 / total;
						pd.setMessage("下载图片: " + String.valueOf(percent) + "%");
					}
				});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
