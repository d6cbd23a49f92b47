/*
 * Shows a seller the detail of one refund on a C2C order and lets them act on it. onCreate builds
 * the views and calls getRefundRequest, whose listener fills the header, step bar, shipment block
 * and list, and stores mStatus and mRefundType; those two fields then decide which buttons show
 * and what onClick does. Reject, approve, confirm-receipt and product-problem each go out as a
 * request that is created only when no earlier one of its kind is still running, and every action
 * success reloads the detail. When mRefundType is 1, approving, and rejecting outside status 2,
 * first pick an address in AddressActivity, and onActivityResult reopens the matching dialog; the
 * same callback routes picture results to the reject dialog's upload slots.
 */
package com.valsaro.weshop.module.refund;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.address.Address;
import com.valsaro.weshop.module.address.AddressActivity;
import com.valsaro.weshop.module.common.ImageCheckActivity;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.order.ShipmentActivity;
import com.valsaro.weshop.module.order.ShipmentState;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CustomImageView;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.UploadImageView;
import com.valsaro.weshop.views.UploadImageView.State;
import com.valsaro.weshop.views.UploadImageView.UploadImageViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class C2CSellerRefundDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Rebuilt by every reject() call; the reject and product-problem listeners dismiss it only
     * when the server reports success, so a failed send leaves the typed reason and pictures in
     * place.
     */
    Dialog mRejectDialog;

    /**
     * Rebuilt by every approve() call; its OK button dismisses it right after queueing, without
     * waiting for the result.
     */
    Dialog mApproveDialog;

    /**
     * Order id from the "oid" extra; the detail request sends only this, and it is passed on to
     * ShipmentActivity.
     */
    String mOid;

    C2CRefundDetailAdapter mAdapter;

    /**
     * Handed to the adapter in onCreate and cleared at the start of every detail success, before
     * the fresh entries are appended through the adapter.
     */
    List<Refundconsult> mData;

    protected AutoLoadMoreListView mPullRefreshListView;

    protected LoadMoreListView mListView;

    protected EmptyView mEmptyView;

    private LinearLayout llStepContainer;

    /**
     * Starts from the "refund_id" extra and is replaced by the server's value on every detail
     * success; all four action requests send it.
     */
    String refundId;

    ImageView mProductImg;

    LinearLayout liBtnContainer;

    private RelativeLayout reBtnContainerl;

    TextView tvReject;

    TextView tvApprove;

    TextView tvSure;

    private TextView tvRefundStatus;

    private TextView tvRefundTip;

    private TextView tvProductSku;
    private TextView tvProductDesc;
    private TextView tvProductPrice;
    private TextView tvProductCount;

    private C2CSellerRefundDetailRequest mC2CSellerRefundDetailRequest;

    private C2CRejectRefundRequest mRejectRefundRequest;

    private C2CRefundApproveRequest mC2CRefundApproveRequest;

    private C2CRefundReceiveRequest mC2CRefundReceiveRequest;

    private C2CProductHasProblemRequest mC2CProductHasProblemRequest;

    /**
     * Copied from each detail response; 1 switches the buttons to their return labels and sends
     * approve, and reject outside status 2, through the address picker first.
     */
    int mRefundType;

    /**
     * Copied from each detail response; besides the button layout it decides which request the
     * reject and approve dialogs send.
     */
    int mStatus;

    private RelativeLayout mLogistics;

    private RelativeLayout mRlAddressContainer;

    private LinearLayout mLlShipmentMember;

    private LinearLayout mShipmentsContainer;

    private CustomImageView mShipMentArrow;

    private TextView mTvCurTime;

    private TextView mTvPhone;

    private TextView mTvCurPostion;

    private TextView mTvAddress;

    private TextView mTvName;

    /**
     * Set after showShipmentInfo returns and read only when the logistics row is tapped, so a tap
     * uses the latest response's id.
     */
    String mShipmentId;

    TextView mBusinessContact;

    /**
     * Trimmed text from the reject dialog; never empty when sent, because the OK handler stops on
     * empty input.
     */
    String mRefundReason;

    private LoadingDialog mLoadingDialog;

    private LayoutInflater inflater;

    private String[] mRefundImg = new String[5];

    /**
     * Which dialog onActivityResult opens after an address is picked: 0 for approve, 1 for reject.
     * Set just before AddressActivity is started.
     */
    private int type = 0;

    /**
     * Picked contact, phone and joined address; null until AddressActivity first returns OK, and
     * sent as they are with the reject, product-problem and approve requests.
     */
    private String mContact;

    private String mPhoneNum;

    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setTitle("");
            mActionBar.setDisplayShowCustomEnabled(true);
            setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        }
        tvReject = (TextView) findViewById(R.id.tv_reject);
        tvReject.setVisibility(View.VISIBLE);
        tvApprove = (TextView) findViewById(R.id.tv_approve);
        tvApprove.setVisibility(View.VISIBLE);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvSure.setVisibility(View.GONE);
        reBtnContainerl = (RelativeLayout) findViewById(R.id.ll_btn_container);
        liBtnContainer = (LinearLayout) findViewById(R.id.ll_operate);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent and added as a list header, so it scrolls with the refund
        // entries.
        View header = inflater.inflate(R.layout.fragment_order_dtl_header, null);
        mLlShipmentMember = (LinearLayout) header.findViewById(R.id.ll_shipment_member);
        mTvName = (TextView) header.findViewById(R.id.tv_name);
        mTvPhone = (TextView) header.findViewById(R.id.tv_phone);
        mTvAddress = (TextView) header.findViewById(R.id.tv_address);
        mRlAddressContainer = (RelativeLayout) header.findViewById(R.id.rl_address_container);
        mLogistics = (RelativeLayout) header.findViewById(R.id.rl_logistics);
        mTvCurPostion = (TextView) header.findViewById(R.id.tv_cur_logis);
        mTvCurTime = (TextView) header.findViewById(R.id.tv_cur_trace);
        mShipmentsContainer = (LinearLayout) header.findViewById(R.id.ll_shipment_container);
        mBusinessContact = (TextView) header.findViewById(R.id.tv_order_contact);
        mProductImg = (ImageView) header.findViewById(R.id.iv_product);
        mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.list_refund_lv);
        mListView = (LoadMoreListView) mPullRefreshListView.getRefreshableView();
        mListView.addHeaderView(header);
        mData = new ArrayList<>();
        mAdapter = new C2CRefundDetailAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh reloads the whole detail; the detail listener's onComplete ends the
        // refresh animation.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRefundRequest();
            }

        });
        tvRefundStatus = (TextView) findViewById(R.id.tv_refund_status);
        tvRefundTip = (TextView) findViewById(R.id.tv_refund_tip);
        tvProductDesc = (TextView) findViewById(R.id.tv_product_desc);
        tvProductSku = (TextView) findViewById(R.id.tv_sku);
        tvProductCount = (TextView) findViewById(R.id.tv_count);
        tvProductPrice = (TextView) findViewById(R.id.tv_product_price);
        llStepContainer = (LinearLayout) findViewById(R.id.ll_step_container);
        mEmptyView = (EmptyView) findViewById(R.id.sv_loading);
        // Shows the fetching state until the first detail response hides it or turns it into a
        // retry.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.resetAsFetching();
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        tvReject = (TextView) findViewById(R.id.tv_reject);
        tvReject.setOnClickListener(this);
        tvApprove = (TextView) findViewById(R.id.tv_approve);
        tvApprove.setOnClickListener(this);

        refundId = getIntent().getStringExtra("refund_id");
        // mOid must be set before getRefundRequest, which sends it.
        mOid = getIntent().getStringExtra("oid");
        getRefundRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reject:
                // Reject goes straight to the dialog in status 2 or for any refund type other than
                // 1; for type 1 in other statuses an address is picked first, and type = 1 tells
                // onActivityResult to open the reject dialog afterwards.
                if (mStatus == 2 || mRefundType != 1) {
                    reject();
                } else {
                    type = 1;
                    Intent intent = new Intent(this, AddressActivity.class);
                    intent.putExtra(AddressActivity.ADDRESS_OPTION_TYPE, AddressActivity.ADDRESS_PICKER);
                    IntentUtils.startActivityForResultAnimFromLeft(this, intent, AddressActivity.REQUEST_CODE_C2C_PICKER_ADDRESS);
                }
                break;
            case R.id.tv_approve:
                // Type 1 picks an address before the confirm dialog, which then lists it; type = 0
                // routes the picker result to approve().
                if (mRefundType == 1) {
                    type = 0;
                    Intent intent = new Intent(this, AddressActivity.class);
                    intent.putExtra(AddressActivity.ADDRESS_OPTION_TYPE, AddressActivity.ADDRESS_PICKER);
                    IntentUtils.startActivityForResultAnimFromLeft(this, intent, AddressActivity.REQUEST_CODE_C2C_PICKER_ADDRESS);
                } else {
                    approve();
                }
                break;
            case R.id.tv_sure:
                // Confirm sends the receive request directly, with no dialog.
                reveiveRefund();
                break;

        }
    }

    private void reject() {
        mRejectDialog = new Dialog(this, R.style.Dialog);
        Window window = mRejectDialog.getWindow();
        // Full-width window with 12dp side padding on the decor view, so the dialog spans the
        // screen minus a small margin.
        int padding = AppUtils.dpToPx(this, 12);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_reject_dialog, null);

        // A new holder for the five upload slots replaces any earlier one, so mImageHolders always
        // refers to the views of the latest reject dialog; slot 0 is set to Ready.
        mImageHolders = new UploadImageViewHolder();
        mImageHolders.addImageView((UploadImageView) view.findViewById(R.id.upload_img_1));
        mImageHolders.addImageView((UploadImageView) view.findViewById(R.id.upload_img_2));
        mImageHolders.addImageView((UploadImageView) view.findViewById(R.id.upload_img_3));
        mImageHolders.addImageView((UploadImageView) view.findViewById(R.id.upload_img_4));
        mImageHolders.addImageView((UploadImageView) view.findViewById(R.id.upload_img_5));
        mImageHolders.setCurrentIndex(0);
        mImageHolders.getImageView(0).setState(State.Ready);
        mRejectDialog.setContentView(view);
        // Touches outside do not close it, so typed text and chosen pictures survive a stray tap.
        mRejectDialog.setCanceledOnTouchOutside(false);
        final EditText text = (EditText) view.findViewById(R.id.et_reject_desc);
        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefundReason = text.getText().toString().trim();
                // An empty or blank reason shows a toast and keeps the dialog open; nothing is
                // sent.
                if (TextUtils.isEmpty(mRefundReason)) {
                    AppUtils.showToast("请输入留言凭证！");
                    return;
                }else {
                    // Status 2 sends productHasProblem; every other status sends rejectRefund. The
                    // dialog stays open until the listener sees success.
                    if(mStatus ==2){
                        productHasProblem();
                    }else{
                        rejectRefund();
                    }
                }
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRejectDialog.dismiss();
            }
        });
        mRejectDialog.show();
    }

    private void approve() {
        mApproveDialog = new Dialog(this, R.style.Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_approve_dialog, null);
        mApproveDialog.setContentView(view);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContact = (TextView) view.findViewById(R.id.tv_contact);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_approve_address);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_approve_phone);
        // For type 1 the dialog lists the picked contact, phone and address, hiding each line
        // whose value is empty; other types show only the question.
        if (mRefundType == 1) {
            tvDesc.setText("请确认是否退货！");
            if (TextUtils.isEmpty(mContact)) {
                tvContact.setVisibility(View.GONE);
            } else {
                tvContact.setVisibility(View.VISIBLE);
                tvContact.setText("收货人：" + mContact);
            }
            if (TextUtils.isEmpty(mPhoneNum)) {
                tvPhone.setVisibility(View.GONE);
            } else {
                tvPhone.setVisibility(View.VISIBLE);
                tvPhone.setText("联系电话：" + mPhoneNum);
            }
            if (TextUtils.isEmpty(mAddress)) {
                tvAddress.setVisibility(View.GONE);
            } else {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(mAddress);
            }
        } else {
            tvDesc.setText("请确认是否同意退款！");
            tvContact.setVisibility(View.GONE);
            tvPhone.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
        }

        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status 1 approves and status 2 confirms receipt; for any other status nothing is
                // sent, and the dialog is dismissed in every case.
                if (mStatus == 1) {
                    approveRefund();
                } else if (mStatus == 2) {
                    reveiveRefund();
                }
                mApproveDialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApproveDialog.dismiss();
            }
        });
        mApproveDialog.show();
    }
    /**
     * Queues a rejection unless one is still running, so a second tap while isFinished is false
     * does nothing. Pictures go as a JSON array string of the holder's image entries, along with
     * the reason, refund id and picked address fields.
     */
    final void rejectRefund() {
        if (mRejectRefundRequest == null || mRejectRefundRequest.isFinished) {
            mRejectRefundRequest = new C2CRejectRefundRequest();
            mRejectRefundRequest.setRequestListener(mRejectRefundListener);
            if (mImageHolders != null) {
                ArrayList<String> list = mImageHolders.getImages();
                // disableHtmlEscaping keeps characters such as < or & literal in the JSON instead
                // of writing them as unicode escapes.
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation().create();
                mRejectRefundRequest.setImgs(gson.toJson(list));
            }
            mRejectRefundRequest.setReason(mRefundReason)
                    .setRefundId(refundId);
            mRejectRefundRequest.setAddress(mAddress).setContact(mContact).setTel(mPhoneNum);
            addRequestToQueue(mRejectRefundRequest);
        }
    }
    /**
     * Same guard and payload as rejectRefund with its own request and listener; called only from
     * the reject dialog when mStatus is 2.
     */
    final void productHasProblem() {
        if (mC2CProductHasProblemRequest == null || mC2CProductHasProblemRequest.isFinished) {
            mC2CProductHasProblemRequest = new C2CProductHasProblemRequest();
            mC2CProductHasProblemRequest.setRequestListener(mProducthasProblemListener);
            if (mImageHolders != null) {
                ArrayList<String> list = mImageHolders.getImages();
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation().create();
                mC2CProductHasProblemRequest.setImgs(gson.toJson(list));
            }
            mC2CProductHasProblemRequest.setReason(mRefundReason)
                    .setRefundId(refundId);
            mC2CProductHasProblemRequest.setAddress(mAddress).setContact(mContact).setTel(mPhoneNum);
            addRequestToQueue(mC2CProductHasProblemRequest);
        }
    }
    /**
     * Queues approval with the refund id and the address fields as last picked, or null if nothing
     * was picked; skipped while an earlier approve request is unfinished.
     */
    final void approveRefund() {
        if (mC2CRefundApproveRequest == null || mC2CRefundApproveRequest.isFinished) {
            mC2CRefundApproveRequest = new C2CRefundApproveRequest();
            mC2CRefundApproveRequest.setRequestListener(mApproveListener);
            mC2CRefundApproveRequest.setRefundId(refundId);
            mC2CRefundApproveRequest.setAddress(mAddress).setContact(mContact).setTel(mPhoneNum);
            addRequestToQueue(mC2CRefundApproveRequest);
        }
    }

    /**
     * Sends only the refund id; reached from the confirm button and from the approve dialog in
     * status 2, and skipped while an earlier one is unfinished.
     */
    final void reveiveRefund() {
        if (mC2CRefundReceiveRequest == null || mC2CRefundReceiveRequest.isFinished) {
            mC2CRefundReceiveRequest = new C2CRefundReceiveRequest();
            mC2CRefundReceiveRequest.setRequestListener(mReceiveListener);
            mC2CRefundReceiveRequest.setRefundId(refundId);
            addRequestToQueue(mC2CRefundReceiveRequest);
        }
    }

    /**
     * Rejection result: success closes the reject dialog, while any reply reloads the detail and
     * shows the server's message; onError only shows the exception message and leaves the dialog
     * open.
     */
    private ApiRequestListener<CommonData> mRejectRefundListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData commonData) {
            if (commonData.success) {
                mRejectDialog.dismiss();
            }
            getRefundRequest();
            AppUtils.showToast(commonData.message);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };

    /**
     * Approve result: the dialog was already dismissed by its OK button, so any reply just reloads
     * the detail and shows the server's message.
     */
    private ApiRequestListener<CommonData> mApproveListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData commonData) {
            getRefundRequest();
            AppUtils.showToast(commonData.message);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };

    /**
     * Receive result, handled like the approve result.
     */
    private ApiRequestListener<CommonData> mReceiveListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData commonData) {
            getRefundRequest();
            AppUtils.showToast(commonData.message);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };
    /**
     * Product-problem result, handled like the rejection result and closing the same reject dialog
     * on success.
     */
    private ApiRequestListener<CommonData> mProducthasProblemListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData commonData) {
            if (commonData.success) {
                mRejectDialog.dismiss();
            }
            getRefundRequest();
            AppUtils.showToast(commonData.message);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }
    };
    /**
     * Detail result; it fills every view on the screen and sets the fields that later clicks read.
     */
    private ApiRequestListener<C2CRefundDetail> mRefundDetailListener = new ApiRequestListener<C2CRefundDetail>() {
        @Override
        public void onComplete() {
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(final C2CRefundDetail data) {
            mData.clear();
            mEmptyView.setVisibility(View.GONE);
            if (data.mRefunds != null)
                mAdapter.append(data.mRefunds);
            mAdapter.notifyDataSetChanged();
            refundId = data.mRefundId;
            initData(data);
            mRefundType = data.mRefundType;
            mStatus = data.mStatus;
            // Button layout by status: 0 hides the whole row; 1 shows reject and approve, labelled
            // by refund type; any other value shows reject relabelled as product problem plus the
            // confirm button.
            if (mStatus == 0) {
                liBtnContainer.setVisibility(View.GONE);
            } else if (mStatus == 1) {
                liBtnContainer.setVisibility(View.VISIBLE);
                tvReject.setVisibility(View.VISIBLE);
                tvApprove.setVisibility(View.VISIBLE);
                tvSure.setVisibility(View.GONE);
                if (mActionBar != null) {
                    mActionBar.setTitle(getString(R.string.title_refunded_pending));
                }
                if (mRefundType == 1) {
                    tvReject.setText(getString(R.string.refuse));
                    tvApprove.setText(getString(R.string.return_goods));
                } else {
                    tvReject.setText(getString(R.string.refuse_2));
                    tvApprove.setText(getString(R.string.agree));
                }
            } else {
                liBtnContainer.setVisibility(View.VISIBLE);
                tvReject.setVisibility(View.VISIBLE);
                tvApprove.setVisibility(View.GONE);
                tvSure.setVisibility(View.VISIBLE);
                tvReject.setText(getString(R.string.product_problem));
                if (mActionBar != null) {
                    mActionBar.setTitle(getString(R.string.confirm_delivery_u));
                }
            }
            // Runs after the status branch, so this refund-type title replaces the status title
            // set above.
            if (data.mRefundType == 1) {
                mActionBar.setTitle("退货详情");
            } else {
                mActionBar.setTitle("退款详情");

            }
            if (data.mProduct != null) {
                WeShopApplication.getApp().displayImage(data.mProduct.mImg, mProductImg,
                        WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120),
                        WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_120_120));
            }
            // The listener captures this response, so chat opens with the member from the latest
            // load; a response without a member makes the tap do nothing.
            mBusinessContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    C2CIMParams mIMParams = new C2CIMParams();
                    if (data.mMember != null) {
                        mIMParams.setmUid(data.mMember.mUId + "");
                        mIMParams.setmAvater(data.mMember.mAvatar);
                        mIMParams.setmNick(data.mMember.mNick);
                        IntentUtils.jumpToIM(C2CSellerRefundDetailActivity.this, mIMParams);
                    }
                }
            });
            // Steps are redrawn only when the response has some; an empty or missing list leaves
            // the previous bar as drawn.
            if ((data.mSteps != null) && (data.mSteps.size() > 0)) {
                initStep(data.mSteps);
            }
            // showShipmentInfo reads the shipment member's fields directly, so the response must
            // carry one.
            showShipmentInfo(data.mShipmentMember);
            mShipmentId = data.mShipmentMember.mShipmentsId;
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
            // The failed state offers a retry that reloads and returns the view to fetching.
            mEmptyView.resetAsFailed(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getRefundRequest();
                    mEmptyView.resetAsFetching();
                }
            });
        }

    };

    /**
     * Draws a numbered step bar, one equal-width cell per step across the screen width minus 18dp
     * on each side. With a 1080px screen and dpToPx(18) giving 54, 1080 − 108 = 972, so three
     * steps get 324px each. The list must not be empty since its size divides the width; onSuccess
     * checks this.
     */
    final void initStep(List<RefundStep> mSteps) {
        llStepContainer.removeAllViews();
        int screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 18) * 2;
        int width = screenWidth / mSteps.size();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Set at the first step not marked done and never reset, so only that first pending step
        // gets a c1 header line joining it to the done part; later pending steps get c3.
        boolean isHadNotDoing = false;
        for (int i = 0; i < mSteps.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            View view = inflater.inflate(R.layout.item_refund_step, null);
            view.setLayoutParams(lp);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView step = (TextView) view.findViewById(R.id.step);
            View headerLine = view.findViewById(R.id.header_line);
            View footer = view.findViewById(R.id.footer_line);
            RefundStep refundStep = mSteps.get(i);
            tvTitle.setText(refundStep.mTitle);
            step.setText("" + (i + 1));
            // A step with mStatus 1 counts as done: both connecting lines and the title use c1 and
            // the number gets the done background.
            if (refundStep.mStatus == 1) {
                headerLine.setBackgroundResource(R.color.c1);
                footer.setBackgroundResource(R.color.c1);
                tvTitle.setTextColor(getResources().getColor(R.color.c1));
                step.setTextColor(getResources().getColor(R.color.c8));
                step.setBackgroundResource(R.drawable.step_has_done);
            } else {
                if (!isHadNotDoing) {
                    headerLine.setBackgroundResource(R.color.c1);
                } else {
                    headerLine.setBackgroundResource(R.color.c3);
                }
                footer.setBackgroundResource(R.color.c3);
                tvTitle.setTextColor(getResources().getColor(R.color.c5));
                step.setTextColor(getResources().getColor(R.color.c5));
                step.setBackgroundResource(R.drawable.step_not_done);
                isHadNotDoing = true;
            }
            // The outer ends override the colouring with c8. For step statuses 1,1,0,0 the lines
            // run: step 1 header c8 and footer c1, step 2 both c1, step 3 header c1 and footer c3,
            // step 4 header c3 and footer c8.
            if (i == 0) {
                headerLine.setBackgroundResource(R.color.c8);
            }
            if (i + 1 == mSteps.size()) {
                footer.setBackgroundResource(R.color.c8);
            }
            llStepContainer.addView(view);
        }
    }

    /**
     * Fills the status text, tip and product row; the product fields keep their old text when the
     * response has no product, and a count of 2 shows as "X2".
     */
    final void initData(final C2CRefundDetail data) {
        tvRefundStatus.setText(data.mRefundStatusDesc);
        tvRefundTip.setText(data.mToolTip);
        if (data.mProduct != null) {
            tvProductDesc.setText(data.mProduct.mTitle);
            tvProductCount.setText("X" + data.mProduct.mNum);
            tvProductSku.setText(data.mProduct.mSkuProperties);
            tvProductPrice.setText(data.mProduct.getShowPrice());
        }
    }

    /**
     * Single entry point for loading the detail, used by onCreate, pull-to-refresh, the retry
     * button and every action listener. A call while the previous request is unfinished is
     * dropped, so a burst of refreshes sends one request.
     */
    final void getRefundRequest() {
        if (mC2CSellerRefundDetailRequest == null || mC2CSellerRefundDetailRequest.isFinished) {
            mC2CSellerRefundDetailRequest = new C2CSellerRefundDetailRequest();
            mC2CSellerRefundDetailRequest.setOid(mOid);
            mC2CSellerRefundDetailRequest.setRequestListener(mRefundDetailListener);
            addRequestToQueue(mC2CSellerRefundDetailRequest);
        }
    }

    /**
     * Fills the return contact, phone and address, then shows the address and shipment blocks only
     * when a recent shipment exists. The shipment row is inflated again on each call, and its
     * views replace the mLogistics, mTvCurPostion and mTvCurTime references taken from the header.
     */
    final void showShipmentInfo(ShipmentMember member){
        mRlAddressContainer.setVisibility(View.VISIBLE);
        mTvName.setText(member.mConteacts);
        mTvPhone.setText(member.mTel);
        mTvAddress.setText(member.mReturnAddress);
        if (member.mRecentShipments == null) {
            mRlAddressContainer.setVisibility(View.GONE);
            mLlShipmentMember.setVisibility(View.GONE);
        }else{
            mRlAddressContainer.setVisibility(View.VISIBLE);
            mLlShipmentMember.setVisibility(View.VISIBLE);

            final Shipment shipment = member.mRecentShipments;
            mShipmentsContainer.removeAllViews();
            View viewShipment = LayoutInflater.from(this).inflate(R.layout.fragment_order_dtl_header_shipping_item,
                    mShipmentsContainer, false);
            mLogistics = (RelativeLayout) viewShipment.findViewById(R.id.rl_logistics);
            mTvCurPostion = (TextView) viewShipment.findViewById(R.id.tv_cur_logis);
            mTvCurTime = (TextView) viewShipment.findViewById(R.id.tv_cur_trace);
            mShipMentArrow = (CustomImageView) viewShipment.findViewById(R.id.ship_state_arrow);
            mShipMentArrow.setVisibility(View.GONE);

            mLogistics.setBackgroundColor(getResources().getColor(R.color.c8));
            // Without a tracking entry the row shows company and tracking number plus the creation
            // time; mCreateTime is in seconds, so 90 becomes 90000 ms before formatting, and a
            // non-numeric or empty value hides the time line.
            if (shipment.mLastDetail == null) {
                mTvCurPostion.setText(shipment.mCompany + "：" + shipment.mOutSid);
                if (!TextUtils.isEmpty(shipment.mCreateTime)) {
                    // SimpleDateFormat built this way uses the device's default locale and time
                    // zone.
                    SimpleDateFormat examineSdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    try {
                        mTvCurTime.setText(examineSdf.format(Long.parseLong(shipment.mCreateTime) * 1000L));
                    } catch (NumberFormatException e) {
                        mTvCurTime.setVisibility(View.GONE);
                    }
                } else {
                    mTvCurTime.setVisibility(View.GONE);
                }
            } else {
                // With a tracking entry, its description and display time are shown instead.
                ShipmentState state = shipment.mLastDetail;
                mTvCurPostion.setText(state.mDesc);
                mTvCurTime.setText(state.getDisplayTime());
            }

            mLogistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing while mShipmentId is empty; otherwise Integer.valueOf requires
                    // a decimal integer string, and the id goes to ShipmentActivity as an Integer
                    // extra together with the order id.
                    if (!TextUtils.isEmpty(mShipmentId)) {
                        Intent intent = new Intent(C2CSellerRefundDetailActivity.this, ShipmentActivity.class);
                        intent.putExtra("shipment_id", Integer.valueOf(mShipmentId));
                        intent.putExtra("oid", mOid);
                        IntentUtils.startActivityAnimFromLeft(C2CSellerRefundDetailActivity.this, intent);
                    }
                }
            });

            if (mShipmentsContainer.getChildCount() > 0) {
                View divider = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1));
                divider.setLayoutParams(lp);
                divider.setBackgroundColor(getResources().getColor(R.color.bg_sub));
                mShipmentsContainer.addView(divider);
            }

            // Add view to container
            mShipmentsContainer.addView(viewShipment);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing, including the address fields.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == AddressActivity.REQUEST_CODE_C2C_PICKER_ADDRESS) {
            Address address = data.getParcelableExtra("address");
            mContact = address.mName;
            mPhoneNum = address.mPhone;
            // The four parts are joined with no separator; this string is what the approve dialog
            // shows and the requests send.
            mAddress = address.mProvince + address.mCity + address.mArea + address.mDetail;
            // type, set in onClick, decides which dialog reopens with the new address.
            if (type == 0) {
                approve();
            } else {
                reject();
            }
        } else {
            // Any other request code is taken to come from an upload slot; the code carries the
            // holder index, a request type and the slot index.
            int rtype = UploadImageViewHolder.getRequestType(requestCode);

            // Type 2 forwards the chosen picture to ImageCheckActivity under a new code with type
            // 3 and the same holder and slot indexes, so its result returns here.
            if (rtype == 2) {
                // check image
                Intent intent = new Intent(this, ImageCheckActivity.class);
                intent.setData(Uri.parse(data.getDataString()));
                IntentUtils.startActivityForResultAnimFromLeft(this, intent,
                        UploadImageViewHolder.buildRequestCode(UploadImageViewHolder.getHolderIndex(requestCode),
                                3, UploadImageViewHolder.getIndex(requestCode)));
            } else {
                // Other types hand the result to the holder for the slot carried in the code; an
                // unknown slot throws only when BeiBeiLog.DEBUG is set and is otherwise ignored.
                UploadImageView imageView = mImageHolders.getImageView(UploadImageViewHolder.getIndex(requestCode));
                if (imageView == null) {
                    if (BeiBeiLog.DEBUG) {
                        throw new RuntimeException("invalid request code");
                    }
                } else {
                    mImageHolders.uploadImage(requestCode, data);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageHolders != null) {
            outState.putParcelableArrayList("image", mImageHolders.save());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getParcelableArrayList("image") != null) {
            // The reject dialog is not kept across recreation, so it is built again to take back
            // its pictures before a pending picture result arrives.
            if (mImageHolders == null) {
                reject();
            }
            mImageHolders.restore(savedInstanceState.getParcelableArrayList("image"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageHolders != null) {
            mImageHolders.release();
        }
    }

    /**
     * Holder of the current reject dialog's five upload slots; null until reject() first runs, and
     * replaced each time it runs.
     */
    private UploadImageViewHolder mImageHolders;
}
