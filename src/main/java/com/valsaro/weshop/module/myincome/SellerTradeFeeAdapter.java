/*
 * Renders a list of Order rows as income entries: a title, a signed amount, a status and a time.
 * The status passed to the constructor fixes the sign of every amount. setStatusFlag picks between
 * two display modes, and getView reads that flag on each bind. In one mode the raw status and the
 * done time are shown. In the other the localized status and the creation time are shown.
 */
package com.valsaro.weshop.module.myincome;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.ServerTime;

import java.util.List;

public class SellerTradeFeeAdapter extends BaseWeShopAdapter<Order> {

    public static final String STATUS_BALANCE = "balance_fee";//分销所得金額
    public static final String STATUS_REFUND = "refund";//退佣金额


    /**
     * Only STATUS_BALANCE gives a "+" sign; STATUS_REFUND, null or any other value gives "-".
     */
    private String mStatus;

    /**
     * 控制item显示内容
     */
    private boolean flag;

    public SellerTradeFeeAdapter(Activity activity, List<Order> data, String status) {
        super(activity, data);
        mStatus = status;
    }

    /**
     * Not followed by a refresh here, so rows already bound keep their old mode until they are
     * bound again.
     */
    public void setStatusFlag(boolean flag){
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Builds and tags a holder only for a new row; a recycled convertView reuses its tagged
        // holder, which skips repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.account_list_item, null);
            holder = new ViewHolder();
            holder.tvFeeTitle = (TextView) convertView.findViewById(R.id.tv_fee_title);
            holder.tvFeeTime = (TextView) convertView.findViewById(R.id.tv_fee_time);
            holder.tvFeeNum = (TextView) convertView.findViewById(R.id.tv_fee_num);
            holder.tvFeeStatus = (TextView) convertView.findViewById(R.id.tv_fee_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = mData.get(position);
        holder.tvFeeTitle.setText(order.mTitle);
        if (TextUtils.equals(mStatus, STATUS_BALANCE)) {
            holder.tvFeeNum.setText("+" + order.getFee());
        } else {
            holder.tvFeeNum.setText("-" + order.getFee());
        }
        if (flag){//用flag区分两个页面显示的状态和时间
            holder.tvFeeStatus.setText(order.mStatus);
           // Multiplying by 1000L makes the arithmetic long, so a seconds value such as 1500000000
           // becomes 1500000000000 ms and does not overflow an int.
           if (order.mGmtDone > 0){
                holder.tvFeeTime.setText(ServerTime.formatDateTime(order.mGmtDone * 1000L)) ;
           }else {
                holder.tvFeeTime.setText(ServerTime.formatDateTime(order.mCreateTime * 1000L)) ;
           }
        }else {
            // Maps the status code to readable text; unknown codes show the "in process" string.
            holder.tvFeeStatus.setText(mActivity.getString(Order.getTradeStatusStringResourceId(order.mStatus)));
            holder.tvFeeTime.setText(ServerTime.formatDateTime(order.mCreateTime * 1000L)) ;
        }
        return convertView;
    }

    class ViewHolder {
        //标题
        TextView tvFeeTitle;
        //时间
        TextView tvFeeTime;
        //金额
        TextView tvFeeNum;
        //状态
        TextView tvFeeStatus;
    }
}
