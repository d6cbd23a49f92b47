/*
 * Draws a dashed line across the top of the view or down its left edge, with color, direction and
 * dash phase read from XML attributes; only the attribute constructor exists, so the view is built
 * through layout inflation.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

/**
 * 虚线
 * 
 */
public class DottedLine extends View {
    private int color;
    private int orientation; // 0:横线1：竖线
    private float dashPhase;

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        color = array.getColor(R.styleable.DottedLine_line_color, getResources().getColor(2131296452));
        orientation = array.getInt(R.styleable.DottedLine_orientation, 0);
        // The dash phase defaults to 1 dp.
        dashPhase = array.getDimension(R.styleable.DottedLine_dash_phase, AppUtils.dpToPx(getContext(), 1));
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        Path path = new Path();
        // Horizontal lines sit 1 dp below the top, and both directions run the length of the
        // screen width rather than the view size.
        if (orientation == 0) {
            path.moveTo(0, AppUtils.dpToPx(getContext(), 1));
            path.lineTo(AppUtils.getScreenWidth(getContext()), AppUtils.dpToPx(getContext(), 1));
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, AppUtils.getScreenWidth(getContext()));
        }
        // Dashes and gaps are 10 px each, and dashPhase shifts where the pattern starts; the
        // stroke width stays 0, which Android draws as a hairline.
        PathEffect effect = new DashPathEffect(new float[] { 10, 10, 10, 10 }, dashPhase);
        paint.setPathEffect(effect);
        canvas.drawPath(path, paint);
    }
}
