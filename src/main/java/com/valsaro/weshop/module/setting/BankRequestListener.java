/*
 * Handles replies to the bank-card request by writing straight into BindBankCardActivity's
 * package-visible views and fields. A successful get_bank shows one of two things: the empty bind
 * form, with the real name prefilled from the cached shop profile, or the masked bound card. In
 * the second case it copies the card fields into the activity so changeBank can refill the form. A
 * successful save shows the card from the values the activity just validated and marks the cached
 * shop profile as bound. A failed reply shows its message and may redirect to ID-card
 * verification, and a network error on load turns the empty view into a retry button.
 */
package com.valsaro.weshop.module.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles replies for both actions. activity.mAction, set in sendBankRequest, decides whether a reply is a
 * load or a save.
 */
class BankRequestListener implements ApiRequestListener<BankUpdateModle> {
    final BindBankCardActivity activity;

    BankRequestListener(BindBankCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // The loading dialog is shown by sendBankRequest only for update_bank, so it is checked
        // before being dismissed.
        if (activity.mDialog.isShowing()) {
            activity.mDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(BankUpdateModle result) {
        // The fetching placeholder is hidden on every reply, even a null one, which then changes
        // nothing else.
        activity.mEmptyView.setVisibility(View.GONE);
        if (result == null) {
            return;
        }
        if (result.success) {
            if ("get_bank".equals(activity.mAction)) {
                // Missing bank info or an empty pay id means no card is bound, so the bind form is
                // shown instead of the card panel.
                if(result.mBankInfos == null || TextUtils.isEmpty(result.mBankInfos.mPayId)){
                    activity.llContainerUpdate.setVisibility(View.VISIBLE);
                    activity.llContainerShow.setVisibility(View.GONE);
                    activity.mTopBar.setMiddleText("绑定我的银行卡");

                    if(UserInfoManager.getInstance().getShopInfo() != null
                            && !TextUtils.isEmpty(UserInfoManager.getInstance().getShopInfo().mFullName))
                        activity.mEtRealName.setText(UserInfoManager.getInstance().getShopInfo().mFullName);
                }
                else{
                    activity.llContainerUpdate.setVisibility(View.GONE);
                    activity.llContainerShow.setVisibility(View.VISIBLE);
                    activity.mTopBar.setMiddleText("我的银行卡");

                    activity.mTvShowNum.setText(activity.maskPayId(result.mBankInfos.mPayId)+" "+result.mBankInfos.mFullName);
                    activity.mTvShowName.setText(result.mBankInfos.mPayBank);

                    // Stored so that changeBank can put these values back into the form when the
                    // edit button is tapped.
                    activity.mPayId = result.mBankInfos.mPayId;
                    activity.mPayAddress = result.mBankInfos.mPayAddress;
                    activity.mPayBank = result.mBankInfos.mPayBank;
                    activity.mPayBranch = result.mBankInfos.mPayBranck;
                    activity.mFullName = result.mBankInfos.mFullName;
                }

            } else {
                // Any action other than get_bank counts as a save. The card shown comes from the
                // fields checkParam filled, not from the reply.
                MobclickAgent.onEvent(activity, "kBindBankIdSuccess");
                activity.llContainerUpdate.setVisibility(View.GONE);
                activity.llContainerShow.setVisibility(View.VISIBLE);
                activity.mTopBar.setMiddleText("我的银行卡");

                activity.mTvShowNum.setText(activity.maskPayId(activity.mPayId)+" "+activity.mFullName);
                activity.mTvShowName.setText(activity.mPayBank);

                // update profile
                ShopProfileModle profile = UserInfoManager.getInstance().getShopInfo();
                // With no cached profile a fresh one is created, so it carries only the bind flag
                // and the two card fields.
                if (profile == null) {
                    profile = new ShopProfileModle();
                }
                profile.mIsBindBank = 1;
                profile.mPayId = activity.mPayId;
                profile.mPayBank = activity.mPayBank;
                UserInfoManager.getInstance().setShopInfo(profile);
            }
        }
        else{

            AppUtils.showToast(result.message);

            // Only this exact server message leads to ID-card verification, and the activity
            // finishes right after starting that screen.
            if(TextUtils.equals("还没实名认证,先去实名认证", result.message)){
                Intent intent = new Intent();
                intent.setClass(activity, IDCardAuthActivity.class);
                IntentUtils.startActivityForResultAnimFromLeft(activity, intent, BindBankCardActivity.VERIFY_CODE);

                activity.finish();
            }
        }
    }

    @Override
    public void onError(Exception e) {

        // Only a failed load gets a retry button. A failed save just shows the error and leaves
        // the form as it was.
        if ("get_bank".equals(activity.mAction)) {
            activity.mEmptyView.resetAsFailed(new RetryGetBankListener(this));
        }

        activity.showExceptionMessage(e);
    }

}
