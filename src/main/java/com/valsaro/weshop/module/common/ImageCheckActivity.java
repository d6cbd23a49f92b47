/*
 * Shows a picture given by the launching intent's data uri so the user can confirm or reject it,
 * and returns that choice as the activity result. onCreate starts a background task that resolves
 * the uri to a file path and loads a bitmap sized against the screen; when it arrives it is shown
 * and the OK button is enabled. OK returns the same uri string with RESULT_OK, while Cancel or a
 * failed load returns RESULT_CANCELED. onDestroy recycles the shown bitmap and cancels the task if
 * it is still running.
 */
package com.valsaro.weshop.module.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class ImageCheckActivity extends BaseActivity {
	TouchImageView tivImage;
	ProgressBar pbProgress;
	Button btnCancel, btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_check);
		useMyOwnGesture = false;

		btnOK = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		pbProgress = (ProgressBar) findViewById(R.id.pb_normal);
		tivImage = (TouchImageView) findViewById(R.id.tiv_image_check);

		// Kept final so the loader task and the OK listener both use the exact string the activity
		// was started with.
		final String dataString = getIntent().getDataString();

		// From API 11 the task runs on the application's shared executor; executeOnExecutor does
		// not exist before that level, so older platforms fall back to execute().
		if (Build.VERSION.SDK_INT >= 11) {
			mLoadImageTask.executeOnExecutor(WeShopApplication.getApp().getExecutor(), dataString);
		} else {
			mLoadImageTask.execute(dataString);
		}
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setData(Uri.parse(dataString));
				setResult(RESULT_OK, i);
				IntentUtils.finishActivityAnimToRight(ImageCheckActivity.this);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				IntentUtils.finishActivityAnimToLeft(ImageCheckActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure here, such as no drawable or a drawable that is not a BitmapDrawable, is
		// swallowed so teardown still reaches the task cancel below.
		try {
			if (tivImage != null) {
				((BitmapDrawable) tivImage.getDrawable()).getBitmap().recycle();
			}
		} catch (Exception e) {
		}

		if (mLoadImageTask.getStatus() == Status.RUNNING) {
			mLoadImageTask.cancel(true);
		}
	}

	private AsyncTask<String, Void, Bitmap> mLoadImageTask = new AsyncTask<String, Void, Bitmap>() {
		// Set when decoding runs out of memory, so onPostExecute can tell that case apart from an
		// ordinary load failure.
		private boolean OOM = false;

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// Screen width and height are passed to the sampled loader as the target size.
			int width = AppUtils.getScreenWidth(WeShopApplication.getApp());
			int height = AppUtils.getScreenHeight(WeShopApplication.getApp());
			try {
				// The loader reads a file path: a file uri gives its path, a gallery (content)
				// uri the path that the media store keeps for it.
				Uri uri = Uri.parse(params[0]);
				String path = uri.getPath();
				if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// Only the first row is read; if the cursor is empty, path keeps the
							// value from uri.getPath().
							path = cursor.getString(0);
						}
						cursor.close();
					}
				}
				bitmap = AppUtils.loadSampledBitmap(WeShopApplication.getApp(), path, width, height);
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
				OOM = true;
			}
			// Null here means either an IOException or an out-of-memory error, and the OOM flag
			// says which.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				pbProgress.setVisibility(View.GONE);
				btnOK.setEnabled(true);
				tivImage.setImageBitmap(result);
			} else {
				if (!OOM) {
					AppUtils.showToastRes(R.string.toast_loading_image_fail);
					setResult(RESULT_CANCELED);
					IntentUtils.finishActivityAnimToLeft(ImageCheckActivity.this);
				} else {
					// Before leaving, the image loader's memory cache is cleared and a collection
					// is requested.
					ImageLoader.getInstance().clearMemoryCache();
					System.gc();
					AppUtils.showToastRes(R.string.toast_loading_image_fail_by_oom);
					setResult(RESULT_CANCELED);
					IntentUtils.finishActivityAnimToLeft(ImageCheckActivity.this);
				}
			}
		}

	};
}
