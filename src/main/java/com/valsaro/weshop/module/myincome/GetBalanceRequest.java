/*
 * Sets up a POST call to the seller income method that takes no parameters, with the reply parsed
 * into C2CSellerBalance.
 */
package com.valsaro.weshop.module.myincome;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class GetBalanceRequest extends BaseApiRequest<C2CSellerBalance> {

    public GetBalanceRequest(){
        setApiMethod("beibei.ctc.seller.income.get");
        setRequestType(RequestType.POST);
        setTarget(C2CSellerBalance.class);
    }
}
