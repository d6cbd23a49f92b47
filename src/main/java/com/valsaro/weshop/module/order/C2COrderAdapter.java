/*
 * Binds each Order into a row of the seller's order list. A row shows the order number, the status
 * text, the first item's image, title, unit price, count and subtotal, the buyer nick and remark,
 * and the creation time; orders of type "fx" also show a profit figure and a badge. getView reuses
 * rows through a HolderView stored as the view tag, then calls getOrderBtnChangeStatus to decide
 * from the status string whether the action button offers a price change, a shipment or nothing.
 * Row clicks open the order detail screen, the message area opens a chat with the buyer, and the
 * ship button starts its screen for a result that arrives at the hosting activity.
 */
package com.valsaro.weshop.module.order;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.myincome.Order;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ServerTime;
import com.valsaro.weshop.views.CustomImageView;

import java.util.List;

public class C2COrderAdapter extends BaseWeShopAdapter<Order> {
    public C2COrderAdapter(Activity activity, List<Order> list) {
        super(activity, list);
    }

    // 待发货
    private static final String STATUS_NO_SEND = "WAIT_FOR_SHIPPING";
    // 待付款
    private static final String STATUS_NO_PAY = "WAIT_FOR_PAY";
    // 待收货
    private static final String STATUS_NO_RECEIVING = "WAIT_FOR_RECEIVING";
    // 待评价
    private static final String STATUS_NO_COMMENT = "UNCOMMENT";

