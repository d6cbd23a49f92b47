/*
 * Screen that shows a shipment's product rows and tracking trace, runs two network requests and
 * lets the user call the carrier or copy the tracking number. The order-detail request feeds the
 * trace request: its listener fills mProducts and settles mShipmentId, and only then queues the
 * trace load. The trace listener refills mShipments, the same list the adapter holds, and stores
 * the carrier phone numbers that the contact button reads. That listener uses mAdapter, which
 * onCreate assigns only after queuing the first request, so it relies on responses arriving after
 * onCreate returns.
 */
package com.valsaro.weshop.module.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.distribution.Product;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.LinkSpanUtils;
import com.valsaro.weshop.views.CustomImageView;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.UnLimitedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tracking trace of one shipment. With a non-empty "products" extra it shows those rows
 * and loads "shipment_id" directly. Otherwise it loads the order by "oid" first and, when no
 * "shipment_id" was given, uses that order's first shipment.
 */
public class ShipmentActivity extends BaseSwipeBackActivity {
    ShipmentAdapter mAdapter;
    /**
     * These views are reassigned for each inflated product row, so after addProducts they point at
     * the last row only.
     */
    TextView mTvProductName;
    TextView mTvSkuInfo;
    TextView mTvProductNum;
    TextView mTvCurPrice;
    CustomImageView imgProduct;
    Button mBtnAfterSale;
    TextView mTvAfterSaleState;
    View mVPadding;
    /**
     * 联系物流商
     */
    List<String> mCalls;
    EmptyView mEmptyView;
    /**
     * 快递单号
     */
    TextView mTvOutSid;
    /**
     * 快递公司
     */
    TextView mTvCompany;
    private LinearLayout mProductContainer;
    /**
     * Shared with the adapter as its backing list; it must be changed in place, never replaced,
     * for notifyDataSetChanged to show new steps.
     */
    List<ShipmentState> mShipments = new ArrayList<ShipmentState>();
    List<Product> mProducts;
    /**
     * 0 means no shipment id is known yet; in that case the order-detail listener fills it from
     * the order's first shipment.
     */
    int mShipmentId;
    LinearLayout mShipTop;
    public static final String LOGISTICS_ID = "logistics_id";

    /**
     * Its isFinished flag tells the contact button whether the phone numbers may still be loading.
     */
    GetShipmentRequest mGetShipmentRequest;

