/*
 * Builds a share dialog anchored to the bottom of the screen from three parallel arrays of types,
 * icons and names. It also maps a page's platform name or number to a type, so the dialog can be
 * skipped. The grid's adapter reports each cell's type as its item id, and the click handler
 * passes that id to the listener. The cancel button and a touch outside close the dialog.
 */
package com.valsaro.weshop.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valsaro.weshop.R;

/**
 * The share dialog: a grid of platforms at the bottom of the screen. A pick is passed on to the
 * listener as a platform type: 3 Qzone, 4 WeChat, 5 WeChat timeline, 6 Weibo, 7 QQ, 9 copy,
 * 10 home, 12 SMS.
 */
public class ShareDialog {

    /**
     * ShareDialogAdapter reads TYPES, ICONS and NAMES by the same index, so they must stay the
     * same length and order; for example, index 2 is type 7 with the QQ icon and name.
     */
    static final int[] TYPES = {4, 5, 7, 3, 6, 12, 9, 10};
    static final int[] ICONS = {R.drawable.ic_share_weixin, R.drawable.ic_share_pengyouquan,
            R.drawable.ic_share_qq, R.drawable.ic_share_kongjian, R.drawable.ic_share_weibo,
            R.drawable.ic_share_message, R.drawable.ic_share_copy, R.drawable.ic_share_home};
    static final int[] NAMES = {R.string.share_menu_weixin, R.string.share_menu_timeline,
            R.string.share_menu_qq, R.string.share_menu_qzone, R.string.share_menu_weibo,
            R.string.share_menu_message, R.string.share_menu_copy, R.string.share_menu_home};
    /** Platform names a page may give (the share call's platform), with their types. */
    static final String[] PLATFORM_NAMES = {"weixin", "timeline", "qq", "qzone", "weibo", "sms",
            "copy"};
    /**
     * Pairs with PLATFORM_NAMES by index. Type 10 has no entry here, so platformTypeOf gives 0 for
     * both "10" and "home".
     */
    static final int[] PLATFORM_TYPES = {4, 5, 7, 3, 6, 12, 9};

    /**
     * The platform that source names (a type number or a platform name), to share to it at once;
     * 0 when it names none and the dialog is to be shown.
     */
    public int platformTypeOf(String source) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        for (int i = 0; i < PLATFORM_NAMES.length; i++) {
            // Names match regardless of case, and numbers match only exactly: "WeiBo" and "6" both
            // give 6, while "06" gives 0.
            if (PLATFORM_NAMES[i].equalsIgnoreCase(source)
                    || String.valueOf(PLATFORM_TYPES[i]).equals(source)) {
                return PLATFORM_TYPES[i];
            }
        }
        return 0;
    }

    /** Builds the dialog; a pick calls listener.onShareDialogClick(type). */
    public Dialog createDialog(Context context, final ShareDialogAdapter.OnShareDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ShareDialogTheme);
        dialog.setContentView(R.layout.dialog_share);
        dialog.setCanceledOnTouchOutside(true);
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        grid.setAdapter(new ShareDialogAdapter(context, TYPES, ICONS, NAMES));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The id is the platform type because ShareDialogAdapter.getItemId returns it.
                    // With a listener, the dialog is not dismissed here; without one, a tap only
                    // closes it.
                    listener.onShareDialogClick((int) id);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Sets the dialog to the full screen width at the bottom, with its height following the
        // content.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
