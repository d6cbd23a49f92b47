/*
 * POST request that submits a bank card number and parses the reply into BankNumberResult.
 * setBankNumber puts the number in the body as "card_number" and returns this for chaining.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class AuthBankNumberRequest extends BaseApiRequest<BankNumberResult> {

    public AuthBankNumberRequest() {
        setApiMethod("beibei.ctc.user.realname.auth");
        setRequestType(RequestType.POST);
        setTarget(BankNumberResult.class);
    }

    public AuthBankNumberRequest setBankNumber(String bankNumber) {
        mEntityParams.put("card_number", bankNumber);
        return this;
    }
}
