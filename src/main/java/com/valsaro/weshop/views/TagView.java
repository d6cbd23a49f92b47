/*
 * A TextView styled in code as a pill: white 12sp text on a see-through black rounded background,
 * with a small coloured oval as its left compound drawable. setPicTag sets the text, the type and
 * the dot together, and getType returns the last type given.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tag laid over a picture: its name on a dark rounded label, with a dot whose colour tells the
 * tag's type (0 description, 1 brand, 2 person).
 */
public class TagView extends TextView {

    private static final int[] TYPE_COLORS = {
            Color.WHITE, Color.rgb(0xff, 0xc1, 0x07), Color.rgb(0x4f, 0xc3, 0xf7)
    };

    private int mType;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        int h = (int) (8 * density);
        int v = (int) (3 * density);
        setPadding(h, v, h, v);
        setCompoundDrawablePadding((int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        // The 0x99 alpha lets the picture show through the label.
        background.setColor(0x99000000);
        background.setCornerRadius(10 * density);
        setBackgroundDrawable(background);
    }

    public int getType() {
        return mType;
    }

    public void setPicTag(String name, int type) {
        mType = type;
        setText(name);
        int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // Types outside 0 to 2 fall back to the white dot, while getType still returns the value
        // given: type 5 shows white but reads back 5.
        dot.setColor(TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 0]);
        dot.setSize(dotSize, dotSize);
        // setCompoundDrawables draws with these bounds, so they are set as well as the size.
        dot.setBounds(0, 0, dotSize, dotSize);
        setCompoundDrawables(dot, null, null, null);
    }
}
