/*
 * Seller screen for one order. onCreate reads the order and buyer from the intent, finds the views
 * and shows a loading state; onResume then calls refreshOrder each time the screen comes back. A
 * successful load stores the result in mOrderDetail and showOrder fills every section from it,
 * rebuilding the item and shipment rows and choosing the bottom action from the status and order
 * type. The action opens the change-price screen or the deliver screen; the deliver result is
 * passed on to this screen's caller.
 */
package com.valsaro.weshop.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.distribution.Product;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.myincome.Order;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ServerTime;
import com.valsaro.weshop.views.CustomImageView;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;

/**
 * Seller-side detail of one order, opened from the order list with the extras "oid", "to_uid",
 * "avatar", "nick" (the buyer) and "event_type" (the order's type, "fx" or "zy"). Shows the state,
 * the receiver, the buyer, the items, the prices and the shipments, and offers the row's actions:
 * chat with the buyer, change the price of an unpaid order, ship a paid one.
 */
public class C2COrderDetailActivity extends BaseSwipeBackActivity {

    /**
     * Request code for the deliver screen; onActivityResult matches it to pass a successful
     * delivery on.
     */
    public static final int REQUEST_CODE_DELIVER = 10001;

    String mOid;
    String mToUid;
    String mAvatar;
    String mNick;
    /**
     * "fx" orders are neither repriced nor shipped by this seller.
     */
    String mOrderType;

    /**
     * Last loaded detail; null until the first load succeeds, and the change-price click reads its
     * first item.
     */
    OrderDetail mOrderDetail;

    /**
     * Holds the running load so refreshOrder can skip a call while one is in flight.
     */
    private C2COrderDetailRequest mOrderDetailRequest;

