/*
 * Renders each SellerRefundItem as a list row and opens its detail screen on tap. getView inflates
 * item_after_sale only when no recycled view is offered and caches its child views in a
 * ViewHolder. It then fills the refund code, status, type with amount, trade time, and the first
 * product's image, title, count, price and SKU. A click launches C2CSellerRefundDetailActivity
 * with the refund id and order id as extras.
 */
package com.valsaro.weshop.module.refund;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ServerTime;

import java.util.List;

public class SellerRefundManagerAdapter extends BaseWeShopAdapter<SellerRefundItem> {

    //列表间距为9dp
    private int dp9 = 0;

    public SellerRefundManagerAdapter(Activity activity, List<SellerRefundItem> data) {
        super(activity, data);
        // Converts 9dp to pixels once per adapter; the result is reused as the top padding of
        // every row.
        dp9 = AppUtils.dpToPx(activity, 9.0f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its views are looked up only when no recycled view is offered;
        // recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_after_sale, null);
            viewHolder = new ViewHolder();
            viewHolder.tvAfterSaleCode = (TextView) convertView.findViewById(R.id.tv_after_sale_code);
            viewHolder.tvTradeTime = (TextView) convertView.findViewById(R.id.tv_trade_time);
            viewHolder.tvProductDesc = (TextView) convertView.findViewById(R.id.tv_product_desc);
            viewHolder.tvProductCount = (TextView) convertView.findViewById(R.id.tv_product_count);
            viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
            viewHolder.tvAfterTypeDesc = (TextView) convertView.findViewById(R.id.tv_after_type_desc);
            viewHolder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            viewHolder.tvAfterSaleStatus = (TextView) convertView.findViewById(R.id.tv_after_sale_status);
            viewHolder.tvSku = (TextView) convertView.findViewById(R.id.tv_sku);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Padding is set on every bind, so new and recycled rows get the same spacing.
        convertView.setPadding(0, dp9, 0, 0);
        // Declared final so the click listener below can capture this row's item.
        final SellerRefundItem item = mData.get(position);
        viewHolder.tvAfterSaleCode.setText(item.mOrderRefundId);
        viewHolder.tvAfterSaleStatus.setText(item.mStatusDesc);
        viewHolder.tvAfterTypeDesc.setText(item.mType + item.getRefund());
        // mGmtCreate is treated as seconds. The 1000L forces long arithmetic, because
        // 1,500,000,000 times 1000 would overflow an int.
        viewHolder.tvTradeTime.setText("成交时间:" + ServerTime.formatDate(item.mGmtCreate * 1000L));

        // Only the first product of the record is shown; a null or empty list falls through to the
        // placeholder branch.
        if (item.mRefundProductList != null && item.mRefundProductList.size() > 0) {
            RefundProduct product = item.mRefundProductList.get(0);
            viewHolder.tvSku.setText(product.mSkuProperties);
            WeShopApplication.getApp().displayImage(product.mImg, viewHolder.ivProduct, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120),
                    WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_120_120));
            viewHolder.tvProductDesc.setText(product.mTitle);
            viewHolder.tvProductCount.setText("X" + product.mNum);
            viewHolder.tvProductPrice.setText(product.getShowPrice());
        } else {
            // Clears every product field and sets the logo image, so a recycled row does not keep
            // the previous item's product.
            viewHolder.tvSku.setText("");
            viewHolder.ivProduct.setImageResource(R.drawable.ic_logo_material);
            viewHolder.tvProductDesc.setText("");
            viewHolder.tvProductCount.setText("");
            viewHolder.tvProductPrice.setText("");
        }

        // A new listener is attached on every bind, so a recycled row opens the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, C2CSellerRefundDetailActivity.class);
                intent.putExtra("refund_id", item.mOrderRefundId);
                intent.putExtra("oid", item.mOid);
                IntentUtils.startActivityAnimFromLeft(mActivity, intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvAfterSaleCode;
        TextView tvAfterSaleStatus;
        TextView tvTradeTime;
        ImageView ivProduct;
        TextView tvProductDesc;
        TextView tvSku;
        TextView tvProductCount;
        TextView tvProductPrice;
        TextView tvAfterTypeDesc;
    }
}
