/*
 * Lists a product's SKU stock rows, showing each one's spec name, original price and a preview
 * price. The preview is computed in getView from the owning DistributionAddActivity's profitType,
 * profitPercent and profitValue. The activity calls notifyDataSetChanged after every profit change
 * so the previews are recomputed. Rows are recycled through SkuViewHolder stored in each view's
 * tag.
 */
package com.valsaro.weshop.module.distribution;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;

import java.util.ArrayList;

class SkuAdapter extends BaseWeShopAdapter<DisStock>{

	/**
	 * Read on every getView to get the current profit mode and amount.
	 */
	final DistributionAddActivity owner;
	public SkuAdapter(DistributionAddActivity activity,Activity context) {
		super(context, new ArrayList<DisStock>());
		owner = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = convertView;
		SkuViewHolder holder;
		// New rows are inflated and their views cached in the tag; recycled rows reuse the cached
		// holder.
		if(convertView == null){
			item = LayoutInflater.from(mActivity).inflate(R.layout.item_dis_add_product, null);
			holder = new SkuViewHolder(this);
			holder.specView = (TextView)item.findViewById(R.id.tv_add_product_spec);
			holder.distriView = (TextView)item.findViewById(R.id.tv_add_product_distri);
			holder.priceView = (TextView)item.findViewById(R.id.tv_add_product_price);
			item.setTag(holder);
		}
		else{
			holder = (SkuViewHolder)item.getTag();
		}
		
		DisStock stock = mData.get(position);
		holder.specView.setText(stock.name);
		//原价
		holder.distriView.setText("￥"+ AppUtils.formatRatioTrimmed(stock.price, 100));
		//预览价
		int prvPrice = stock.price;
		// Percent mode uses integer math: a price of 1999 with a markup of 15 gives 115 * 1999 /
		// 100 = 2298, with the remainder truncated; a markup of 0 leaves the price unchanged.
		if(owner.profitType == DistributionAddActivity.TYPE_PROFIT_PERCENT){
			if(owner.profitPercent != 0){
				prvPrice = (100 + owner.profitPercent) * prvPrice / 100;
			}
		}
		else{
			// Prices are ints in hundredths, so an amount of 2.5 adds 250; the compound assignment
			// casts the double sum back to int.
			prvPrice += owner.profitValue * 100;
		}
		holder.priceView.setText("￥"+ AppUtils.formatRatioTrimmed(prvPrice, 100));
		return item;
	}
}