    /**
     * Builds or recycles one row, then fills every field from mData at this position. A recycled
     * row still holds the previous order's values, so each view whose state differs between orders
     * is set again here.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // Views are looked up only when a new row is inflated; recycled rows take the cached
        // holder from the tag set below.
        if (convertView == null) {
            holder = new HolderView();
            // Inflated without a parent, so the layout is not attached here and the list attaches
            // it itself.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_c2c_order_list, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.tvOrderManage = (TextView) convertView.findViewById(R.id.tv_order_manage);
            holder.ivOrderImg = (CustomImageView) convertView.findViewById(R.id.iv_order_img);
            holder.tvOrderDesc = (TextView) convertView.findViewById(R.id.tv_order_desc);
            holder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
            holder.tvOrderCount = (TextView) convertView.findViewById(R.id.tv_order_count);
            holder.tvOrderTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_total_price);
            holder.rlMsg = (LinearLayout) convertView.findViewById(R.id.rl_msg);
            holder.tvOrderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
            holder.tvDealTime = (TextView) convertView.findViewById(R.id.tv_deal_time);
            holder.btnOrderChange = (Button) convertView.findViewById(R.id.btn_order_change);
            holder.rlOrderDetail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
            holder.tvReturnPrice = (TextView) convertView.findViewById(R.id.tv_return_price);
            holder.tvReturnPriceText = (TextView) convertView.findViewById(
                    R.id.tv_return_price_text);
            holder.ivFenxiao = (ImageView) convertView.findViewById(R.id.iv_fenxiao);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        holder.tvOrderNum.setText(mData.get(position).mId);
        holder.tvOrderManage.setText(Order.getTradeStatusStringResourceId(mData.get(position).mStatus));

        // Only the first item of an order is shown, so each order must carry at least one item, or
        // get(0) throws IndexOutOfBoundsException.
        WeShopApplication.getApp().displayImage(mData.get(position).mItems.get(0).mImage, holder.ivOrderImg,
                WeShopApplication.getApp().getImageOptions(ImageSize.Square_80_80),
                WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_80_80));
        holder.tvOrderDesc.setText(mData.get(position).mItems.get(0).mTitle);
        // Amounts are held as integers in hundredths and divided by 100.0 for display, e.g. mPrice
        // 1999 prints as "￥19.99".
        holder.tvOrderPrice.setText(String.format("￥%.2f", mData.get(position).mItems.get(0).mPrice / 100.));
        holder.tvOrderCount.setText(String.format("X%d", mData.get(position).mItems.get(0).mNum));
        holder.tvOrderTotalPrice.setText(
                String.format("￥%.2f", mData.get(position).mItems.get(0).mSubTotal / 100.));

        // mType must not be null here, since equals is called on it. Both branches set all three
        // views, because a recycled row may have shown an "fx" order before.
        if (mData.get(position).mType.equals("fx")) {
            holder.tvReturnPrice.setText(
                    String.format("￥%.2f", mData.get(position).mProfit / 100.));
            holder.tvReturnPrice.setVisibility(View.VISIBLE);
            holder.tvReturnPriceText.setVisibility(View.VISIBLE);
            holder.ivFenxiao.setVisibility(View.VISIBLE);
        } else {
            holder.tvReturnPrice.setVisibility(View.GONE);
            holder.tvReturnPriceText.setVisibility(View.GONE);
            holder.ivFenxiao.setVisibility(View.GONE);
        }

        // The listener reads mData at click time through the captured position, so it sends
        // whatever order sits at that index when the click happens.
        holder.rlOrderDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, C2COrderDetailActivity.class);
                // These extras are what the detail screen receives: order id, buyer uid, avatar,
                // nick and the order type.
                intent.putExtra("oid", mData.get(position).mId);
                intent.putExtra("to_uid", mData.get(position).mUid);
                intent.putExtra("avatar", mData.get(position).mAvatar);
                intent.putExtra("nick", mData.get(position).mNick);
                intent.putExtra("event_type", mData.get(position).mType);
                IntentUtils.startActivityAnimFromLeft(mActivity, intent);
            }
        });

        // Opens the chat with this order's buyer, using the same uid, avatar and nick as the
        // detail extras.
        holder.rlMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                C2CIMParams params = new C2CIMParams();
                params.setmUid(mData.get(position).mUid);
                params.setmAvater(mData.get(position).mAvatar);
                params.setmNick(mData.get(position).mNick);
                IntentUtils.jumpToIM(mActivity, params);
            }
        });

        holder.tvOrderName.setText(mData.get(position).mNick);
        holder.tvTips.setText(mData.get(position).mRemark);

        // A zero time leaves the text as it was, which on a recycled row is the previous order's
        // time.
        if (mData.get(position).mCreateTime != 0) {
            // mCreateTime is scaled by 1000 before formatting, e.g. 1500000000 becomes
            // 1500000000000.
            long lOriginDate = mData.get(position).mCreateTime * 1000;
            holder.tvDealTime.setText(ServerTime.formatDateTime(lOriginDate));
        }

        // Called on every bind because the button's text, listener and visibility depend on the
        // status and must be reset on recycled rows.
        getOrderBtnChangeStatus(mData.get(position).mStatus, holder.btnOrderChange, position);
        return convertView;
    }

    /**
     * Chooses the action button by status string: WAIT_FOR_PAY shows a price-change button and
     * WAIT_FOR_SHIPPING shows a ship button, but either is hidden again for "fx" orders; the ship
     * button is also hidden when mUnableDelivery is 1. Every other status hides the button.
     */
    public void getOrderBtnChangeStatus(String status, Button btnChange, final int position) {
        Order order = mData.get(position);
        if (order != null && TextUtils.equals(status, STATUS_NO_PAY)) {
            btnChange.setVisibility(View.VISIBLE);
            btnChange.setText("修改价格");
            // The listener is attached before the "fx" check, so a hidden button still carries it.
            // Both extras come from the first item: its id and its current price in hundredths.
            btnChange.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, C2CChangePriceActivity.class);
                    intent.putExtra("oiid", mData.get(position).mItems.get(0).mOIId);
                    intent.putExtra("origin_price", mData.get(position).mItems.get(0).mPrice);
                    IntentUtils.startActivityAnimFromLeft(mActivity, intent);
                }
            });

            if (!TextUtils.isEmpty(order.mType) && "fx".equals(order.mType)) {
                btnChange.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(status, STATUS_NO_COMMENT)) {
            btnChange.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, STATUS_NO_SEND)) {
            btnChange.setVisibility(View.VISIBLE);
            btnChange.setText("发货");
            btnChange.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, C2CDeliverActivity.class);
                    intent.putExtra("oid", mData.get(position).mId);
                    // Started from the hosting activity with request code 10001, so the result is
                    // delivered to that activity's onActivityResult, not to this adapter.
                    mActivity.startActivityForResult(intent, 10001);
                }
            });

            // TextUtils.equals tolerates a null mType, unlike the equals call in getView.
            if (TextUtils.equals("fx", order.mType) || order.mUnableDelivery == 1) {
                btnChange.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(status, STATUS_NO_RECEIVING)) {
            btnChange.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "DONE")) {
            btnChange.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "CLOSE")) {
            btnChange.setVisibility(View.GONE);
        } else {
            btnChange.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of once per
     * bind.
     */
    class HolderView {
        CustomImageView ivOrderImg;

        TextView tvOrderNum;

        TextView tvOrderManage;

        TextView tvOrderDesc;

        TextView tvOrderPrice;

        TextView tvOrderCount;

        TextView tvOrderTotalPrice;

        TextView tvOrderName;

        TextView tvTips;

        TextView tvDealTime;

        TextView tvReturnPrice;

        TextView tvReturnPriceText;

        Button btnOrderChange;

        RelativeLayout rlOrderDetail;

        LinearLayout rlMsg;

        ImageView ivFenxiao;
    }
}