    private GetOrderDetailRequest mGetOrderDetailRequest;
    private String mOrderId;
    private String mEventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_listview_actionbar);
        UnLimitedListView listView = (UnLimitedListView) findViewById(R.id.lv_simple);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mEmptyView.resetAsFetching();

        mShipmentId = this.getIntent().getIntExtra("shipment_id", 0);
        mProducts = getIntent().getParcelableArrayListExtra("products");
        mOrderId = getIntent().getStringExtra("oid");
        mEventType = getIntent().getStringExtra("event_type");
        mTvOutSid = (TextView) findViewById(R.id.tv_out_sid);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mProductContainer = (LinearLayout) findViewById(R.id.product_container);
        mShipTop = (LinearLayout) findViewById(R.id.ll_shipment_top);

        if (mProducts != null && !mProducts.isEmpty()) {
            addProducts();
            refreshShipment();
        } else {
            refreshOrder();
        }
        mAdapter = new ShipmentAdapter(this, mShipments);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(mEmptyView);
        // Any exception from setting up the action bar is only printed, so the screen still opens.
        try {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a trace request is still running, the phone list may be stale or empty, so
                // the user is asked to wait instead.
                if ((mGetShipmentRequest != null && !mGetShipmentRequest.isFinished)) {
                    AppUtils.showToastRes(R.string.toast_please_wait);
                } else {
                    if (mCalls == null || mCalls.isEmpty()) {
                        AppUtils.showToastRes(R.string.toast_no_shipment_company_phone);
                    } else {
                        // A single number is dialed at once. Two or more are offered in a dialog
                        // titled with the shown company name, or an empty name when none is shown,
                        // and the index of the picked row selects the number.
                        if (mCalls.size() == 1) {
                            callShipmentCompany(mCalls.get(0));
                        } else {
                            AlertDialog.Builder normalDialog = new AlertDialog.Builder(view.getContext());
                            String company = mTvCompany
                                    .getText().toString();
                            normalDialog.setTitle(getString(R.string.dialog_title_call_company, TextUtils.isEmpty(company) ? "" : company)).setAdapter(
                                    new ArrayAdapter<String>(view.getContext(),
                                            android.R.layout.select_dialog_item,
                                            mCalls),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            callShipmentCompany(mCalls
                                                    .get(which));
                                        }

                                    })
                                    .setCancelable(true).show();
                        }
                    }
                }
            }
        });
        initEvents();
    }

    final void callShipmentCompany(String phone) {
        try {
            Intent phoneIntent = new Intent(
                    Intent.ACTION_CALL);
            phoneIntent.setData(Uri
                    .parse(String.format(
                            "tel://%s", phone)));
            phoneIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentUtils.startActivityAnimFromLeft(this, phoneIntent);
        } catch (Exception e1) {
            AppUtils.showToast("未安装拨打电话的应用");
        }
    }

    /**
     * Handles the trace response for the current mShipmentId; onComplete does nothing, so all work
     * happens in onSuccess or onError.
     */
    private ApiRequestListener<ShipmentDetail> mGetShipmentRequestListener = new ApiRequestListener<ShipmentDetail>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(ShipmentDetail result) {
            // Clearing and refilling the shared list in place keeps the adapter's reference valid;
            // the response must carry shipment_details, since addAll reads it directly.
            mShipments.clear();
            mShipments.addAll(result.mDetail);
            mAdapter.notifyDataSetChanged();
            // With no tracking number the whole top bar is hidden, so a number or company left
            // from an earlier response never stays visible.
            if (TextUtils.isEmpty(result.mOutId)) {
                mShipTop.setVisibility(View.GONE);
            } else {
                mShipTop.setVisibility(View.VISIBLE);
                mTvOutSid.setText(result.mOutId);
                mTvCompany.setText(result.mCompany);
            }
            // Replaces the list the contact button reads; it may be null, which the button treats
            // like an empty list.
            mCalls = result.mCompanyPhones;
            // For an empty trace, characters 19 to 25 of the empty view's title text become a web
            // view link. The range must match that text.
            if(result.mDetail.isEmpty()){
                mEmptyView.reset(R.drawable.img_noexpress, R.string.text_shipment_empty, -1,-1,null);
                TextView tvInfo = (TextView) mEmptyView.findViewById(R.id.tv_title);
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", "快递查询");
                intent.putExtra("url", "http://m.kuaidi100.com");
                intent.putExtra("display_share", false);
                LinkSpanUtils.addIntentLink(intent,tvInfo,19,25);
            }
        }

        @Override
        public void onError(Exception e) {
            AppUtils.showToastRes(R.string.toast_get_shipment_order_data_fail);
            // The retry click reloads only the trace, not the order, and puts the empty view back
            // into its loading state.
            mEmptyView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshShipment();
                    mEmptyView.resetAsFetching();
                }
            });
        }
    };

    /**
     * Inflates one after-sale row per product into mProductContainer and appends it, filling
     * image, title, SKU text, quantity and price. Rows are never removed, so each call adds to the
     * rows already shown.
     */
    final void addProducts() {
        if (mProducts.size() > 0) {
            View itemView;
            int index = 0;
            for (final Product product : mProducts) {
                index++;
                itemView = LayoutInflater.from(this).inflate(R.layout.after_sale_items_detail, mProductContainer, false);
                imgProduct = (CustomImageView) itemView.findViewById(R.id.img_product);
                mTvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
                mTvSkuInfo = (TextView) itemView.findViewById(R.id.tv_sku_info);
                mTvProductNum = (TextView) itemView.findViewById(R.id.tv_product_num);
                mTvCurPrice = (TextView) itemView.findViewById(R.id.tv_cur_price);
                mBtnAfterSale = (Button) itemView.findViewById(R.id.btn_after_Sale);
                mVPadding = itemView.findViewById(R.id.v_padding);
                WeShopApplication.getApp().loadImage(product.mImage,imgProduct, ImageSuffix.Small, ImageSize.Square_120_120);
                mTvProductName.setText(product.mTitle);
                mTvSkuInfo.setText(product.mSkUDes);
                mTvProductNum.setText(String.valueOf(product.mNum));
                // The price goes through formatRatioTrimmed with a ratio of 100 and gets the yuan
                // sign as a prefix.
                mTvCurPrice.setText(String.format("￥%s", AppUtils.formatRatioTrimmed(product.mPrice, 100)));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // index counts from 1, so it equals the list size only on the last product; with
                // three products, the third row hides its bottom padding.
                if (index == mProducts.size()) {
                    mVPadding.setVisibility(View.INVISIBLE);
                }
                mProductContainer.addView(itemView);
            }
        }
    }

    /**
     * Ends any unfinished earlier trace request before queuing a new one for mShipmentId with
     * cache support turned off; the result arrives in mGetShipmentRequestListener.
     */
    final void refreshShipment() {
        if (mGetShipmentRequest != null && !mGetShipmentRequest.isFinished) {
            mGetShipmentRequest.finish();
        }
        mGetShipmentRequest = new GetShipmentRequest();
        mGetShipmentRequest.setSupportCache(false);
        mGetShipmentRequest.setShipmentId(mShipmentId);
        mGetShipmentRequest.setRequestListener(mGetShipmentRequestListener);
        WeShopApplication.getApp().getRequestQueue().add(mGetShipmentRequest);
    }

    /**
     * Same pattern for the order detail: an unfinished request is ended, a new one for mOrderId is
     * queued without cache support, and the empty view is set to loading.
     */
    private void refreshOrder() {
        if (mGetOrderDetailRequest != null && !mGetOrderDetailRequest.isFinished) {
            mGetOrderDetailRequest.finish();
        }
        mGetOrderDetailRequest = new GetOrderDetailRequest();
        mGetOrderDetailRequest.setOrderId(String.valueOf(mOrderId));
        mGetOrderDetailRequest.setSupportCache(false);
        mGetOrderDetailRequest.setRequestListener(mGetOrderDetailListener);
        WeShopApplication.getApp().getRequestQueue().add(mGetOrderDetailRequest);
        mEmptyView.resetAsFetching();
    }

    private ApiRequestListener<OrderDetail> mGetOrderDetailListener = new ApiRequestListener<OrderDetail>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(OrderDetail result) {
            // A shipment id given in the intent (a refund's return shipment) is kept; otherwise
            // the order's first shipment is used. addProducts needs order_items to be non-null.
            mProducts = result.mProducts;
            // A null or empty shipments list leaves mShipmentId at its current value, which may be
            // 0; refreshShipment below still runs and sends that value.
            if(mShipmentId == 0 && result.mRecentShipments != null && !result.mRecentShipments.isEmpty()){
                Shipment shipment = result.mRecentShipments.get(0);
                mShipmentId = shipment.mId;
            }
            refreshShipment();
            addProducts();
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
            // The retry click repeats the whole order request, which then chains into the trace
            // request again.
            mEmptyView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshOrder();
                    mEmptyView.resetAsFetching();
                }
            });
        }
    };

    /**
     * 绑定事件
     */
    private void initEvents() {
        // 可长按复制快递单号
        View shipView = findViewById(R.id.rl_out_sid);
        shipView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the number from the view at long-press time, so it copies whatever the
                // last trace response put there.
                TextView tvOutSid = (TextView) findViewById(R.id.tv_out_sid);
                AppUtils.copyToClipboard(ShipmentActivity.this, tvOutSid.getText().toString(), getString(R.string.shipment_clipboard_label));
                AppUtils.showToastRes(R.string.toast_outsid_copied);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the shipment id is read again from the new intent; the products and order id from
        // the first intent stay, and a missing extra gives 0.
        mShipmentId = intent.getIntExtra("shipment_id", 0);
        refreshShipment();
    }
}
