/*
 * Lets the user verify a real name and ID number. On open it sends a "get_bank" request: if the
 * reply holds both a card number and a full name, the form is hidden and the decrypted, masked
 * number is shown; otherwise the form is shown. Submitting validates the input, then sends
 * "verify_card" with the name and the encrypted number. One listener serves both actions and tells
 * them apart by mAction, which verifyCardNumber sets before each request.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.SecurityUtils;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.SimpleTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class IDCardAuthActivity extends BaseSwipeBackActivity implements View.OnClickListener,SimpleTopBar.InitSimpleTopBar {

    LinearLayout llContainerVerify;
    LinearLayout llContainerShow;
    TextView mTvShowName;
    TextView mTvShowNum;
    /**
     * Shown only for verify_card, but checked and dismissed in onComplete for either action.
     */
    LoadingDialog mDialog;
    /**
     * mName and mNumber keep the last submitted input, so the success branch can display exactly
     * what was sent.
     */
    String mName;
    String mNumber;

    private EditText mEtRealName;
    private EditText mEtIdCard;
    private Button mSubmitAuth;
    private VerifyCardAndBindBankCardRequest mVerifyRequest;
    private ApiRequestListener mApiRequestListener = new ApiRequestListener<BankUpdateModle>() {

        @Override
        public void onSuccess(BankUpdateModle modle) {
        	mEmptyView.setVisibility(View.GONE);
            // mAction always matches the live request, because verifyCardNumber finishes any
            // earlier one before setting it.
            if ("get_bank".equals(mAction)) {
            	if(modle != null && modle.mBankInfos != null && !TextUtils.isEmpty(modle.mBankInfos.mCardNumber) && !TextUtils.isEmpty(modle.mBankInfos.mFullName)){
            		llContainerVerify.setVisibility(View.GONE);
            		llContainerShow.setVisibility(View.VISIBLE);
            		// The stored card number arrives encrypted and is decrypted before masking.
            		mTvShowNum.setText(maskNumber(SecurityUtils.decrypt(modle.mBankInfos.mCardNumber)));
            		mTvShowName.setText(modle.mBankInfos.mFullName);
            	} else {
            		llContainerVerify.setVisibility(View.VISIBLE);
            		llContainerShow.setVisibility(View.GONE);
            	}
            } else if (modle.success) {
            	llContainerVerify.setVisibility(View.GONE);
        		llContainerShow.setVisibility(View.VISIBLE);
        		mTvShowNum.setText(maskNumber(mNumber));
        		mTvShowName.setText(mName);
                AppUtils.showToast("验证成功");
                // The cached shop info is updated so other screens read the account as verified
                // under this name.
                ShopProfileModle shopInfo = UserInfoManager.getInstance().getShopInfo();
                shopInfo.mIsVerifyCard = 1;
                shopInfo.mFullName = mName;
                UserInfoManager.getInstance().setShopInfo(shopInfo);
                // Settings waits for this to show the account as verified.
                setResult(RESULT_OK);
            } else {
                AppUtils.showToast(modle.message);
            }
        }

        @Override
        public void onError(Exception e) {
        	// Only the initial lookup offers a retry; the retry re-sends get_bank and puts the
        	// empty view back into its fetching state.
        	if("get_bank".equals(mAction)){
        		mEmptyView.resetAsFailed(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					verifyCardNumber("get_bank");
    					mEmptyView.resetAsFetching();
    				}
    			});
        	}
            showExceptionMessage(e);
        }

        @Override
        public void onComplete() {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };
	

	EmptyView mEmptyView;

	String mAction;
	//top bar
    private SimpleTopBar mTopBar;
    private final static int MENU_LEFT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_profile);
		// The SimpleTopBar takes the action bar's place.
		getSupportActionBar().hide();
		initView();
		// initView must run first, because the listener writes to views it looks up.
		verifyCardNumber("get_bank");
	}
	
	private void initView(){
		mTopBar = (SimpleTopBar) findViewById(R.id.fl_topbar);
        onSimpleTopBarCreate(mTopBar);
		llContainerVerify = (LinearLayout) findViewById(R.id.ll_container_verify);
		llContainerShow = (LinearLayout) findViewById(R.id.ll_container_show);
		mTvShowName = (TextView) findViewById(R.id.tv_name);
		mTvShowNum = (TextView) findViewById(R.id.tv_number);
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		// The empty view covers the page until the first get_bank reply, which hides it in
		// onSuccess.
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.resetAsFetching();
		mDialog = new LoadingDialog(this, R.style.MyDialog, R.string.verifying);
        mEtRealName = (EditText) findViewById(R.id.et_real_name);
        mEtIdCard = (EditText) findViewById(R.id.et_idcard);
        mSubmitAuth = (Button) findViewById(R.id.submit_auth);
        mEtIdCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same validation as the button; returning
                // false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkCerficate();
                }
                return false;
            }
        });

        mSubmitAuth.setOnClickListener(this);
	}

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar simpleTopBar) {
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.user_real_name_authentication);
        mTopBar.setTitleColorResource(R.color.text_common);
        simpleTopBar.addLeftMenu(MENU_LEFT, R.drawable.icon_return, 0, R.drawable.home_menu_item_bg);
    }

    @Override
    public void onTopBarSelected(View view) {
        switch (view.getId()) {
            case MENU_LEFT:
                onBackPressed();
                break;
        }
    }
	
	@Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_auth:
                // The analytics event fires only from the button, not from the keyboard Done path.
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kVerified");
                checkCerficate();
                break;
        }
    }

    /**
     * Returns true only when a verify_card request was sent; any failed check shows a toast and
     * sends nothing.
     */
    final boolean checkCerficate(){
        boolean requestFlag = false;
        mName = mEtRealName.getEditableText().toString().trim();
        // Upper-casing lets a lowercase x match the X the 18-character pattern allows as its last
        // character.
        mNumber = mEtIdCard.getEditableText().toString().toUpperCase().trim();
        if (TextUtils.isEmpty(mName)) {
        	AppUtils.showToast(getString(R.string.name_common));
		} else if (TextUtils.isEmpty(mNumber)) {
			AppUtils.showToast(getString(R.string.verify_idcard_input));
		} else if (!Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", mNumber)
                && !Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$", mNumber)) {
        	AppUtils.showToast(getString(R.string.verify_idcard_not_pass));
        } else {
            verifyCardNumber("verify_card");
            if(!mDialog.isShowing()){
                mDialog.show();
            }
            requestFlag = true;
        }
        return requestFlag;
    }

    /**
     * Finishing the previous request keeps one request in flight, so replies to a superseded
     * action are never handled.
     */
    final void verifyCardNumber(String action) {
        if (mVerifyRequest != null) {
            mVerifyRequest.finish();
            mVerifyRequest = null;
        }
        mAction = action;
        mVerifyRequest = new VerifyCardAndBindBankCardRequest();
        mVerifyRequest.setAction(action);
        // get_bank only reads; the name and number go out with verify_card.
        if (!"get_bank".equals(action)) {
            mVerifyRequest.setFullName(mName).setCardNumber(SecurityUtils.encrypt(mNumber));
        }

        mVerifyRequest.setRequestListener(mApiRequestListener);
        addRequestToQueue(mVerifyRequest);
    }
    
    /**
     * Keeps the first and last characters around a fixed sixteen asterisks whatever the length;
     * for example "123456" becomes "1****************6". Null gives null.
     */
    final String maskNumber(String s){
    	return s != null ? s.substring(0, 1) + "****************" + s.substring(s.length() - 1, s.length()) : null;
    }

}
