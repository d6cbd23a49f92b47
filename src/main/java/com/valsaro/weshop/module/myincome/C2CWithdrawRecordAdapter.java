/*
 * Binds each Withdraw in the shared data list to a recycled row showing bank name, account text,
 * holder name, time, amount and status. A row with no info text shows a masked tail of the pay id
 * plus the shop's full name from UserInfoManager. A row with info text shows that text and hides
 * the name. A ViewHolder stored in the view's tag spares recycled rows the view lookups, and
 * getFee formats the applied amount.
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
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.withdraw.Withdraw;
import com.valsaro.weshop.utils.ServerTime;

import java.math.BigDecimal;
import java.util.List;

public class C2CWithdrawRecordAdapter extends BaseWeShopAdapter<Withdraw> {

    public C2CWithdrawRecordAdapter(Activity activity, List<Withdraw> data) {
        super(activity, data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views cached in a ViewHolder tag; a recycled row gets the
        // holder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.c2c_item_withdraw_record, null);
            holder = new ViewHolder();
            holder.mBankName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mWithdrawCount = (TextView) convertView.findViewById(R.id.withdraw_count);
            holder.mCardNum = (TextView) convertView.findViewById(R.id.card_num);
            holder.mUserName = (TextView) convertView.findViewById(R.id.tv_bind_username);
            holder.mWithdrawTime = (TextView) convertView.findViewById(R.id.withdraw_time);
            holder.mWithdrawStatus = (TextView) convertView.findViewById(R.id.withdraw_status);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Withdraw withdrawList = mData.get(position);

        holder.mBankName.setText(withdrawList.mPayBank);

        final String mPayId = withdrawList.mPayId;

        // Both branches set the name's visibility, so a recycled row that had the name hidden
        // shows it again when the next item needs it.
        if (TextUtils.isEmpty(withdrawList.mInfo)) {
            // Keeps the last three characters of mPayId, so "6222001234" shows as the prefix
            // followed by "234"; mPayId needs at least three characters here.
            holder.mCardNum.setText("尾号**" + mPayId.substring(mPayId.length() - 3, mPayId.length()));
            holder.mUserName.setText(UserInfoManager.getInstance().getShopInfo().mFullName);
            holder.mUserName.setVisibility(View.VISIBLE);
        } else {
            holder.mCardNum.setText(withdrawList.mInfo);
            holder.mUserName.setVisibility(View.GONE);
        }
        // The creation time is multiplied by 1000 with a long literal, so the product is computed
        // in long arithmetic before ServerTime formats it.
        holder.mWithdrawTime.setText(ServerTime.formatDateTime(withdrawList.mGmtCreate * 1000L));
        holder.mWithdrawCount.setText(getFee(withdrawList.mApplyAmt));
        holder.mWithdrawStatus.setText(withdrawList.status);
        return convertView;
    }

    /**
     * Divides by 100 and rounds half up to two decimals, so 12345 becomes "123.45" and 5 becomes
     * "0.05".
     */
    public String getFee(int num) {
        return new BigDecimal(num).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    class ViewHolder {

        /**
         * 提现状态
         */
        TextView mWithdrawStatus;

        /**
         * 时间
         */
        TextView mWithdrawTime;

        /**
         * 用户名
         */
        TextView mUserName;

        /**
         * 卡号
         */
        TextView mCardNum;

        /**
         * 当条提现金额
         */
        TextView mWithdrawCount;

        /**
         * 银行名称
         */
        TextView mBankName;
    }
}