    EmptyView mEmptyView;
    private View mContent;
    private TextView mTvStatus;
    private TextView mTvTip;
    private TextView mTvReceiverName;
    private TextView mTvReceiverPhone;
    private TextView mTvReceiverAddress;
    private CustomImageView mIvAvatar;
    private TextView mTvBuyerNick;
    private LinearLayout mProductContainer;
    private TextView mTvTotalFee;
    private TextView mTvShippingFee;
    private TextView mTvPayment;
    private View mRlProfit;
    private TextView mTvProfit;
    private TextView mTvOrderId;
    private TextView mTvCreateTime;
    private TextView mTvPayTime;
    private TextView mTvRemark;
    private View mLlShipment;
    private LinearLayout mShipmentContainer;
    private View mLlBottom;
    private Button mBtnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2c_order_detail);
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.title_order_detail);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
        // The extras are read once; mOid drives every load, and the buyer fields feed the buyer
        // row and the chat.
        Intent intent = getIntent();
        mOid = intent.getStringExtra("oid");
        mToUid = intent.getStringExtra("to_uid");
        mAvatar = intent.getStringExtra("avatar");
        mNick = intent.getStringExtra("nick");
        mOrderType = intent.getStringExtra("event_type");

        mEmptyView = (EmptyView) findViewById(R.id.ev);
        mContent = findViewById(R.id.sv_content);
        mTvStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvTip = (TextView) findViewById(R.id.tv_order_tip);
        mTvReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = (TextView) findViewById(R.id.tv_receiver_phone);
        mTvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
        mIvAvatar = (CustomImageView) findViewById(R.id.iv_buyer_avatar);
        mTvBuyerNick = (TextView) findViewById(R.id.tv_buyer_nick);
        mProductContainer = (LinearLayout) findViewById(R.id.product_container);
        mTvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        mTvShippingFee = (TextView) findViewById(R.id.tv_shipping_fee);
        mTvPayment = (TextView) findViewById(R.id.tv_payment);
        mRlProfit = findViewById(R.id.rl_profit);
        mTvProfit = (TextView) findViewById(R.id.tv_profit);
        mTvOrderId = (TextView) findViewById(R.id.tv_order_num);
        mTvCreateTime = (TextView) findViewById(R.id.tv_deal_time);
        mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        mTvRemark = (TextView) findViewById(R.id.tv_tips);
        mLlShipment = findViewById(R.id.ll_shipment_member);
        mShipmentContainer = (LinearLayout) findViewById(R.id.ll_shipment_container);
        mLlBottom = findViewById(R.id.ll_operate);
        mBtnAction = (Button) findViewById(R.id.btn_order_change);

        // The buyer comes with the intent, so the row and the chat work before the detail loads.
        mTvBuyerNick.setText(mNick);
        WeShopApplication.getApp().displayImage(mAvatar, mIvAvatar,
                WeShopApplication.getApp().getImageOptions(ImageSize.Avatar_240_240),
                WeShopApplication.getApp().getImageLoadingListener(ImageSize.Avatar_240_240));
        findViewById(R.id.rl_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is opened with the buyer's id, avatar and nickname from the intent.
                C2CIMParams params = new C2CIMParams();
                params.setmUid(mToUid);
                params.setmAvater(mAvatar);
                params.setmNick(mNick);
                IntentUtils.jumpToIM(C2COrderDetailActivity.this, params);
            }
        });

        // Until the first load succeeds, only the empty view shows, in its fetching state.
        mContent.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.resetAsFetching();
    }

    /**
     * Loads on every return too, so a price changed or an order shipped from here shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshOrder();
    }

    final void refreshOrder() {
        // onResume and the retry button both call here; a request still running makes the call a
        // no-op.
        if (mOrderDetailRequest != null && !mOrderDetailRequest.isFinished) {
            return;
        }
        mOrderDetailRequest = new C2COrderDetailRequest();
        mOrderDetailRequest.setOrderId(mOid);
        // Caching is turned off for this request.
        mOrderDetailRequest.setSupportCache(false);
        mOrderDetailRequest.setRequestListener(mOrderDetailListener);
        addRequestToQueue(mOrderDetailRequest);
    }

    private ApiRequestListener<OrderDetail> mOrderDetailListener = new ApiRequestListener<OrderDetail>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(OrderDetail result) {
            // Stored before showOrder, so click listeners set up there read this same result.
            mOrderDetail = result;
            mEmptyView.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            showOrder(result);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
            // With a detail already shown, a failed reload keeps it.
            if (mOrderDetail == null) {
                mEmptyView.resetAsFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshOrder();
                        mEmptyView.resetAsFetching();
                    }
                });
            }
        }
    };

    final void showOrder(OrderDetail order) {
        // The status text comes from a resource id looked up from the status string.
        mTvStatus.setText(Order.getTradeStatusStringResourceId(order.mStatus));
        if (TextUtils.isEmpty(order.mTip)) {
            mTvTip.setVisibility(View.GONE);
        } else {
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setText(OrderDetail.getHtmlText(order.mTip));
        }
        mTvReceiverName.setText(order.mReceiveName);
        mTvReceiverPhone.setText(order.mReceivePhone);
        mTvReceiverAddress.setText(order.mReceiveAddress);

        // Amounts are in cents.
        mTvTotalFee.setText(formatPrice(order.mPrice));
        mTvShippingFee.setText(formatPrice(order.mShippingFee));
        mTvPayment.setText(formatPrice(order.mPayment));
        // Only "fx" orders show the profit row.
        if (TextUtils.equals(mOrderType, Order.TYPE_FX)) {
            mRlProfit.setVisibility(View.VISIBLE);
            mTvProfit.setText(formatPrice(order.mProfit));
        } else {
            mRlProfit.setVisibility(View.GONE);
        }

        mTvOrderId.setText(order.mId);
        // Times are in seconds.
        mTvCreateTime.setText(order.mGeneratedTime == null || order.mGeneratedTime == 0 ? ""
                : ServerTime.formatDateTime(order.mGeneratedTime * 1000L));
        mTvPayTime.setText(order.mPaiedTime == null || order.mPaiedTime == 0 ? ""
                : ServerTime.formatDateTime(order.mPaiedTime * 1000L));
        mTvRemark.setText(order.mRemark);

        addProducts(order);
        addShipments(order);
        showAction(order);
    }

    /**
     * Example: 12345 cents becomes "￥123.45"; a negative amount keeps its sign.
     */
    static String formatPrice(int cents) {
        return String.format("￥%.2f", cents / 100.);
    }

    final void addProducts(OrderDetail order) {
        // Each reload from onResume rebuilds the rows, so old rows are removed first; a null list
        // leaves the container empty.
        mProductContainer.removeAllViews();
        if (order.mProducts == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < order.mProducts.size(); i++) {
            Product product = order.mProducts.get(i);
            View itemView = inflater.inflate(R.layout.after_sale_items_detail, mProductContainer, false);
            CustomImageView imgProduct = (CustomImageView) itemView.findViewById(R.id.img_product);
            WeShopApplication.getApp().loadImage(product.mImage, imgProduct, ImageSuffix.Small,
                    ImageSize.Square_120_120);
            ((TextView) itemView.findViewById(R.id.tv_product_name)).setText(product.mTitle);
            ((TextView) itemView.findViewById(R.id.tv_sku_info)).setText(product.mSkUDes);
            ((TextView) itemView.findViewById(R.id.tv_product_num)).setText(String.valueOf(product.mNum));
            ((TextView) itemView.findViewById(R.id.tv_cur_price)).setText(formatPrice(product.mPrice));
            // This item layout has an after-sale button that is hidden on this screen.
            itemView.findViewById(R.id.btn_after_Sale).setVisibility(View.GONE);
            // The last row hides its bottom spacer.
            if (i == order.mProducts.size() - 1) {
                itemView.findViewById(R.id.v_padding).setVisibility(View.INVISIBLE);
            }
            mProductContainer.addView(itemView);
        }
    }

    /**
     * One row a shipment; a tap opens its trace with the order's items.
     */
    final void addShipments(final OrderDetail order) {
        mShipmentContainer.removeAllViews();
        // With no shipments the whole section is hidden.
        if (order.mRecentShipments == null || order.mRecentShipments.isEmpty()) {
            mLlShipment.setVisibility(View.GONE);
            return;
        }
        mLlShipment.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Shipment shipment : order.mRecentShipments) {
            View view = inflater.inflate(R.layout.fragment_order_dtl_header_shipping_item,
                    mShipmentContainer, false);
            TextView tvCurPosition = (TextView) view.findViewById(R.id.tv_cur_logis);
            TextView tvCurTime = (TextView) view.findViewById(R.id.tv_cur_trace);
            // Without trace details the row shows the courier and waybill number; otherwise it
            // shows the latest trace text and its time.
            if (shipment.mLastDetail == null) {
                tvCurPosition.setText(shipment.mCompany + "：" + shipment.mOutSid);
                tvCurTime.setVisibility(View.GONE);
            } else {
                tvCurPosition.setText(shipment.mLastDetail.mDesc);
                tvCurTime.setText(shipment.mLastDetail.getDisplayTime());
            }
            view.findViewById(R.id.rl_logistics).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(C2COrderDetailActivity.this, ShipmentActivity.class);
                    intent.putExtra("shipment_id", shipment.mId);
                    intent.putExtra("oid", mOid);
                    intent.putExtra("event_type", mOrderType);
                    // The items go along so the trace screen can show them; a null list sends no
                    // "products" extra.
                    if (order.mProducts != null) {
                        intent.putParcelableArrayListExtra("products",
                                new ArrayList<Product>(order.mProducts));
                    }
                    IntentUtils.startActivityAnimFromLeft(C2COrderDetailActivity.this, intent);
                }
            });
            mShipmentContainer.addView(view);
        }
    }

    /**
     * The same actions as the order list's row button.
     */
    final void showAction(OrderDetail order) {
        // Only non-"fx" orders get an action: repricing while unpaid and the order has items, or
        // shipping while paid unless mUnableDelivery is 1; every other case hides the bottom bar.
        boolean isFx = TextUtils.equals(mOrderType, Order.TYPE_FX);
        final boolean hasProduct = order.mProducts != null && !order.mProducts.isEmpty();
        // hasProduct makes sure the first item exists before the click listener reads get(0).
        if (TextUtils.equals(order.mStatus, Order.STATUS_WAIT_FOR_PAY) && !isFx && hasProduct) {
            mLlBottom.setVisibility(View.VISIBLE);
            mBtnAction.setText(R.string.order_change_price);
            mBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(C2COrderDetailActivity.this, C2CChangePriceActivity.class);
                    // Only the first item's id and price go to the change-price screen, even when
                    // the order has several items.
                    intent.putExtra("oiid", mOrderDetail.mProducts.get(0).mOIId);
                    intent.putExtra("origin_price", mOrderDetail.mProducts.get(0).mPrice);
                    IntentUtils.startActivityAnimFromLeft(C2COrderDetailActivity.this, intent);
                }
            });
        } else if (TextUtils.equals(order.mStatus, Order.STATUS_WAIT_FOR_SHIPPING) && !isFx
                && order.mUnableDelivery != 1) {
            mLlBottom.setVisibility(View.VISIBLE);
            mBtnAction.setText(R.string.order_deliver);
            mBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(C2COrderDetailActivity.this, C2CDeliverActivity.class);
                    intent.putExtra("oid", mOid);
                    IntentUtils.startActivityForResultAnimFromLeft(C2COrderDetailActivity.this,
                            intent, REQUEST_CODE_DELIVER);
                }
            });
        } else {
            mLlBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onResume reloads the order; the caller learns that it changed.
        if (requestCode == REQUEST_CODE_DELIVER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
