/*
 * Holds the three text views of one SKU row so SkuAdapter can reuse an inflated row through its
 * tag.
 */
package com.valsaro.weshop.module.distribution;

import android.widget.TextView;

class SkuViewHolder {
    
    TextView specView ;
    TextView distriView ;
    TextView priceView;
    
    final SkuAdapter adapter;
    
    SkuViewHolder(SkuAdapter adapter) { 
		this.adapter = adapter ;
	} 
}
