/*
 * Uploads the user's selected images one at a time, then publishes a new post or updates an
 * existing one with their URLs, and on success opens the share screen. sendPic drives the whole
 * flow: it finds the first image that has a local file but no URL yet and starts an upload for it.
 * The upload callback stores the URL and calls sendPic again, until no such image remains. It then
 * serializes the list to JSON and queues either the add or the update request. The selection list
 * lives in the ImageSelectionManager singleton and the draft in the application object, and both
 * are cleared after a successful publish. The retry button and the cancel branch of the back
 * dialog both re-enter sendPic, which resumes at the first image still lacking a URL.
 */
package com.valsaro.weshop.module.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.ProductsRefreshEvent;
import com.valsaro.weshop.event.TextHolder;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AmountUtils;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.ImageUploader;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.UploadListener;
import com.valsaro.weshop.views.CtcSKU;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * 上传图片并且分享
 * 
 */
public class C2CUploadActivity extends BaseActivity {
    FrameLayout mFlImage;
    private ImageView mIvImage;
    private TextView mTvCount;
    private TextView mTvDesc;
    private ProgressBar mPbProgress;
    TextView mTvProgress;
    TextView mTvUpload;
    /**
     * Shared singleton selection list; the upload callbacks write each image's URL back into its
     * items, so progress survives retries.
     */
    ImageSelectionManager mPublishProductManager;
    /**
     * The single in-flight uploader; it is released before a new one is created and on back press,
     * so at most one upload runs at a time.
     */
    private ImageUploader mImageUploadHelper;
    /**
     * Kept after queuing so addProductRequest can skip a second submission while this one is
     * unfinished, and so onBackPressed can finish it.
     */
    private AddProductRequest mAddProductRequest;
    private UpdateMomentRequest mUpdateMomentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2c_activity_upload);
        useMyOwnGesture = false;
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("上传中...");
        }
        mFlImage = (FrameLayout)findViewById(R.id.fl_add_photo);
        mIvImage = (ImageView)findViewById(R.id.iv_photo);
        mTvCount = (TextView)findViewById(R.id.tv_num);
        mTvDesc = (TextView)findViewById(R.id.tv_product_desc);
        mPbProgress = (ProgressBar)findViewById(R.id.progress);
        mTvProgress = (TextView)findViewById(R.id.tv_progress);
        mTvUpload = (TextView)findViewById(R.id.tv_upload);
        mTvUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPic();
            }
        });
        mTvDesc.setText(getIntent().getStringExtra("content"));
        // Posted so it runs after layout, when getWidth returns the real width, making the image
        // frame square.
        mFlImage.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mFlImage.getLayoutParams();
                lp.height = mFlImage.getWidth();
                mFlImage.setLayoutParams(lp);
            }
        });
        mPublishProductManager = ImageSelectionManager.getInstance();
        // Starts uploading immediately; the retry button stays hidden unless an upload or request
        // fails.
        sendPic();
    }

    /**
     * Resumable step of the upload loop, called from onCreate, from every upload success, from the
     * retry button and from the back dialog's cancel button.
     */
    final void sendPic() {
        mTvUpload.setVisibility(View.GONE);
        List<ImgsItem> imgList = mPublishProductManager.getSelectedImgs();

        final int totalSize = imgList.size();
        int uploadedCount = 0;

        // Stops at the first image with a local path but no URL. Images already uploaded, or with
        // no file, are passed over, so uploadedCount ends at totalSize when nothing is left to
        // send.
        for (; uploadedCount < totalSize; uploadedCount++) {
            ImgsItem imgItem = imgList.get(uploadedCount);
            if (TextUtils.isEmpty(imgItem.mUrl) && !TextUtils.isEmpty(imgItem.filePath)) {
                // First image that still needs uploading
                break;
            }
        }
        int screenWidth = AppUtils.getScreenWidth(getApplicationContext());
        // Full progress bar width: screen width minus 96dp of surrounding margins.
        int itemWidth = screenWidth - AppUtils.dpToPx(getApplicationContext(), 96.0F);

        if (uploadedCount >= totalSize) {
            // All images are uploaded
            mPbProgress.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, AppUtils
                    .dpToPx(getApplicationContext(), 11.0F)));
            mTvProgress.setText("正在发布...");
            // Only when the image view is still empty, for example when every image already had a
            // URL on entry, the last image is loaded from its URL and the count shows as complete.
            if (mIvImage.getDrawable() == null) {
                WeShopApplication.getApp().loadImage(imgList.get(totalSize - 1).mUrl, mIvImage, ImageSuffix.Middle, ImageSize.Square_320_320);
                mTvCount.setText(totalSize + "/" + totalSize);
            }
            // Every item gets a non-null tag list before serializing, so the JSON carries an empty
            // list rather than a missing value.
            setUpTags(imgList);
            // A momentId extra means an existing post is being edited, so the update request is
            // sent instead of a new product.
            if (getIntent().hasExtra("momentId")) {
                updateMomentRequest(WeShopApplication.getGson().toJson(imgList));
            } else {
                addProductRequest(WeShopApplication.getGson().toJson(imgList));
            }
        } else {
            // Percentage counts the current image as done. For example, 3 images with index 1
            // uploading gives 2 * 100 / 3 = 66%.
            int progress = (uploadedCount + 1) * 100 / totalSize;
            // With a single image there is no real progress to show, so a random 10% to 80% width
            // is used instead.
            if (uploadedCount == 0 && totalSize == 1) {
                int rate = new Random().nextInt(8) + 1;
                int tmpWidth = rate * itemWidth / 10;
                // The width only grows, so a retry never makes the bar shrink.
                if (mPbProgress.getLayoutParams().width < tmpWidth) {
                    mPbProgress.setLayoutParams(new FrameLayout.LayoutParams(tmpWidth, AppUtils
                            .dpToPx(getApplicationContext(), 11.0F)));
                    mTvProgress.setText("上传中..." + rate * 10 + "%");
                }
            } else {
                // Width is proportional to the images reached. For example, index 1 of 4 gives
                // itemWidth * 2 / 4, half the bar.
                mPbProgress.setLayoutParams(new FrameLayout.LayoutParams(itemWidth
                        * (uploadedCount + 1) / totalSize, AppUtils.dpToPx(getApplicationContext(), 11.0F)));
                mTvProgress.setText("上传中..." + progress + "%");
            }
            final ImgsItem item = imgList.get(uploadedCount);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size, so inSampleSize can be chosen to decode a
            // preview near 360x360 without loading the full bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.filePath, options);
            options.inSampleSize = AppUtils.calculateInSampleSize(options, 360, 360);
            options.inJustDecodeBounds = false;
            mIvImage.setImageBitmap(BitmapFactory.decodeFile(item.filePath, options));
            mTvCount.setText((uploadedCount + 1) + "/" + totalSize);

            if (mImageUploadHelper != null) {
                mImageUploadHelper.release();
                mImageUploadHelper = null;
            }
            mImageUploadHelper = new ImageUploader(this, new UploadListener() {
                @Override
                public void onUploadSuccess(String url, String uri) {
                    item.mUrl = url;
                    item.uploadUri = uri;
                    sendPic();
                }

                @Override
                public void onUploadFailed(String error) {
                    MobclickAgent.onEvent(C2CUploadActivity.this, "kUploadError");
                    mTvProgress.setText("糟糕，上传失败");
                    mTvUpload.setVisibility(View.VISIBLE);
                }
            });
            mImageUploadHelper.uploadBbc2cImage(item.filePath);
        }
    }
    
    private void setUpTags(List<ImgsItem> imgList) {
        for (ImgsItem item : imgList) {
            if (item.mTags == null) {
                item.mTags = new ArrayList<>();
            } 
        }
    }

    @Override
    public void onBackPressed() {
        // Any non-null upload helper or request counts as work in progress. Everything is stopped
        // before the dialog shows, so the dialog never runs alongside an active upload.
        if (mImageUploadHelper != null || mAddProductRequest != null || mUpdateMomentRequest != null) {
            if (mImageUploadHelper != null) {
                mImageUploadHelper.release();
                mImageUploadHelper = null;
            }
            if (mAddProductRequest != null) {
                mAddProductRequest.finish();
            }
            if (mUpdateMomentRequest != null) {
                mUpdateMomentRequest.finish();
            }
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定取消上传吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            C2CUploadActivity.super.onBackPressed();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling the dialog resumes by calling sendPic, which skips images
                            // already uploaded.
                            sendPic();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    private void addProductRequest(String imgs) {
        // A new request is built only when none exists or the previous one is finished, so
        // repeated calls do not queue duplicates.
        if (mAddProductRequest == null || mAddProductRequest.isFinished) {
            mAddProductRequest = new AddProductRequest();
            // All post fields come from the launching intent's extras, except imgs, which is the
            // JSON of the uploaded image list.
            mAddProductRequest.setType(getIntent().getIntExtra("type", 0))
                    .setContent(getIntent().getStringExtra("content"))
                    .setDisplayRegion(getIntent().getStringExtra("displayRegion"))
                    .setLat(getIntent().getStringExtra("lat")).setLon(getIntent().getStringExtra("lng"))
                    .setImgs(imgs).setCid(getIntent().getStringExtra("cid"))
                    .setSkus(getIntent().getStringExtra("sku")).setShowLocation(getIntent().getIntExtra("showLoc", 0))
                    .setRelatedIds(getIntent().getStringExtra("related_ids"));
            mAddProductRequest.setRequestListener(mApiRequestListener);
            addRequestToQueue(mAddProductRequest);
        }
    }

    private void updateMomentRequest(String imgs) {
        // Same guard as addProductRequest: a call does nothing while the existing update request
        // is unfinished.
        if (mUpdateMomentRequest == null || mUpdateMomentRequest.isFinished) {
            mUpdateMomentRequest = new UpdateMomentRequest();
            mUpdateMomentRequest.setMomentId(getIntent().getStringExtra("momentId"))
                    .setContent(getIntent().getStringExtra("content")).setImgs(imgs)
                    .setSkus(getIntent().getStringExtra("sku"));
            mUpdateMomentRequest.setRequestListener(mUpdateListener);
            addRequestToQueue(mUpdateMomentRequest);
        }
    }

    private ApiRequestListener<AddProductToShare> mApiRequestListener = new ApiRequestListener<AddProductToShare>() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(AddProductToShare result) {
            // A response can arrive with success false; this is treated like an error and shows
            // the server message and the retry button.
            if (result.success) {
                MobclickAgent.onEvent(C2CUploadActivity.this, "kWeshopPublicProduct");
                // The share screen's extras are read from the shared selection list and SKU list
                // before those lists are cleared below; reversing the order would make get(0) fail
                // on the emptied lists.
                Intent intent = new Intent(C2CUploadActivity.this, C2CShareActivity.class);
                intent.putExtra("flag", getIntent().getIntExtra("flag", 0));
                intent.putExtra("nick", WeShopApplication.getApp().getUserInfo().mNick);
                intent.putExtra("avatar", WeShopApplication.getApp().getUserInfo().mAvatar);
                intent.putExtra("img", mPublishProductManager.getSelectedImgs().get(0).uploadUri);
                intent.putExtra("product_des", getIntent().getStringExtra("content"));
                intent.putExtra("price", Integer.valueOf(WeShopApplication.getApp().getSkus().get(0).price));
                intent.putExtra("moment_id", result.mPId + "");
                intent.putExtra("invitation_code", result.invitation_code);
                IntentUtils.startActivityAnimFromLeft(C2CUploadActivity.this, intent);
                
                
                // Resets the shared draft: image paths, selections and text are cleared, and the
                // SKU list is left holding one empty CtcSKU.
                WeShopApplication.getApp().getPicPaths().clear();
                mPublishProductManager.getSelectedImgs().clear();
                WeShopApplication.getApp().getContentBuilder().setLength(0);
                WeShopApplication.getApp().getSkus().clear();
                WeShopApplication.getApp().getSkus().add(new CtcSKU());
                AmountUtils.clearCacheFiles();
                finish();
                EventBus.getDefault().post(new TextHolder("edit"));
            } else {
                AppUtils.showToast(result.message);
                mTvProgress.setText("糟糕，上传失败");
                mTvUpload.setVisibility(View.VISIBLE);
            }
            
        }

        @Override
        public void onError(Exception e) {
            // Leaves the uploaded URLs in place, so a retry only resends the request.
            handleException(e);
            mTvProgress.setText("糟糕，上传失败");
            mTvUpload.setVisibility(View.VISIBLE);
        }
    };

    private ApiRequestListener<CommonData> mUpdateListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(CommonData result) {
            if (result.success) {
                Intent intent = new Intent(C2CUploadActivity.this, C2CShareActivity.class);
                intent.putExtra("flag", getIntent().getIntExtra("flag", 0));
                intent.putExtra("nick", WeShopApplication.getApp().getUserInfo().mNick);
                intent.putExtra("avatar", WeShopApplication.getApp().getUserInfo().mAvatar);
                // Prefers uploadUri and falls back to mUrl. The first selected image must exist.
                final ImgsItem item = mPublishProductManager.getSelectedImgs().get(0);
                if (TextUtils.isEmpty(item.uploadUri)) {
                    intent.putExtra("img", item.mUrl);
                } else {
                    intent.putExtra("img", item.uploadUri);
                }
                intent.putExtra("post_cata", getIntent().hasExtra("momentId") ? "modify" : "new");
                intent.putExtra("product_des", getIntent().getStringExtra("content"));
                intent.putExtra("price", Integer.valueOf(WeShopApplication.getApp().getSkus().get(0).price));
                intent.putExtra("moment_id", result.data);
                intent.putExtra("invitation_code", result.invitation_code);
                IntentUtils.startActivityAnimFromLeft(C2CUploadActivity.this, intent);
                
                
                WeShopApplication.getApp().getPicPaths().clear();
                mPublishProductManager.getSelectedImgs().clear();
                WeShopApplication.getApp().getContentBuilder().setLength(0);
                WeShopApplication.getApp().getSkus().clear();
                WeShopApplication.getApp().getSkus().add(new CtcSKU());
                AmountUtils.clearCacheFiles();
                finish();
                EventBus.getDefault().post(new TextHolder("edit"));
                EventBus.getDefault().post(new TextHolder("edit"));
                // Besides the edit event, the update path also posts a product list refresh.
                EventBus.getDefault().post(new ProductsRefreshEvent());
            } else {
                AppUtils.showToast(result.message);
                mTvProgress.setText("糟糕，上传失败");
                mTvUpload.setVisibility(View.VISIBLE);
            }
            
        }

        @Override
        public void onError(Exception e) {
            handleException(e);
            mTvProgress.setText("糟糕，上传失败");
            mTvUpload.setVisibility(View.VISIBLE);
        }
    };
}
