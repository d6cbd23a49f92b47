/*
 * Lets the seller ship one order by courier. onCreate wires the two rows and starts loading the
 * courier list through refreshCompanies. Its listener fills mCompanies, which the picker dialog
 * reads and from which mSelectedCompany is set. deliver checks the pick and the waybill, then
 * sends a DeliverRequest whose listener closes the screen with RESULT_OK on success. Each request
 * field keeps only one request in flight.
 */
package com.valsaro.weshop.module.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ships the order of the "oid" extra with a courier: the courier is picked from the server's
 * list, the waybill number is typed in. On success the screen closes with RESULT_OK.
 */
public class C2CDeliverActivity extends BaseSwipeBackActivity {

    /**
     * Shipping type sent with the delivery: by courier, with a waybill.
     */
    private static final int TYPE_EXPRESS = 1;

    /**
     * Order id from the intent; sent as is with the delivery request.
     */
    private String mOid;

    private TextView mTvCompany;

    private EditText mEtShipCode;

    private Button mBtnDeliver;

    /**
     * Filled only by the courier listener; an empty list means not loaded yet or the load failed.
     */
    List<ShipmentCompany> mCompanies = new ArrayList<ShipmentCompany>();

    /**
     * Stays null until the user picks a row in the dialog; deliver refuses to send without it.
     */
    ShipmentCompany mSelectedCompany;

    private GetShipmentCompanyRequest mGetShipmentCompanyRequest;

    private DeliverRequest mDeliverRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2c_deliver);
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.title_deliver);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
        mOid = getIntent().getStringExtra("oid");

        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mEtShipCode = (EditText) findViewById(R.id.et_ship_code);
        mBtnDeliver = (Button) findViewById(R.id.btn_deliver);

        findViewById(R.id.rl_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the courier row retries the load whenever the list is empty.
                if (mCompanies.isEmpty()) {
                    // The list is still loading or failed to load: ask for it again.
                    refreshCompanies();
                    AppUtils.showToastRes(R.string.toast_please_wait);
                } else {
                    showCompanyDialog();
                }
            }
        });
        mBtnDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        refreshCompanies();
    }

    final void refreshCompanies() {
        // While a load is running a new one is not queued, so repeated taps on the courier row
        // send no duplicate requests.
        if (mGetShipmentCompanyRequest != null && !mGetShipmentCompanyRequest.isFinished) {
            return;
        }
        mGetShipmentCompanyRequest = new GetShipmentCompanyRequest();
        mGetShipmentCompanyRequest.setRequestListener(mCompanyListener);
        addRequestToQueue(mGetShipmentCompanyRequest);
    }

    final void showCompanyDialog() {
        // The dialog rows are the display names, in the same order as mCompanies, so the tapped
        // index maps back to the same entry.
        String[] names = new String[mCompanies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mCompanies.get(i).mCompanyName;
        }
        new AlertDialog.Builder(this).setTitle(R.string.deliver_choose_company)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is remembered only in memory and shown in the row; nothing is
                        // sent until deliver.
                        mSelectedCompany = mCompanies.get(which);
                        mTvCompany.setText(mSelectedCompany.mCompanyName);
                    }
                }).show();
    }

    final void deliver() {
        // The checks run in order: first the courier, then the waybill number, then the running
        // request.
        if (mSelectedCompany == null) {
            AppUtils.showToastRes(R.string.deliver_company_empty);
            return;
        }
        // Surrounding spaces are dropped, so a number of only spaces counts as empty.
        String shipCode = mEtShipCode.getText().toString().trim();
        if (TextUtils.isEmpty(shipCode)) {
            AppUtils.showToastRes(R.string.deliver_ship_code_empty);
            return;
        }
        // A second tap while the delivery is under way is dropped.
        if (mDeliverRequest != null && !mDeliverRequest.isFinished) {
            return;
        }
        // The request carries the courier's mCompany field, while the dialog and the row show
        // mCompanyName.
        mDeliverRequest = new DeliverRequest().setOid(mOid).setType(TYPE_EXPRESS)
                .setShipName(mSelectedCompany.mCompany).setShipCode(shipCode);
        mDeliverRequest.setRequestListener(mDeliverListener);
        // The button stays disabled until the delivery listener's onComplete.
        mBtnDeliver.setEnabled(false);
        addRequestToQueue(mDeliverRequest);
    }

    private ApiRequestListener<ShipmentCompanyList> mCompanyListener = new ApiRequestListener<ShipmentCompanyList>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(ShipmentCompanyList result) {
            // The list is cleared before the new entries are added, so a reload never doubles the
            // rows; a null result leaves it empty.
            mCompanies.clear();
            if (result != null && result.mShipmentCompanyList != null) {
                mCompanies.addAll(result.mShipmentCompanyList);
            }
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };

    private ApiRequestListener<CommonData> mDeliverListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onComplete() {
            // Re-enables the button on success and on failure alike, so the user can try again
            // after an error.
            mBtnDeliver.setEnabled(true);
        }

        @Override
        public void onSuccess(CommonData result) {
            // A call can succeed but be refused by the server; then its message is shown and the
            // screen stays open.
            if (result.success) {
                AppUtils.showToastRes(R.string.deliver_success);
                // The opener sees RESULT_OK and can pass it on.
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtils.showToast(result.message);
            }
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };
}
