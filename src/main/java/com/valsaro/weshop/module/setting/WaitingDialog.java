/*
 * Non-cancelable alert shown while the payment result is confirmed, with a spinner in a custom
 * title. showWaiting and showTimeout reuse the one dialog, switching the message, the spinner's
 * visibility and the current state. The positive button reaches onConfirm through
 * WaitingDialogClickListener. It must be constructed once the fragment has an activity, since it
 * inflates and builds with getActivity().
 */
package com.valsaro.weshop.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.weshop.R;

public class WaitingDialog {
    public static final int WAITING = 1;	// 支付后等待状态
    public static final int TIMEOUT = 2;	// 支付超时未查询到结果
    public static final int DONE = 3;		// 已完成

    final RealNameAuthBankFragment fragment;
    private AlertDialog mDialog;
    private TextView tvDialogTitle;
    private ProgressBar pbTitle;
    /**
     * Read by onConfirm; set to WAITING on construction and by showWaiting, and to TIMEOUT by
     * showTimeout.
     */
    private int mCurState;

    public WaitingDialog(RealNameAuthBankFragment fragmentIn) {
        fragment = fragmentIn;
        mCurState = WAITING;

        ViewGroup dialogTitle = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_title, null);
        tvDialogTitle = (TextView) dialogTitle.findViewById(android.R.id.title);
        pbTitle = (ProgressBar) dialogTitle.findViewById(R.id.pb_title);
        tvDialogTitle.setText("支付状态");
        mDialog = new AlertDialog.Builder(fragment.getActivity())
                .setCustomTitle(dialogTitle)
                .setCancelable(false)
                .setMessage("正在确认付款结果，请稍候...")
                .setPositiveButton("确定", new WaitingDialogClickListener(this, fragment))
                .create();
    }

    public void showWaiting() {
        mCurState = WAITING;
        pbTitle.setVisibility(View.VISIBLE);
        mDialog.setMessage("正在确认付款结果，请稍候...");
        // show is called only when the dialog is hidden, so repeated calls just update the
        // message.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // The null and visibility checks let dismiss run repeatedly, e.g. from the status listener
        // and from the timer.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void showTimeout() {
        mCurState = TIMEOUT;
        pbTitle.setVisibility(View.GONE);
        mDialog.setMessage("确认超时了，如果你已完成付款，可能是连连支付未及时返回付款结果，请稍后返回设置页面查看认证状态");
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    final void onConfirm(DialogInterface dialg, int which) {
        switch (mCurState) {
            case WAITING:
                dialg.dismiss();
                break;

            default:
                break;
        }
    }
}
