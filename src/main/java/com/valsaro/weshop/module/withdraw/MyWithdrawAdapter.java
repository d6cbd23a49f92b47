/*
 * Shows withdrawal records as rows with a time relative to server time, an amount converted from
 * fen, the status text and a reason line when the record has a comment. The list is set as a whole
 * by addData. Tapping a status opens a cancel confirmation only for cancellable records, and
 * confirming calls cancelApply on the fragment given through useFragment.
 */
package com.valsaro.weshop.module.withdraw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.ServerTime;

import java.util.List;

public class MyWithdrawAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced, not appended, by addData; while it is null the adapter reports no rows.
     */
    private List<Withdraw> list;
    private LayoutInflater inflater;
    /**
     * Must be set through useFragment before any cancel is confirmed, since the dialog calls it
     * directly.
     */
    MyWithdrawFragment fragment;

    public void useFragment (MyWithdrawFragment fragment) {
        this.fragment = fragment;
    }

    public MyWithdrawAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the caller's list reference; nothing here calls notifyDataSetChanged, so the caller
     * refreshes the view.
     */
    public void addData(List<Withdraw> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id points to a different record once the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are inflated once and their child views cached in a ViewHolder tag, which recycled
        // rows reuse.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_withdrawal, parent, false);
            vh.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.mState = (TextView) convertView.findViewById(R.id.tv_state);
            vh.mAccount = (TextView) convertView.findViewById(R.id.tv_order_num);
            vh.mAmt = (TextView) convertView.findViewById(R.id.tv_amt);
            vh.mReason = (TextView) convertView.findViewById(R.id.tv_reason);
            vh.mLayoutReason = (LinearLayout) convertView.findViewById(R.id.layout_reason);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // mGmtCreate is in seconds and becomes milliseconds; the long literal keeps the product in
        // long arithmetic.
        vh.mTime.setText(ServerTime.formatRelativeTime(list.get(position).mGmtCreate * 1000L));
        // Fen to yuan, e.g. 1234 becomes 12.34 before the format resource is applied.
        vh.mAmt.setText(String.format(mContext.getString(R.string.format_x_yuan),
                list.get(position).mApplyAmt / 100.0));

        vh.mState.setText(list.get(position).status);

        //show the reason line only when the item has a comment
        if (TextUtils.isEmpty(list.get(position).mComment)) {
            vh.mLayoutReason.setVisibility(View.GONE);
        } else {
            vh.mLayoutReason.setVisibility(View.VISIBLE);
            vh.mReason.setText(String.format(mContext.getString(R.string.format_reason_top), list.get(position).mComment));
        }

        final Withdraw item = list.get(position);
        // The listener is set on every bind, so a recycled row never keeps the previous record's
        // cancel target.
        vh.mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a record that the server marks cancellable offers the cancel dialog.
                if (item.cancelEnable) {
                    showDialog(item.wid);
                }
            }
        });

        return convertView;
    }

    /**
     * The negative button only dismisses, and the positive one hands the record id to the fragment
     * to cancel.
     */
    private void showDialog(final int wid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要取消提现吗？").setNegativeButton(
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                fragment.cancelApply(wid);
            }
        });
        builder.show();
    }

    /**
     * Child views of one row, cached on the row's tag.
     */
    class ViewHolder {
        TextView mTime;
        TextView mState;
        TextView mAccount;
        TextView mAmt;
        LinearLayout mLayoutReason;
        TextView mReason;
    }
}
