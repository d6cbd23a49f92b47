/*
 * Draws one grid cell per entry of the types array, taking the icon and name at the same position,
 * and reuses cells through a ViewHolder stored as the view's tag. Both getItem and getItemId
 * return the type at a position, so a click's id is the platform type, not the position.
 */
package com.valsaro.weshop.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;

/**
 * The platforms of the share dialog, one cell each (icon over name). The item id is the platform
 * type that shareToPlatform takes.
 */
public class ShareDialogAdapter extends BaseAdapter {

    /** Told which platform the user picked. */
    public interface OnShareDialogListener {
        void onShareDialogClick(int type);
    }

    private final Context mContext;
    private final int[] mTypes;
    private final int[] mIcons;
    private final int[] mNames;

    /**
     * The arrays are kept as given. Icons and names must be at least as long as types, because
     * getCount follows types alone.
     */
    public ShareDialogAdapter(Context context, int[] types, int[] icons, int[] names) {
        mContext = context;
        mTypes = types;
        mIcons = icons;
        mNames = names;
    }

    @Override
    public int getCount() {
        return mTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return mTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return mTypes[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its two views are looked up once. A recycled cell skips
        // findViewById by reading the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_share, parent,
                    false);
            holder = new ViewHolder();
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_share_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mIvIcon.setImageResource(mIcons[position]);
        holder.mTvName.setText(mNames[position]);
        return convertView;
    }

    static class ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;
    }
}
