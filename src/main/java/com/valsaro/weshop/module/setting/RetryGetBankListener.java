/*
 * Retry handler for the failed empty view. It resends get_bank and puts the empty view back into
 * its fetching state.
 */
package com.valsaro.weshop.module.setting;

import android.view.View;

class RetryGetBankListener implements View.OnClickListener {
    final BankRequestListener listener;
    RetryGetBankListener(BankRequestListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.sendBankRequest("get_bank");
        listener.activity.mEmptyView.resetAsFetching();
    }
}
