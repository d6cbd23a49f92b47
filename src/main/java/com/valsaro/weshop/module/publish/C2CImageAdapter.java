/*
 * Shows a list of local image files as square thumbnails. One selected position gets a border, and
 * while delete mode is on, at most one position shows a delete icon. The adapter keeps these two
 * positions as plain indices. setSelectPosition and setDeleteMode store them and call
 * notifyDataSetChanged, so every visible row is redrawn against the new values. remove drops an
 * item from the backing list and redraws as well.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.common.ImgsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class C2CImageAdapter extends BaseWeShopAdapter<ImgsItem> {

    private boolean mDeleteMode = false;
    private int selectPosition = 0;// 选中的位置
    /**
     * Row that shows the delete icon; it is used only while mDeleteMode is true, and setDeleteMode
     * always replaces it together with the mode flag.
     */
    private int deletePosition = 0;

    public C2CImageAdapter(Activity act, List<ImgsItem> data) {
        super(act, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its three child views in a ViewHolder tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.item_post_c2c_image, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.item_image_topic_post);
            holder.ibDelete = (ImageView) convertView
                    .findViewById(R.id.item_image_topic_post_delete);
            holder.border = convertView.findViewById(R.id.border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets visibility explicitly, because a recycled row keeps whatever state its
        // previous position left on it.
        if (mDeleteMode && position == deletePosition) {
            holder.ibDelete.setVisibility(View.VISIBLE);
        } else
            holder.ibDelete.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("file://" + mData.get(position).filePath, holder.iv, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120));
        if (position == selectPosition) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean isDeleteMode, int deletePosition) {
        this.mDeleteMode = isDeleteMode;
        this.deletePosition = deletePosition;
        notifyDataSetChanged();
    }

    public int getDeletePosition() {
        return deletePosition;
    }

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView iv;
        ImageView ibDelete;
        View border;
    }

}
