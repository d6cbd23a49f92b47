/*
 * Shows the name of each BrandInfo in mData as one row. The row is inflated from list_item_brand
 * through mActivity's inflater the first time, and later calls reuse the TagBrandViewHolder saved
 * in the view's tag.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;

import java.util.List;

public class TagBrandAdapter extends BaseWeShopAdapter<TagItem.BrandInfo> {

    public TagBrandAdapter(Activity activity, List<TagItem.BrandInfo> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagBrandViewHolder holder;
        if (convertView == null) {
            holder = new TagBrandViewHolder(this);
            convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_brand, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (TagBrandViewHolder) convertView.getTag();
        }

        // Only the name is bound here; the divider is looked up and kept in the holder but not
        // changed in this method.
        holder.tv.setText(mData.get(position).mName);
        return convertView;
    }

}
