package com.valsaro.weshop.module.shopmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.RefreshShopInfoEvent;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.AvatarUploader;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.UploadCallback;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 店铺管理：显示并修改店铺的头像、名称和简介。
 * The avatar is taken from the camera or the gallery, cropped square in PhotoProcessingActivity,
 * uploaded (AvatarUploader) and saved with the name and description through
 * UpdateShopProfileRequest; the kept shop profile is then fetched again, so the shop page shows
 * the change.
 */
public class ShopManagerActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        InitSimpleTopBar {

    private static final int MENU_BACK = 1;

    /** Request codes of the camera, the gallery and the crop screen. */
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_GALLERY = 1002;
    public static final int REQUEST_CODE_CROP = 1003;

    private CircleImageView mAvatarView;
    private EditText mNameEdit;
    private EditText mDescEdit;
    private Dialog mChooseDialog;

    /** The uploaded avatar's address, sent with the next save; null keeps the current avatar. */
    private String mNewAvatar;
    private UpdateShopProfileRequest mUpdateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manager);
        getSupportActionBar().hide();

        SimpleTopBar topBar = (SimpleTopBar) findViewById(R.id.top_bar);
        onSimpleTopBarCreate(topBar);

        mAvatarView = (CircleImageView) findViewById(R.id.iv_shop_avatar);
        mNameEdit = (EditText) findViewById(R.id.edt_shop_name);
        mDescEdit = (EditText) findViewById(R.id.edt_shop_desc);
        findViewById(R.id.rl_shop_avatar).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        showProfile();
        UserInfoManager.getInstance().refreshShopInfo(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Fills the views from the kept shop profile; nothing is shown before it is fetched. */
    private void showProfile() {
        ShopProfileModle shop = UserInfoManager.getInstance().getShopInfo();
        if (shop == null) {
            return;
        }
        if (mNewAvatar == null) {
            ImageLoader.getInstance().displayImage(shop.mAvatar, mAvatarView);
        }
        mNameEdit.setText(shop.mShopName);
        mDescEdit.setText(shop.mShopDesc);
    }

    public void onEventMainThread(RefreshShopInfoEvent event) {
        showProfile();
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar bar) {
        bar.clear();
        bar.setMiddleTuanLayoutVisible(false);
        bar.setMiddleTextViewVisible(true);
        bar.addLeftMenu(MENU_BACK, R.drawable.left_arrow, 0, 0);
        bar.setMiddleText(getString(R.string.shop_manager_title));
    }

    @Override
    public void onTopBarSelected(View view) {
        if (view.getId() == MENU_BACK) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shop_avatar:
                showChooseDialog();
                break;
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.tv_camera:
                mChooseDialog.dismiss();
                File dir = new File(Consts.IMAGE_DIR);
                dir.mkdirs();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "avatar.jpg")));
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                break;
            case R.id.tv_gallery:
                mChooseDialog.dismiss();
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
                break;
            case R.id.tv_cancel:
                mChooseDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /** The camera / gallery chooser at the bottom of the screen. */
    private void showChooseDialog() {
        if (mChooseDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dlg_image_source, null);
            view.findViewById(R.id.tv_camera).setOnClickListener(this);
            view.findViewById(R.id.tv_gallery).setOnClickListener(this);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            mChooseDialog = new Dialog(this, R.style.dialog_theme);
            mChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mChooseDialog.setContentView(view);
            mChooseDialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = mChooseDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            mChooseDialog.getWindow().setAttributes(params);
        }
        mChooseDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The photo was written to IMAGE_DIR/avatar.jpg, which the crop screen reads
                // when bitmapType is not 0.
                Intent cameraCrop = new Intent(this, PhotoProcessingActivity.class);
                cameraCrop.putExtra("bitmapType", 1);
                startActivityForResult(cameraCrop, REQUEST_CODE_CROP);
                break;
            case REQUEST_CODE_GALLERY:
                if (data == null || data.getData() == null) {
                    return;
                }
                // The crop screen writes its result to IMAGE_DIR/avatar.jpg.
                new File(Consts.IMAGE_DIR).mkdirs();
                Intent galleryCrop = new Intent(this, PhotoProcessingActivity.class);
                galleryCrop.putExtra("bitmapType", 0);
                galleryCrop.putExtra("bitmapUrl", data.getData().toString());
                startActivityForResult(galleryCrop, REQUEST_CODE_CROP);
                break;
            case REQUEST_CODE_CROP:
                String path = data == null ? null : data.getStringExtra("avatar_path");
                if (!TextUtils.isEmpty(path)) {
                    uploadAvatar(path);
                }
                break;
            default:
                break;
        }
    }

    private void uploadAvatar(final String path) {
        AvatarUploader uploader = new AvatarUploader(this);
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onUploadSuccess(String fileName, String url) {
                mNewAvatar = fileName;
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), mAvatarView);
            }

            @Override
            public void onUploadFailed(String error) {
                AppUtils.showToast(error);
            }
        });
        uploader.uploadAvatar(path, false);
    }

    private void saveProfile() {
        String name = mNameEdit.getText().toString().trim();
        String desc = mDescEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AppUtils.showToastRes(R.string.shop_name_empty);
            return;
        }
        if (mUpdateRequest != null && !mUpdateRequest.isFinished) {
            return;
        }
        mUpdateRequest = new UpdateShopProfileRequest().setNmae(name).setDesc(desc);
        if (mNewAvatar != null) {
            mUpdateRequest.setAvatar(mNewAvatar);
        }
        mUpdateRequest.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(CommonData result) {
                if (result.success) {
                    AppUtils.showToastRes(R.string.shop_profile_saved);
                    mNewAvatar = null;
                    UserInfoManager.getInstance().refreshShopInfo(ShopManagerActivity.this);
                    IntentUtils.finishActivityAnimToRight(ShopManagerActivity.this);
                } else {
                    AppUtils.showToast(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
        addRequestToQueue(mUpdateRequest);
    }
}
