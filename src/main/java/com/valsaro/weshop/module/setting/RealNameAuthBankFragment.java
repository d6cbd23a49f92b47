/*
 * Bank-card step of real-name authentication. The card number the user enters is grouped by
 * BankCardTextWatcher, then encrypted and passed to QuickpayWapApi.pay. Payment results come back
 * through PayResultListener, which calls pollTrade to check the auth status. The package-private
 * fields at the end hold the state that PoolQueryTask, StatusRequestListener and PayResultListener
 * read and write.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.SecurityUtils;

public class RealNameAuthBankFragment extends BaseFragment {private Button btSubmitAuth;
    private EditText mEtBankId;
    private QuickpayWapApi mPayApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayApi = QuickpayWapApi.getInstance();
        // Registers this fragment's listener on the shared QuickpayWapApi instance before any
        // payment can start from this screen.
        mPayApi.setListener(new PayResultListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_bank, container, false);
        btSubmitAuth = (Button) view.findViewById(R.id.bt_submit_auth);
        mEtBankId = (EditText) view.findViewById(R.id.et_bank_id);
        bankCardNumAddSpace(mEtBankId);
        btSubmitAuth.setOnClickListener(new SubmitClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because WaitingDialog inflates and builds its dialog
        // with getActivity().
        mWaitingDialog = new WaitingDialog(this);
    }

    public void pollTrade (long millisInFuture, long countDownInterval, String outerId, boolean isChange) {
        // Stops any running poll and its request first, so only one PoolQueryTask drives the
        // shared fields.
        if (mPoolQueryTask != null) {
            mPoolQueryTask.finish();
        }
        mPoolQueryTask = new PoolQueryTask(this, millisInFuture, countDownInterval, outerId, isChange);
        mPoolQueryTask.start();
    }

    protected void bankCardNumAddSpace(EditText et) {
        et.addTextChangedListener(new BankCardTextWatcher(this, et));
    }

    final void submibBankID() {
        String bankId = mEtBankId.getText().toString().trim();
        // Input made only of whitespace trims to empty and just shows a toast.
        if (TextUtils.isEmpty(bankId)) {
            AppUtils.showToast(getString(R.string.setting_input_right_account));
        } else {
            // The grouping spaces are removed before SecurityUtils.encrypt and pay.
            mPayApi.pay(getActivity(), SecurityUtils.encrypt(bankId.replace(" ", "")));
        }
    }

    PoolQueryTask mPoolQueryTask;
    AuthStatusPollRequest mAuthStatusPollRequest;
    WaitingDialog mWaitingDialog;
}
