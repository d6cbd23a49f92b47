/*
 * Builds a POST request to the seller bank action API method, with the reply parsed into
 * BankUpdateModle. One endpoint serves verifying a card, updating the bank account and reading it,
 * and the action parameter selects which. Each setter adds one entity parameter and returns the
 * request, so calls chain. Caching is left at the base class default.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;

public class VerifyCardAndBindBankCardRequest extends BaseApiRequest<BankUpdateModle> {

    public VerifyCardAndBindBankCardRequest() {
        setApiMethod("beibei.ctc.seller.bank.action");
        setRequestType(RequestType.POST);
        setTarget(BankUpdateModle.class);
    }

    /**
     * action 的取值
     */
    public static final String ACTION_VERIFY_CARD = "verify_card";
    public static final String ACTION_UPDATE_BANK = "update_bank";
    public static final String ACTION_GET_BANK = "get_bank";

    /**
     * @see ACTION_VERIFY_CARD ACTION_UPDATE_BANK ACTION_GET_BANK
     */
    public VerifyCardAndBindBankCardRequest setAction(String action) {
        // Sent unchecked, so any string other than the three ACTION constants reaches the server
        // as is.
        mEntityParams.put("action", action);
        return this;
    }

    /**
     * 姓名
     */
    public VerifyCardAndBindBankCardRequest setFullName(String fullName) {
        mEntityParams.put("full_name", fullName);
        return this;
    }

    /**
     * 银行卡卡号
     */
    public VerifyCardAndBindBankCardRequest setCardNumber(String cardNumber) {
        mEntityParams.put("card_number", cardNumber);
        return this;
    }

    /**
     * 去除空格后提交
     */
    public VerifyCardAndBindBankCardRequest setPayId(String id) {
        // Null is stored as null; otherwise every plain space is dropped, e.g. "1234 5678" becomes
        // "12345678", while tabs and other whitespace stay.
        if (id != null)
            id = id.replace(" ", "");
        mEntityParams.put("pay_id", id);
        return this;
    }

    public VerifyCardAndBindBankCardRequest setPayAddress(String payAddress) {
        mEntityParams.put("pay_address", payAddress);
        return this;
    }

    /**
     * 银行代码
     */
    public VerifyCardAndBindBankCardRequest setPayBank(String bankCode) {
        // Takes a bank code, not a display name.
        mEntityParams.put("pay_bank", bankCode);
        return this;
    }

    /**
     * 银行支行名称
     */
    public VerifyCardAndBindBankCardRequest setPayBranch(String branch) {
        mEntityParams.put("pay_branch", branch);
        return this;
    }
}
