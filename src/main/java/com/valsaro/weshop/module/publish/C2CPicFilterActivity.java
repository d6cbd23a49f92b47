/*
 * Lets the user review a batch of picked pictures, give each one a GPUImage filter, rotate or crop
 * it, and then place up to five text tags on each picture before moving on. Incoming paths from
 * the "pic_path" extra are appended to the shared pending list in ImageSelectionManager. The
 * thumbnail strip adapter renders that same list, and mCurImgItem points at the entry currently
 * shown in the preview. The "next" button works in two phases: the first press enters tag mode,
 * and the second runs processImgItems. That method renders and saves each item one after another
 * in background tasks, then commits the list and opens C2CProductEditActivity.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.DragLayout;
import com.valsaro.weshop.views.TagView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

public class C2CPicFilterActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Passed as both target width and height to calculateInSampleSize whenever a file is decoded
	 * for saving, so saved output is sampled against this bound rather than against the preview
	 * size.
	 */
	private static final int MAX_PIC_SIZE = 1500;
	/**
	 * Request code for C2CPicHandleActivity; its result carries the cropped file path in the
	 * "output" extra.
	 */
	private static final int REQUEST_CODE_CROP = 10088;
	/**
	 * Decoded, unfiltered preview of the current item. Each filter is applied onto this bitmap
	 * afresh, so filters never stack, and rotation turns this bitmap in place.
	 */
	Bitmap mBitmap;
	/**
	 * The position of a name in this list is the type passed to createFilterForType, so the order
	 * of R.array.filters has to match switch cases 0 to 5.
	 */
	private final List<String> mFilterList = new ArrayList<String>();

	HListView mHListView;
	FilterAdapter mFilterAdapter;
	C2CImageAdapter mC2CImageAdapter;

	ImageView mImageView;
	TextView mNext;
	private FrameLayout mFilterLayout;
	private HListView mHorizontalListView;
	private ImageView mAddPicView;
	private LinearLayout mFilterEditPanel;
	/**
	 * Last filter built from the filter strip; the item click also stores it on the current item.
	 */
	GPUImageFilter mGpuImageFilter;
	private ImageView mBack;
	private View mHideDeleteView;
	/**
	 * Overlay sized by setBitmapWithScaleType to the displayed picture; it holds the TagView
	 * children.
	 */
	DragLayout mDragLayout;

	ProgressBar mProgressBar;

	private View.OnClickListener onClickListener;
	/**
	 * currentX and currentY are the DragLayout point where the next tag will be placed; they are
	 * set on touch-up or centred on entering tag mode, and read when C2CAddTagActivity returns.
	 */
	float currentX;
	float currentY;
	private Dialog mAddTagDialog;

	/**
	 * Null once the last pending picture has been deleted.
	 */
	ImgsItem mCurImgItem = null;

	private boolean isAddTagMode = false;
	GPUImage mGPUImage;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_add_filter);
		Collections.addAll(mFilterList, getResources().getStringArray(R.array.filters));
		initViews();
		// Runs after initViews because it notifies the strip adapter and calls back into views
		// created there.
		handleIntent();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes handleIntent read the new extras. The add-picture button forwards this
		// activity's own intent to SelectPicActivity, and new picks come back through this path.
		setIntent(intent);
		handleIntent();
	}

	/**
	 * Turns each picked path into an ImgsItem. If the url map holds an entry for the path, that
	 * value becomes filePath, while originPath always keeps the picked path. The map is cleared
	 * afterwards so the next batch starts empty. Only when nothing is shown yet is item 0 selected
	 * and decoded; later batches only refresh the strip.
	 */
	private void handleIntent() {
		setNoResouce(false);
		final List<String> pics = getIntent().getStringArrayListExtra("pic_path");
		for (final String picPath : pics) {
			final ImgsItem item = new ImgsItem();
			if (ImageSelectionManager.getInstance().getUrlMap().get(picPath) != null) {
				item.filePath = ImageSelectionManager.getInstance().getUrlMap().get(picPath);
			} else {
				item.filePath = picPath;
			}
			item.originPath = picPath;
			ImageSelectionManager.getInstance().getPendingImgs().add(item);
		}
		ImageSelectionManager.getInstance().getUrlMap().clear();

		if (mC2CImageAdapter != null) {
			mC2CImageAdapter.notifyDataSetChanged();
		}
		updateAddViewVisibility();
		if (mCurImgItem == null) {
			mCurImgItem = ImageSelectionManager.getInstance().getPendingImgs().get(0);
			updateBitmapWithFilter(mCurImgItem);
		}

	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.back);
		mNext = (TextView) findViewById(R.id.next);

		mBack.setOnClickListener(this);
		mNext.setOnClickListener(this);

		mDragLayout = (DragLayout) findViewById(R.id.dragLayout);
		// Remembers where the finger lifted, so a following tap on the overlay opens the tag
		// dialog for that spot.
		mDragLayout.setOnTouchUpListener(new DragLayout.OnTouchUpListener() {
			@Override
			public void onTouchUp(float x, float y) {
				currentX = x;
				currentY = y;
			}
		});
		// Copies the dropped view's left and top into its tag, then scales both offsets by the
		// same bitmap-width-to-view-width ratio to get picture coordinates. For example, with a
		// 1000 px bitmap in a 500 px view, a tag at x 100 gets mPicX "200.0".
		mDragLayout.setmOnDragReleasedListener(new DragLayout.OnDragReleasedListener() {
			@Override
			public void onDragReleased(View view, float x, float y) {
				ImgsItem.InerTag inerTag = (ImgsItem.InerTag) view.getTag();
				inerTag.x = view.getLeft();
				inerTag.y = view.getTop();
				inerTag.mPicX = String.valueOf(inerTag.x * mBitmap.getWidth() / (float) mImageView.getWidth());
				inerTag.mPicY = String.valueOf(inerTag.y * mBitmap.getWidth() / (float) mImageView.getWidth());
				BeiBeiLog.d("tagview",
						"drag_release inerTag x: " + inerTag.x + " inerTag y: " + inerTag.y + " inerTag.mPicX " + inerTag.mPicX + " inerTag.mPicY " + inerTag.mPicY);
				// The margins are rewritten so the dragged position survives the next layout pass.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(inerTag.x, inerTag.y, 0, 0);
				view.setLayoutParams(params);
			}
		});
		mDragLayout.setOnClickListener(this);

		mImageView = (ImageView) findViewById(R.id.src_pic);
		mFilterLayout = (FrameLayout) findViewById(R.id.filter_layout);
		mFilterLayout.setOnClickListener(this);

		mHorizontalListView = (HListView) findViewById(R.id.horizontal_list_view);
		mFilterAdapter = new FilterAdapter(C2CPicFilterActivity.this, mFilterList);
		mHorizontalListView.setAdapter(mFilterAdapter);
		// Starts on position 0, the pass-through filter, which matches an item that has no filter
		// of its own.
		mFilterAdapter.setSelectItem(0);
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(final AdapterView<?> hListView, final View view, final int position, final long id) {
				mFilterAdapter.setSelectItem(position);
				mFilterAdapter.notifyDataSetChanged();
				createFilterForType(position);
				mGPUImage.setFilter(mGpuImageFilter);
				setBitmapWithScaleType(mGPUImage.getBitmapWithFilterApplied(mBitmap));
				mCurImgItem.mGPUImageFilter = mGpuImageFilter;
			}
		});

		mHListView = (HListView) findViewById(R.id.h_list_view);
		mC2CImageAdapter = new C2CImageAdapter(this, ImageSelectionManager.getInstance().getPendingImgs());
		// The add-picture button is inflated from the thumbnail layout and added as a footer, so
		// it always sits after the last thumbnail.
		View view = LayoutInflater.from(this).inflate(R.layout.h_upload_item, null);
		mAddPicView = (ImageView) view.findViewById(R.id.image);
		mAddPicView.setImageResource(R.drawable.icon_add_edit);
		mAddPicView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(final View v) {
				// Reuses the current intent so its extras carry over to the picker.
				Intent intent = getIntent();
				intent.setClass(C2CPicFilterActivity.this, SelectPicActivity.class);
				startActivity(intent);
			}
		});
		mHListView.addFooterView(view);
		mHListView.setAdapter(mC2CImageAdapter);
		mHListView.setOnItemClickListener(onItemClickListener);
		// Long press marks that thumbnail for deletion, except in tag mode. Returning true
		// consumes the gesture so no click follows.
		mHListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
			public boolean onItemLongClick(final AdapterView<?> hListView, final View view, final int position, final long id) {
				if (!isAddTagMode()) {
					setDeleteMode(true, position);
				}
				return true;
			}
		});

		for (final int resId : new int[] { R.id.clip, R.id.filter, R.id.rotate }) {
			findViewById(resId).setOnClickListener(this);
		}
		mFilterEditPanel = (LinearLayout) findViewById(R.id.filter_panel);
		mHideDeleteView = findViewById(R.id.hide_delete);
		mHideDeleteView.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// One GPUImage instance serves the preview, rotation and background saving. Each use calls
		// setFilter just before getBitmapWithFilterApplied, because the instance keeps whatever
		// filter was set last.
		mGPUImage = new GPUImage(this);
	}

	/**
	 * In delete mode, a tap on the marked thumbnail removes it; any other tap selects that picture
	 * and leaves delete mode.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (mC2CImageAdapter.isDeleteMode() && position == mC2CImageAdapter.getDeletePosition()) {
				// The index is captured before removal to tell whether the deleted item is the one
				// on screen.
				int index = ImageSelectionManager.getInstance().getPendingImgs().indexOf(mCurImgItem);
				ImageSelectionManager.getInstance().removePendingImg(position);
				if (ImageSelectionManager.getInstance().getPendingImgs().isEmpty()) {
					setNoResouce(true);
					mCurImgItem = null;
				} else {
					// When the shown item is deleted, the previous one is shown instead, or the
					// first. For example, with A, B, C showing B at 1, deleting B shows A at 0;
					// deleting A at 0 while it shows keeps index 0, which is now B.
					if (index == position) {
						index = index - 1 >= 0 ? index - 1 : 0;
						mCurImgItem = ImageSelectionManager.getInstance().getPendingImgs().get(index);
						updateBitmapWithFilter(mCurImgItem);
					} else {
						// The current item survives, but removal before it shifts it down, so its
						// index is looked up again.
						index = ImageSelectionManager.getInstance().getPendingImgs().indexOf(mCurImgItem);
					}
					mC2CImageAdapter.setSelectPosition(index);
				}
				exitDeleteMode();
			} else {
				mC2CImageAdapter.setSelectPosition(position);
				//选中图片变更
				mCurImgItem = ImageSelectionManager.getInstance().getPendingImgs().get(position);
				updateBitmapWithFilter(mCurImgItem);
				autoScollToCenter(view);
				//如果是添加标签模式的话，进入添加标签模式
				if (isAddTagMode()) {
					//展示dialog
					showAddTagDialog();
					//绑定标签
					addNewTags();
				}
				exitDeleteMode();
			}
		}

		// Posted so it runs after layout. It scrolls by the view's left minus half the strip width
		// over 300 ms; for example, left 700 in a 1000 px strip scrolls by 200.
		private void autoScollToCenter(final View view) {

			mHListView.post(new Runnable() {
                @Override
				public void run() {
					mHListView.smoothScrollBy(view.getLeft() - (mHListView.getWidth()) / 2, 300);
				}
			});

		}
	};

	final void exitDeleteMode() {
		if (mC2CImageAdapter.isDeleteMode()) {
			setDeleteMode(false, 0);
		}
	}

	/**
	 * The hide_delete view is visible only during delete mode, and tapping it reaches onClick,
	 * which leaves the mode. Position 0 is just a placeholder when leaving.
	 */
	final void setDeleteMode(final boolean mode, final int position) {
		mHideDeleteView.setVisibility(mode ? View.VISIBLE : View.GONE);
		mC2CImageAdapter.setDeleteMode(mode, position);
		updateAddViewVisibility();
	}

	/**
	 * The add button is hidden once the selection is full, and during tag mode.
	 */
	private void updateAddViewVisibility() {
		if (ImageSelectionManager.getInstance().isFull()) {
			mAddPicView.setVisibility(View.GONE);
		} else if (isAddTagMode()) {
			mAddPicView.setVisibility(View.GONE);
		} else {
			mAddPicView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades alpha from 1 to 0 to hide, or from 0 to 1 to show, over 400 ms. When showing, alpha is
	 * set to 0 before VISIBLE so nothing flashes. When hiding, GONE is applied only at the end so
	 * the fade stays visible.
	 */
	private void hideView(final View view, final boolean hide) {
		if (!hide) {
			ViewHelper.setAlpha(view, 0F);
			view.setVisibility(View.VISIBLE);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[] { hide ? 1 : 0, hide ? 0 : 1 });
		animator.setDuration(400L);
		animator.addListener(new Animator.AnimatorListener() {
            @Override
			public void onAnimationStart(final Animator animation) {
			}

            @Override
			public void onAnimationEnd(final Animator animation) {
				if (hide) {
					view.setVisibility(View.GONE);
				}
			}

            @Override
			public void onAnimationCancel(final Animator animation) {
			}

            @Override
			public void onAnimationRepeat(final Animator animation) {
			}
		});
		animator.start();
	}

	/**
	 * Maps a filter-strip position to a new filter instance, with 0 as the pass-through base
	 * filter. Any position above 5 throws, so the filters array can hold at most six names.
	 */
	final void createFilterForType(int type) {
		switch (type) {
			case 0:
				mGpuImageFilter = new GPUImageFilter();
				break;
			case 1:
				PointF centerPoint = new PointF();
				centerPoint.x = 0.5f;
				centerPoint.y = 0.5f;
				// Black vignette centred at the middle of the picture, starting at 0.3 and ending
				// at 0.75 of the radius.
				mGpuImageFilter = new GPUImageVignetteFilter(centerPoint, new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
				break;
			case 2:
				mGpuImageFilter = new GPUImageGrayscaleFilter();
				break;
			case 3:
				mGpuImageFilter = new GPUImageSketchFilter();
				break;
			case 4:
				mGpuImageFilter = new GPUImageToonFilter();
				break;
			case 5:
				mGpuImageFilter = new GPUImageSepiaFilter(1.0f);
				break;
			default:
				throw new IllegalStateException("No filter of that type!");
		}
	}

	final void setNoResouce(final boolean show) {
		mImageView.setVisibility(show?View.GONE:View.VISIBLE);
	}

	/**
	 * Decodes the item's file at preview scale, applies the item's filter or a pass-through, and
	 * displays the result. It retries every 20 ms until the image view has been laid out, because
	 * the sampling and the overlay sizing divide by the view's size.
	 */
	final void updateBitmapWithFilter(final ImgsItem item) {
		if(mImageView.getHeight() == 0) {
			mImageView.postDelayed(new Runnable() {
                @Override
				public void run() {
					updateBitmapWithFilter(item);
				}
			}, 20);
			return;
		}
		if (mBitmap != null && mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// The first decode only fills outWidth and outHeight, without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.filePath, options);

		// Zero dimensions mean the file could not be read; a toast is shown and the previous
		// preview stays.
		if (options.outHeight == 0 || options.outWidth == 0) {
			AppUtils.showToast("图片加载失败");
			return;
		}
		// Samples for half the view size, then raises the sample size until both sides fit within
		// two-thirds of the maximum texture size. For example, a 6000 px side with a limit of 2730
		// goes 1→2 (3000, too big)→3 (2000, fits).
		options.inSampleSize = AppUtils.calculateInSampleSize(options, mImageView.getWidth() / 2, mImageView.getHeight() / 2);

		int requireSize = AppUtils.getMaxTextureSize() * 2 / 3;

		while (options.outWidth / (float) options.inSampleSize > requireSize || options.outHeight / (float) options.inSampleSize > requireSize) {
			options.inSampleSize++;
		}

		options.inJustDecodeBounds = false;

		mBitmap = BitmapFactory.decodeFile(item.filePath, options);

		GPUImageFilter filter = null ;
		if (item.mGPUImageFilter != null) {
			filter = item.mGPUImageFilter;
		} else {
			filter = new GPUImageFilter();
		}
		mGPUImage.setFilter(filter);
		setBitmapWithScaleType(mGPUImage.getBitmapWithFilterApplied(mBitmap));
	}

	/**
	 * Uses FIT_CENTER when the bitmap is wider, in proportion, than the view, and CENTER_CROP
	 * otherwise. It then sizes the tag overlay to the picture's height at full view width and
	 * centres it vertically. For example, a 1000×1200 view with a 2000×1500 bitmap gets
	 * FIT_CENTER, an overlay height of 750 and a top margin of 225.
	 */
	final void setBitmapWithScaleType(final Bitmap bm) {
		if ((float) bm.getWidth() / bm.getHeight() > (float) mImageView.getWidth() / mImageView.getHeight()) {
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		mImageView.setImageBitmap(bm);
		int viewHeight = (int) ((float) (mImageView.getWidth() * bm.getHeight()) / bm.getWidth());
		int verticalDiff = (mImageView.getHeight() - viewHeight) / 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragLayout.getLayoutParams();
		params.height = viewHeight;
		params.width = mImageView.getWidth();
		params.setMargins(0, verticalDiff, 0, 0);
		mDragLayout.setLayoutParams(params);

		// Called on every display, but showGuideTip shows the popup only once per install.
		showGuideTip();
	}

	@Override
	public void onClick(final View v) {
		// While in delete mode, any click only leaves delete mode.
		if (mC2CImageAdapter.isDeleteMode()) {
			exitDeleteMode();
			return;
		}
		switch (v.getId()) {
			case R.id.back: {
				onBackPressed();
				break;
			}
			case R.id.next: {
				// A user who is not logged in is sent to the login screen and nothing else
				// happens.
				if (!WeShopApplication.getApp().isLogin()) {
					Intent intent = new Intent(this, LoginActivity.class);
					IntentUtils.startActivityAnimFromLeft(this, intent);
				} else {
					if (ImageSelectionManager.getInstance().getPendingImgs().isEmpty()) {
						AppUtils.showToast("请添加图片");
					} else {
						// The first press enters tag mode, puts the default tag point at the
						// overlay centre, and opens the dialog; if a later picture is shown, it
						// jumps to the first one. The second press saves everything.
						if (isAddTagMode()) {
							processImgItems();
						} else {
							setAddTagMode(true);
							currentX = mDragLayout.getWidth() / 2;
							currentY = mDragLayout.getHeight() / 2;
							showAddTagDialog();
							int i = ImageSelectionManager.getInstance().getPendingImgs().indexOf(mCurImgItem);
							if (i != 0) {
								mCurImgItem = ImageSelectionManager.getInstance().getPendingImgs().get(0);
								updateBitmapWithFilter(mCurImgItem);
								mC2CImageAdapter.setSelectPosition(0);
								addNewTags();
							}
						}
					}
				}
				break;
			}
			case R.id.dragLayout: {
				if (isAddTagMode()) {
					// Caps tags at five per picture, the same as the initial list capacity in
					// onActivityResult.
					if (mCurImgItem.mTags != null && mCurImgItem.mTags.size() >= 5) {
						AppUtils.showToast("只能添加5个标签");
						return;
					}
					showAddTagDialog();
				}
				break;
			}
			case R.id.filter: {
				// Toggles the filter strip, fading it out if it is shown and in if it is not.
				hideView(mFilterLayout, mFilterLayout.isShown());
				break;
			}
			case R.id.filter_layout: {
				hideView(mFilterLayout, true);
				break;
			}
			case R.id.rotate: {
				rotateBitmap();
				break;
			}
			case R.id.clip: {
				Intent intent = new Intent(this, C2CPicHandleActivity.class);
				// The crop screen works on the current file; its result replaces filePath in
				// onActivityResult.
				intent.putExtra("crop", mCurImgItem.filePath);
				IntentUtils.startActivityForResultAnimFromLeft(this, intent, REQUEST_CODE_CROP);
				break;
			}
			case R.id.tag_pattern: {
				// The three dialog buttons map to tag types 0, 1 and 2 for C2CAddTagActivity.
				dismissDialog();
				goToAddTag(0);
				break;
			}
			case R.id.tag_color: {
				dismissDialog();
				goToAddTag(1);
				break;
			}
			case R.id.tag_price: {
				dismissDialog();
				goToAddTag(2);
				break;
			}
		}
	}

	/**
	 * Built lazily and reused; its three buttons route back into onClick through this activity as
	 * listener.
	 */
	final void showAddTagDialog() {
		if (mAddTagDialog == null) {
			mAddTagDialog = new Dialog(this, R.style.h_dialog_add_tag);
			View dialogContent = LayoutInflater.from(this).inflate(R.layout.h_dialog_add_tag, null);
			dialogContent.findViewById(R.id.tag_pattern).setOnClickListener(this);
			dialogContent.findViewById(R.id.tag_color).setOnClickListener(this);
			dialogContent.findViewById(R.id.tag_price).setOnClickListener(this);
			mAddTagDialog.setContentView(dialogContent);

			mAddTagDialog.getWindow().setGravity(Gravity.CENTER);
			mAddTagDialog.setCanceledOnTouchOutside(true);
			mAddTagDialog.setCancelable(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAddTagDialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
			}
		}
		mAddTagDialog.show();
	}

	private void dismissDialog() {
		if (mAddTagDialog != null && mAddTagDialog.isShowing()) {
			mAddTagDialog.dismiss();
		}
	}

	final boolean isAddTagMode() {
		return isAddTagMode;
	}

	/**
	 * Entering tag mode fades out the edit panel and filter strip and draws the current item's
	 * tags. Leaving removes only the tag views; the tags stay on their items.
	 */
	private void setAddTagMode(final boolean mode) {
		isAddTagMode = mode;
		updateAddViewVisibility();
		hideView(mFilterEditPanel, mode);
		hideView(mFilterLayout, true);
		if (!mode) {
			mDragLayout.removeAllViews();
		} else {
			addNewTags();
		}
		exitDeleteMode();
	}

	/**
	 * The result returns under request code 1000 and is handled in onActivityResult.
	 */
	private void goToAddTag(final int type) {
		Intent intent = new Intent(this, C2CAddTagActivity.class);
		intent.putExtra("pic_filter", 1);
		intent.putExtra("tag_type", type);
		IntentUtils.startActivityForResultAnimFromLeft(this, intent, 1000);
	}

	/**
	 * Rebuilds the overlay from the current item's tag list, so switching pictures shows only that
	 * picture's tags.
	 */
	final void addNewTags() {
		mDragLayout.removeAllViews();
		if (mCurImgItem.mTags != null) {
			for (ImgsItem.InerTag inerTag : mCurImgItem.mTags) {
				addTagView(inerTag);
			}
		}
	}

	/**
	 * One shared click listener is created on first use; tapping any tag asks whether to delete
	 * it. The tag's x is clamped so the view fits the overlay width; for example, in a 1000 px
	 * overlay a 300 px tag at x 800 moves to 700.
	 */
	private void addTagView(final ImgsItem.InerTag inerTag) {
		if (onClickListener == null) {
			onClickListener = new View.OnClickListener() {
                @Override
				public void onClick(final View view) {
					new AlertDialog.Builder(C2CPicFilterActivity.this).setTitle("删除标签").setMessage("是否删除")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(final DialogInterface dialog, final int which) {
									Iterator<ImgsItem.InerTag> iterator = mCurImgItem.mTags.iterator();
									while (iterator.hasNext()) {
										ImgsItem.InerTag next = iterator.next();
										if (next.hashCode() == view.getTag().hashCode()) {
											iterator.remove();
										}
									}
									mDragLayout.removeView(view);
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(final DialogInterface dialog, final int which) {

								}
							}).show();
				}
			};
		}
		TagView tagView = new TagView(this);
		tagView.setPicTag(inerTag.mTagName, inerTag.type);
		tagView.setTag(inerTag);
		tagView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int tagWidth = tagView.getMeasuredWidth();
		if (inerTag.x + tagWidth > mDragLayout.getWidth()) {
			inerTag.x = mDragLayout.getWidth() - tagWidth;
		}
		inerTag.mPicX = String.valueOf(inerTag.x * mBitmap.getWidth() / (float) mImageView.getWidth());
		inerTag.mPicY = String.valueOf(inerTag.y * mBitmap.getWidth() / (float) mImageView.getWidth());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(inerTag.x, inerTag.y, 0, 0);
		tagView.setOnClickListener(onClickListener);
		mDragLayout.addView(tagView, params);

	}

	/**
	 * Index of the next pending item to save. It persists across the chain of background tasks and
	 * is reset to 0 on failure, so a retry starts from the first picture.
	 */
	int mTempIndex = 0;

	/**
	 * Saves items one at a time: each task renders one item, and on success increments mTempIndex
	 * and calls this method again. When the index reaches the list size, it commits the pending
	 * pictures and opens the product edit screen. "next" stays disabled until the chain ends.
	 */
	final void processImgItems() {
		mNext.setEnabled(false);
		if (mTempIndex == ImageSelectionManager.getInstance().getPendingImgs().size()) {
			mProgressBar.setVisibility(View.GONE);
			mNext.setEnabled(true);
			ImageSelectionManager.getInstance().commitPendingImgs();
			Intent intent = getIntent();
			intent.setClass(C2CPicFilterActivity.this, C2CProductEditActivity.class);
			IntentUtils.startActivityAnimFromLeft(this, intent);
			finish();
		} else {
			final ImgsItem item = ImageSelectionManager.getInstance().getPendingImgs().get(mTempIndex);
			// Read on the UI thread before the background task starts.
			final int viewWidth = mImageView.getWidth();
			AppUtils.executeAsyncTask(new AsyncTask<Object, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected Boolean doInBackground(final Object... params) {
					Bitmap tempBitmap = null;

					// 颜色过滤
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(item.filePath, options);
					GPUImageFilter filter = null;
					if (item.mGPUImageFilter != null) {
						filter = item.mGPUImageFilter;
					} else {
						filter = new GPUImageFilter();
					}
					// Output is sampled against MAX_PIC_SIZE, independent of the preview size.
					options.inSampleSize = AppUtils.calculateInSampleSize(options, MAX_PIC_SIZE, MAX_PIC_SIZE);
					options.inJustDecodeBounds = false;

					mGPUImage.setFilter(filter);

					try {
						if (BitmapFactory.decodeFile(item.filePath, options) == null) {
							return false;
						}
						tempBitmap = mGPUImage.getBitmapWithFilterApplied(BitmapFactory.decodeFile(item.filePath, options));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
						try {
							tempBitmap = mGPUImage.getBitmapWithFilterApplied(BitmapFactory.decodeFile(item.filePath, options));
						} catch (OutOfMemoryError e1) {
							e.printStackTrace();
							return false;
						}
					}

					// 添加坐标
					if (item.mTags != null) {
						for (ImgsItem.InerTag inerTag : item.mTags) {
							inerTag.mPicX = String.valueOf(inerTag.x * tempBitmap.getWidth() / (float) viewWidth);
							inerTag.mPicY = String.valueOf(inerTag.y * tempBitmap.getWidth() / (float) viewWidth);
						}
					}
					if (tempBitmap == null) {
						return false;
					} else {
						// saveBitmap2File moves item.filePath to the new file.
						return saveBitmap2File(tempBitmap, item);
					}
				}

				@Override
				protected void onPostExecute(final Boolean aBoolean) {
					// Success continues with the next item. Failure re-enables "next", hides
					// progress and resets the index.
					if (aBoolean) {
						mTempIndex++;
						processImgItems();
					} else {
						mNext.setEnabled(true);
						AppUtils.showToast("图片处理失败");
						mProgressBar.setVisibility(View.GONE);
						mTempIndex = 0;
					}
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		// Back steps out of delete mode, then tag mode, then the filter strip, and only then asks
		// whether to leave.
		if (mC2CImageAdapter.isDeleteMode()) {
			exitDeleteMode();
		} else if (isAddTagMode()) {
			setAddTagMode(false);
		} else if (mFilterLayout.isShown()) {
			hideView(mFilterLayout, true);
		} else {
			new AlertDialog.Builder(C2CPicFilterActivity.this).setMessage("是否退出图片处理？")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(final DialogInterface dialog, final int which) {
							AppUtils.executeAsyncTask(new AsyncTask() {
                                @Override
								protected Object doInBackground(final Object[] params) {
									// Deletes every file whose path differs from the picked
									// original, so the user's source pictures stay. It empties the
									// pending list before finishing.
									for (ImgsItem item : ImageSelectionManager.getInstance().getPendingImgs()) {
										if (!item.filePath.equals(item.originPath)) {
											new File(item.filePath).delete();
										}
									}
									ImageSelectionManager.getInstance().getPendingImgs().clear();
									return null;
								}

                                @Override
								protected void onPostExecute(final Object o) {
									finish();
								}
							});
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
		}
	}

	/**
	 * Rotates the preview 90 degrees clockwise, then separately decodes the file at output size,
	 * rotates that, and saves it as the item's new file. It falls back to saving the rotated
	 * preview if that decode returns null. Afterwards the strip refreshes and the preview
	 * redisplays.
	 */
	private void rotateBitmap() {
		AppUtils.executeAsyncTask(new AsyncTask() {
            @Override
			protected void onPreExecute() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

            @Override
			protected Object doInBackground(final Object[] params) {
				Matrix rotaMatrix = new Matrix();
				rotaMatrix.postRotate(90);
				Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotaMatrix, true);
				mBitmap = rotaBitmap;
				// The saved file is rotated from a decode at the output size, not from the preview.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mCurImgItem.filePath, options);
				options.inSampleSize = AppUtils.calculateInSampleSize(options, MAX_PIC_SIZE, MAX_PIC_SIZE);
				options.inJustDecodeBounds = false;
				Bitmap source = BitmapFactory.decodeFile(mCurImgItem.filePath, options);
				if (source != null) {
					saveBitmap2File(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotaMatrix, true), mCurImgItem);
				} else {
					saveBitmap2File(mBitmap, mCurImgItem);
				}
				return null;
			}

            @Override
			protected void onPostExecute(final Object o) {
				mProgressBar.setVisibility(View.GONE);
				mC2CImageAdapter.notifyDataSetChanged();
				// Uses whatever filter mGPUImage holds from its last setFilter call.
				setBitmapWithScaleType(mGPUImage.getBitmapWithFilterApplied(mBitmap));
			}
		});
	}

	/**
	 * 保存 bitmap 到指定的文件中
	 * 
	 * @return 保存 bitmap 是否成功
	 */
	final boolean saveBitmap2File(final Bitmap bitmap, final ImgsItem item) {
		// Always writes to a fresh timestamped path from createNewPath and stores it in
		// item.filePath, as JPEG at quality 90. A previous file is marked deleteOnExit only if it
		// is not the picked original.
		File file = new File(item.filePath);
		if (file.exists() && !item.filePath.equals(item.originPath)) {
			file.deleteOnExit();
		}
		createNewPath(item);
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(item.filePath);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1000:
					ImgsItem.InerTag inerTag = new ImgsItem.InerTag();
					inerTag.x = (int) currentX;
					inerTag.y = (int) currentY;
					inerTag.mTagId = String.valueOf(data.getIntExtra("id", 0));
					inerTag.mTagName = data.getStringExtra("content");
					inerTag.type = data.getIntExtra("type", 0);
					if (mCurImgItem.mTags == null) {
						mCurImgItem.mTags = new ArrayList<ImgsItem.InerTag>(5);
					}
					mCurImgItem.mTags.add(inerTag);
					addTagView(inerTag);
					break;
				case REQUEST_CODE_CROP:
					// The cropped file replaces the current path, and the thumbnail and preview
					// are redrawn.
					mCurImgItem.filePath = data.getStringExtra("output");
					mC2CImageAdapter.notifyDataSetChanged();
					updateBitmapWithFilter(mCurImgItem);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview bitmap and the filter adapter's resources before the activity goes
		// away.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mImageView = null;
		mGpuImageFilter = null;
		mHorizontalListView = null;
		if (mFilterAdapter != null) {
			mFilterAdapter.recycle();
			mFilterAdapter = null;
		}
		super.onDestroy();
	}

	private void showGuideTip() {
		// The "show_filter_guide" preference makes the swipe hint appear once, as a popup below
		// the thumbnail strip.
		if (!PreferenceUtils.getBoolean(this, "show_filter_guide")) {
			PreferenceUtils.setBoolean(this, "show_filter_guide", true);
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.dialog_tip_swipe_left);
			PopupWindow popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_transparent42)));
			popupWindow.showAsDropDown(mHListView);
		}
	}

	private void createNewPath(ImgsItem item) {
		// The file name is the current time in milliseconds, so two saves in the same millisecond
		// get the same path. mkdirs makes sure Consts.IMAGE_DIR exists first.
		new File(Consts.IMAGE_DIR).mkdirs();
		item.filePath = Consts.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
	}
}
