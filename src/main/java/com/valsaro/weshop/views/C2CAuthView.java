/*
 * Builds a row in code with a small badge and a grey, single-line, ellipsized text, both hidden at
 * first. setAuthIcon and setAuthInfo each show or hide only their own part, so either can be
 * called alone and in any order.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A user's verification line: a badge for the verification type and the verification text. A
 * type of 0 or less (not verified) and an empty text hide their parts.
 */
public class C2CAuthView extends LinearLayout {

    private ImageView mIcon;
    private TextView mInfo;

    public C2CAuthView(Context context) {
        super(context);
        init(context);
    }

    public C2CAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is converted to pixels for this screen's density. It sets the badge's square size,
        // and a third of it sets the gap to its right: on a density 2.0 screen, a 24px badge and
        // an 8px gap.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = size / 3;
        addView(mIcon, iconParams);
        mInfo = new TextView(context);
        mInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mInfo.setTextColor(0xff999999);
        mInfo.setSingleLine(true);
        mInfo.setEllipsize(TextUtils.TruncateAt.END);
        addView(mInfo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both parts start gone, so a row that is never filled takes no space.
        mIcon.setVisibility(View.GONE);
        mInfo.setVisibility(View.GONE);
    }

    public void setAuthInfo(String info) {
        mInfo.setText(info);
        // Null and "" both hide the text, so an empty row leaves no blank gap beside the badge.
        mInfo.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }

    /** 1 is a verified person (blue badge), any other positive type an organisation (orange). */
    public void setAuthIcon(int type) {
        // Zero and negative types only hide the badge and keep the old drawable; a later positive
        // type replaces it.
        if (type <= 0) {
            mIcon.setVisibility(View.GONE);
            return;
        }
        // A fresh oval is made on every call. It has no size of its own and is drawn inside the
        // ImageView's fixed 12dp square.
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(type == 1 ? Color.rgb(0x3b, 0x8c, 0xe8) : Color.rgb(0xff, 0x8a, 0x00));
        mIcon.setImageDrawable(badge);
        mIcon.setVisibility(View.VISIBLE);
    }
}
