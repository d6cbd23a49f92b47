/*
 * Screen that shows or binds the shop's bank card. onCreate builds the views and sends get_bank,
 * and BankRequestListener then switches between the card panel and the bind form. The edit button
 * refills the form through changeBank. Submit runs checkParam, which validates and stores each
 * field and then sends update_bank. Card-number typing is regrouped by CardNumberWatcher, and the
 * opening address comes from RegionSelector's province, city and area dialogs, which this activity
 * hosts through onCreateDialog.
 */
package com.valsaro.weshop.module.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.address.Address;
import com.valsaro.weshop.module.address.RegionModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.umeng.analytics.MobclickAgent;

public class BindBankCardActivity extends BaseSwipeBackActivity implements View.OnClickListener, InitSimpleTopBar {

    /**
     * The bind form. BankRequestListener and changeBank always set it and llContainerShow to
     * opposite visibility.
     */
    LinearLayout llContainerUpdate;

    LinearLayout llContainerShow;

    SimpleTopBar mTopBar;

    EmptyView mEmptyView;

    /**
     * Package-visible so BankRequestListener can prefill it with the shop's full name.
     */
    EditText mEtRealName;

    private EditText mEtCardNumber;

    private TextView mTvOpenAddr;

    private EditText mTvBankName;

    private EditText mEtSubBank;

    private Button mSubmitBind;

    TextView mTvShowNum;

    TextView mTvShowName;

    // 所选地区
    Address mAddress;
    private Address mTempAddress, mModifyAddress;
    private RegionSelector mRegionSelector;
    private AlertDialog mAlertDialog;
    private ProgressBar pbTitle;
    private TextView tvDialogTitle;
    LoadingDialog mDialog;

    private VerifyCardAndBindBankCardRequest mVerifyRequest;

    private static final int MENU_LEFT = 1;

    private BankInfos mBankInfos;

    public static final int VERIFY_CODE = 1007;

    /**
     * Form values last validated or loaded from the server. sendBankRequest sends whatever they hold, so
     * they are null on the first get_bank call.
     */
    String mFullName,mPayId,mPayAddress,mPayBank,mPayBranch;

