/*
 * Handles the response to a profit update sent by DistributionAddActivity. It keeps the activity
 * and the profit already converted to the server's scale (percent plus 100, or amount times 100).
 * On success it logs the analytics event with the mode, shows a toast, finishes the activity, and
 * posts a StatusChangeEvent with the product's fId, mode and that profit. An unsuccessful result
 * shows the server's message, and exceptions go to NetErrorHandler.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.StatusChangeEvent;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

class UpdateDisProductReqListener implements ApiRequestListener<CommonData> {

    final DistributionAddActivity activity;
    
    /**
     * Server-scale value, for example 115 for a 15% markup, as built in upDisProduct.
     */
    private double profit = 0;
    
    public UpdateDisProductReqListener(DistributionAddActivity activity, double profit) {
        this.activity = activity;
        this.profit = profit;
    }
    

    @Override
    public void onComplete() {

    }

    @Override
    public void onSuccess(CommonData result) {
        if (result.success) {
            MobclickAgent.onEvent(WeShopApplication.getApp(), "kProfitset", activity.profitType+"");
            AppUtils.showToast("更新成功");
            activity.finish();
            // The activity's product and profitType remain readable after finish(), so the event
            // carries the values that were submitted.
            EventBus.getDefault().post(new StatusChangeEvent(activity.product.fId, activity.profitType, profit));
        } else {
            AppUtils.showToast(result.message);
        }
    }

    @Override
    public void onError(Exception e) {
        NetErrorHandler.handleError(e, activity);
    }

}
