/*
 * Shows the settings screen with the shop avatar and name, verification and bank binding labels,
 * and rows that open shop management, password change, bank binding, ID card verification,
 * feedback, about, help and logout. Both labels are read from the shop info in UserInfoManager at
 * creation and again on each resume. The ID card screen is started for a result so an OK return
 * marks the label verified. The package-private fields mVerifyFlag and mAuthResult are shared with
 * AuthStatusListener, which writes them when an auth status request succeeds.
 */
package com.valsaro.weshop.module.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.ModifyPwdAcitivty;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.module.shopmanager.ShopManagerActivity;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class SettingActivity extends BaseSwipeBackActivity implements OnClickListener, InitSimpleTopBar {
    /**
     * Id of the back item in the top bar; onTopBarSelected compares clicked view ids against it.
     */
    private static final int MENU_LEFT = 1;
    /**
     * 认证码
     */
    public static final int VERIFY_CODE = 1007;
    private SimpleTopBar mTopBar;
    // 商店图标
    private CircleImageView mShopIconView;
    // 商店名称
    private TextView mShopNameView;
    private View mModifyPwdView;
    private View mRenzheng;
    private View mLogoutView;
    private View mBundleAlipay;
    private View mNewerHelperView;
    private View mSuggestionFeedBackView;
    private View mAboutAppView;
    /**
     * Package-private so AuthStatusListener can write a fetched auth description into it.
     */
    TextView mVerifyFlag;
    /**
     * Stays null until AuthStatusListener delivers a successful reply.
     */
    AuthResult mAuthResult = null;
    private TextView mBindBank;
    private AuthStatusRequest mAuthStatusRequest;
    /**
     * One listener instance is reused for every auth status request this activity queues.
     */
    private ApiRequestListener mAuthGetListener = new AuthStatusListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActionBar != null) {
            mActionBar.hide();
        }
        setContentView(R.layout.activity_setting);
        // initView must come first, since refreshView writes into the views it looks up.
        initView();
        refreshView();
    }

    private void initView() {
        mTopBar = (SimpleTopBar) findViewById(R.id.top_bar);
        // mTopBar must be assigned before this call because onSimpleTopBarCreate works on the
        // field as well as its argument.
        onSimpleTopBarCreate(mTopBar);
        mShopIconView = (CircleImageView) findViewById(R.id.shop_icon);
        mShopNameView = (TextView) findViewById(R.id.tv_shop_name);
        findViewById(R.id.rl_shop_title_info).setOnClickListener(this);
        mModifyPwdView = findViewById(R.id.tv_modify_password);
        mRenzheng = findViewById(R.id.tv_id_card_authentication);
        mBundleAlipay = findViewById(R.id.tv_bind_bank_account);
        mNewerHelperView = findViewById(R.id.tv_help_center);
        mSuggestionFeedBackView = findViewById(R.id.tv_suggestion_feedback);
        mVerifyFlag = (TextView) findViewById(R.id.verify_status);
        mBindBank = (TextView) findViewById(R.id.tv_bank_card_status);
        mAboutAppView = findViewById(R.id.tv_about_us);
        mLogoutView = findViewById(R.id.btn_logout);

        // Missing shop info counts as unverified; any nonzero mIsVerifyCard counts as verified.
        if (UserInfoManager.getInstance().getShopInfo() == null
                || UserInfoManager.getInstance().getShopInfo().mIsVerifyCard == 0)
            mVerifyFlag.setText("未认证");
        else
            mVerifyFlag.setText("已认证");

        mModifyPwdView.setOnClickListener(this);
        mRenzheng.setOnClickListener(this);
        mBundleAlipay.setOnClickListener(this);
        mNewerHelperView.setOnClickListener(this);
        mSuggestionFeedBackView.setOnClickListener(this);
        mAboutAppView.setOnClickListener(this);
        mLogoutView.setOnClickListener(this);
    }

    private void refreshView() {
        ShopProfileModle shopInfo = UserInfoManager.getInstance().getShopInfo();
        UserInfoModel userInfoModel = UserInfoManager.getInstance().getUserInfo();
        // Both shop and user info must exist, otherwise avatar and name keep their layout
        // defaults.
        if (shopInfo != null && userInfoModel != null) {
            ImageLoader.getInstance().displayImage(shopInfo.mAvatar, mShopIconView);
            mShopNameView.setText(shopInfo.mShopName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so changes made in screens opened from here show on return; null
        // shop info or a zero flag gives the negative text for each label.
        if (UserInfoManager.getInstance().getShopInfo() == null || UserInfoManager.getInstance().getShopInfo().mIsVerifyCard == 0) {
            mVerifyFlag.setText("未认证");
        } else {
            mVerifyFlag.setText("已认证");
        }
        if (UserInfoManager.getInstance().getShopInfo() == null
                || UserInfoManager.getInstance().getShopInfo().mIsBindBank == 0)
            mBindBank.setText("未绑定");
        else
            mBindBank.setText("已绑定");
    }

    private void getAuthStatus() {
        // A new request is queued only when none exists or the last one has finished, so calls
        // made while one is pending add nothing.
        if (mAuthStatusRequest == null || mAuthStatusRequest.isFinished) {
            mAuthStatusRequest = new AuthStatusRequest();
            mAuthStatusRequest.setRequestListener(mAuthGetListener);
            addRequestToQueue(mAuthStatusRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the branches below that only need a target class; shop management builds its
        // own intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_shop_title_info:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "店铺管理");
                IntentUtils.startActivityAnimFromLeft(SettingActivity.this, new Intent(SettingActivity.this, ShopManagerActivity.class));
                break;
            case R.id.tv_modify_password:
                intent.setClass(this, ModifyPwdAcitivty.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            case R.id.tv_bind_bank_account:
                intent.setClass(this, BindBankCardActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            case R.id.tv_id_card_authentication:
                intent.setClass(this, IDCardAuthActivity.class);
                // Started for a result under VERIFY_CODE so onActivityResult can update the
                // verification label.
                IntentUtils.startActivityForResultAnimFromLeft(this, intent, VERIFY_CODE);
                break;
            case R.id.tv_suggestion_feedback:
                intent.setClass(this, FeedBackActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            case R.id.tv_about_us:
                intent.setClass(this, AboutActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            case R.id.tv_help_center:
                intent.setClass(this, WebViewActivity.class);
                // The web view receives the page address and a localized title as extras.
                intent.putExtra("url", "http://m.shop.example/help/list.html");
                intent.putExtra("title", getString(R.string.helper_title));
                IntentUtils.startWebViewActivity(this, intent);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_hint_title);
        builder.setMessage(R.string.logout_hint);
        // A null listener makes cancel simply dismiss the dialog, so only confirm leads to logout.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new LogoutConfirmListener(this));
        builder.show();
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar topBar) {
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.setting);
        mTopBar.setTitleColorResource(R.color.blue);
        // Registers the back icon under MENU_LEFT so its clicks reach onTopBarSelected and from
        // there onBackPressed.
        topBar.addLeftMenu(MENU_LEFT, R.drawable.ico_back_aurora, 0, R.drawable.abc_ic_go);
    }

    @Override
    public void onTopBarSelected(View view) {
        // Items are matched by the id passed to addLeftMenu, not by layout ids.
        switch (view.getId()) {
            case MENU_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 证件认证返回后刷新认证状态
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and unknown request codes leave the label as it was; only an OK result
        // for VERIFY_CODE sets it to verified.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VERIFY_CODE:
                    mVerifyFlag.setText("已认证");
                    break;

                default:
                    break;
            }
        }

    }

}
