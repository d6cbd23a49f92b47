/*
 * Renders a shipment's tracking steps as list rows, in the order the data list holds them. Row 0
 * shows the current-step marker in the highlight color, the last row shows the start marker, and
 * each row between shows the normal marker; rows other than row 0 use the plain color. Rows are
 * recycled through a LogisticsHolder kept in the view tag, so each bind sets every visible state
 * again.
 */
package com.valsaro.weshop.module.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;

import java.util.List;

public class ShipmentAdapter extends BaseWeShopAdapter<ShipmentState> {

    public ShipmentAdapter(Activity activity, List<ShipmentState> data) {
        super(activity, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        LogisticsHolder holder;
        // A fresh row is inflated and its child views looked up once; recycled rows reuse the
        // holder stored in the tag.
        if(convertView == null){
            view = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                    R.layout.shipment_item, null);
            holder = new LogisticsHolder();
            holder.rlCurrent = (RelativeLayout) view.findViewById(R.id.rl_current);
            holder.rlNormal = (RelativeLayout) view.findViewById(R.id.rl_nomal);
            holder.rlStart = (RelativeLayout) view.findViewById(R.id.rl_start);
            holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        }else {
            view = (LinearLayout) convertView;
            holder = (LogisticsHolder) view.getTag();
        }

        refreshView(view, holder, position);
        return view;
    }

    private void refreshView(LinearLayout view, LogisticsHolder holder,
                             int position) {
        // All three markers are hidden first because a recycled row may still show the marker of
        // its earlier position.
        holder.rlCurrent.setVisibility(View.GONE);
        holder.rlNormal.setVisibility(View.GONE);
        holder.rlStart.setVisibility(View.GONE);
        // Position 0 is tested first, so a trace with a single step shows only the current marker
        // and the highlight color.
        if (position == 0) {
            // 第一行
            holder.rlCurrent.setVisibility(View.VISIBLE);


            holder.tvAddress.setTextColor(mActivity.getResources().getColor(
                    R.color.shipment_color));
            holder.tvTime.setTextColor(mActivity.getResources().getColor(
                    R.color.shipment_color));



        } else if (position == mData.size() - 1) {


            // 最底部一行
            holder.rlStart.setVisibility(View.VISIBLE);


            holder.tvAddress.setTextColor(mActivity.getResources().getColor(
                    R.color.black_button_color));
            holder.tvTime.setTextColor(mActivity.getResources().getColor(
                    R.color.black_button_color));
        } else {


            // 中间部分
            holder.rlNormal.setVisibility(View.VISIBLE);


            holder.tvAddress.setTextColor(mActivity.getResources().getColor(
                    R.color.black_button_color));
            holder.tvTime.setTextColor(mActivity.getResources().getColor(
                    R.color.black_button_color));
        }


        final ShipmentState data = mData.get(position);

        holder.tvAddress.setText(data.mDesc);
        holder.tvTime.setText(data.getDisplayTime());
    }



    /**
     * Caches the row's marker layouts and text views so getView avoids repeated findViewById
     * calls.
     */
    class LogisticsHolder {
        public RelativeLayout rlCurrent;
        public RelativeLayout rlNormal;
        public RelativeLayout rlStart;
        public TextView tvAddress;
        public TextView tvTime;
    }

}