    private ApiRequestListener mApiRequestListener = new BankRequestListener(this);
    /**
     * Set by sendBankRequest before queuing and read by BankRequestListener when a reply arrives,
     * so it names the most recently sent action.
     */
    String mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        getSupportActionBar().hide();
        mDialog = new LoadingDialog(this, R.style.loading_dialog_style, 2131558827);
        // The views must exist before sendBankRequest, because the listener writes to them when the reply
        // arrives.
        initView();
        sendBankRequest("get_bank");
    }

    private void initView() {
        llContainerUpdate = (LinearLayout) findViewById(R.id.ll_container_update);
        llContainerShow = (LinearLayout) findViewById(R.id.ll_container_show);
        mTopBar = (SimpleTopBar) findViewById(R.id.simple_top_bar);
        onSimpleTopBarCreate(mTopBar);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view_for_list);
        // Stays in the fetching state until BankRequestListener hides it or turns it into a retry
        // button.
        mEmptyView.resetAsFetching();
        mEtRealName = (EditText) findViewById(R.id.et_real_name);
        mEtCardNumber = (EditText) findViewById(R.id.et_number);
        bankCardNumAddSpace(mEtCardNumber);
        mTvOpenAddr = (TextView) findViewById(R.id.tv_region);
        mTvBankName = (EditText) findViewById(R.id.et_card_name);
        mEtSubBank = (EditText) findViewById(R.id.et_subbank);
        mSubmitBind = (Button) findViewById(R.id.submit_bind);
        mSubmitBind.setOnClickListener(this);
        mTvShowNum = (TextView) findViewById(R.id.tv_num);
        mTvShowName = (TextView) findViewById(R.id.tv_name);
        findViewById(R.id.iv_right).setOnClickListener(this);

        LinearLayout btnPick = (LinearLayout) findViewById(R.id.ll_region);
        // RegionSelector puts its own click listener on the region row and writes the chosen
        // region names into mTvOpenAddr.
        mRegionSelector = new RegionSelector(this, mTvOpenAddr, btnPick);
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar topbar) {
        // Called from initView with mTopBar itself as the argument, so the field and the parameter
        // are the same bar here.
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.change_mail_com_title);
        mTopBar.setTitleColorResource(R.color.text_black);
        topbar.addLeftMenu(MENU_LEFT, R.drawable.icon_topbar_back, 0, R.drawable.bg_list_selector);
    }

    @Override
    public void onTopBarSelected(View v) {
        switch (v.getId()) {
        // MENU_LEFT (1) is the id given to the back menu in onSimpleTopBarCreate, which is why it
        // is compared with v.getId().
        case MENU_LEFT:
            onBackPressed();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit_bind:
            MobclickAgent.onEvent(WeShopApplication.getApp(), "kBankbind");
            checkParam();
            break;

        case R.id.iv_right:
            MobclickAgent.onEvent(WeShopApplication.getApp(), "kBankbind");
            changeBank();
            break;
        }

    }

    /**
     * Shows the form filled from the last loaded or saved values. Spaces are stripped from the pay
     * id, and the field itself is overwritten. setText then fires CardNumberWatcher, which groups
     * the digits again.
     */
    private void changeBank(){
        llContainerUpdate.setVisibility(View.VISIBLE);
        llContainerShow.setVisibility(View.GONE);
        mTopBar.setMiddleText("绑定我的银行卡");

        mEtRealName.setText(mFullName);
        if(mPayId != null)
            mPayId = mPayId.replace(" ", "");
        mEtCardNumber.setText(mPayId);
        mTvOpenAddr.setText(mPayAddress);
        mTvBankName.setText(mPayBank);
        mEtSubBank.setText(mPayBranch);
    }

    /**
     * Copies the names and parsed ids of the three chosen regions into address and does nothing
     * when address is null. All three models must be non-null, and each id must parse as an
     * integer, or Integer.valueOf throws NumberFormatException.
     */
    final void buildAddress(Address address, RegionModel provinceModel, RegionModel cityMode, RegionModel areaModel) {
        if (address != null) {
            address.mProvince = provinceModel.name;
            address.mProvinceId = Integer.valueOf(provinceModel.id);
            address.mCity = cityMode.name;
            address.mCityId = Integer.valueOf(cityMode.id);
            address.mArea = areaModel.name;
            address.mAreaId = Integer.valueOf(areaModel.id);
        }
    }

    /**
     * 银行卡号每四位插入一个空格
     */
    protected void bankCardNumAddSpace(EditText editText) {
        editText.addTextChangedListener(new CardNumberWatcher(this,editText));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs 1001, 1002 and 1003 come from RegionSelector, which returns null for any other
        // id.
        return mRegionSelector.onCreateDialog(id);
    }

    /**
     * Checks the fields in on-screen order. Each trimmed value is stored into its field before it
     * is tested, so an early return still overwrites the fields checked up to that point.
     */
    private void checkParam() {

        mFullName = mEtRealName.getText().toString().trim();
        if(TextUtils.isEmpty(mFullName)){
            AppUtils.showToast("请输入真实姓名");
            return;
        }

        // Only the ends are trimmed, so the spaces CardNumberWatcher inserted stay in mPayId and
        // are sent with update_bank.
        mPayId = mEtCardNumber.getText().toString().trim();
        if(TextUtils.isEmpty(mPayId)){
            AppUtils.showToast("银行卡号不可为空");
            return;
        }

        mPayBank = mTvBankName.getText().toString().trim();
        if(TextUtils.isEmpty(mPayBank)){
            AppUtils.showToast("请输入开户行");
            return;
        }

        mPayBranch = mEtSubBank.getText().toString().trim();
        if(TextUtils.isEmpty(mPayBranch)){
            AppUtils.showToast("请输入开户支行名称");
            return;
        }

        // Holds the joined region names RegionSelector wrote, or the address changeBank restored.
        mPayAddress = mTvOpenAddr.getText().toString().trim();
        if(TextUtils.isEmpty(mPayAddress)){
            AppUtils.showToast("请选择开户行地址");
            return;
        }

        sendBankRequest("update_bank");
    }

    /**
     * Finishes and drops any earlier request, records the action for the shared listener, and
     * queues a new request.
     */
    final void sendBankRequest(String action) {
        if (mVerifyRequest != null) {
            mVerifyRequest.finish();
            mVerifyRequest = null;
        }

        mAction = action;
        mVerifyRequest = new VerifyCardAndBindBankCardRequest();
        mVerifyRequest.setAction(action);
        // get_bank only reads; the card fields go out with update_bank.
        if (!"get_bank".equals(action)) {
            mVerifyRequest.setPayId(mPayId)
                           .setPayAddress(mPayAddress)
                           .setPayBranch(mPayBranch)
                           .setPayBank(mPayBank)
                           .setFullName(mFullName);
        }

        mVerifyRequest.setRequestListener(mApiRequestListener);
        // The loading dialog is used only for saves, because a load already shows the empty view's
        // fetching state. onComplete dismisses it.
        if("update_bank".equals(action) && !mDialog.isShowing())
            mDialog.show();
        addRequestToQueue(mVerifyRequest);
    }

    /**
     * Masks all but the last three characters: "6222021234" gives "***234". Returns null for null.
     * The pay id must have at least three characters.
     */
    final String maskPayId(String payId) {
        if (payId != null) {
            return "***" + payId.substring(payId.length() - 3, payId.length());
        }
        return null;
    }
}
