/*
 * Builds an uncached POST that applies for a withdrawal and parses the reply into CommonData; the
 * amount is sent as an integer and the passport string is encrypted first.
 */
package com.valsaro.weshop.module.withdraw;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class ApplyWithdrawalsRequest extends BaseApiRequest<CommonData> {

    public ApplyWithdrawalsRequest () {
        setApiMethod("beibei.ctc.seller.withdraw.apply");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        setSupportCache(false);
    }

    public ApplyWithdrawalsRequest setApplyAmt(int applyAmt) {
        mEntityParams.put("apply_amt", applyAmt);
        return this;
    }

    public ApplyWithdrawalsRequest setPassport(String passport){
        try {
            // If encryption throws, the trace is printed and no passport parameter is added; the
            // builder is still returned.
            mEntityParams.put("passport", SecurityUtils.encrypt(passport));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
