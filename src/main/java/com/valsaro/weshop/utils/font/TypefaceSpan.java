package com.valsaro.weshop.utils.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A simple {@link MetricAffectingSpan} to apply Typefaces to spans.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    /**
     * Applies the given {@link Typeface}, which must not be null.
     */
    public TypefaceSpan(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Applied for both drawing and measuring so the measured width matches the drawn text.
        applyStyle(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint);
    }

    private void applyStyle(Paint paint) {
        final Typeface styled = paint.getTypeface();
        // A paint with no typeface counts as normal style, so nothing is faked.
        final int styleBits = styled != null ? styled.getStyle() : 0;
        final int typeBits = typeface.getStyle();

        // Fake the styles the new typeface lacks but the current one had
        int fakeStyle = styleBits & ~typeBits;
        // Example: current BOLD_ITALIC (3) on a plain typeface (0) gives fakeStyle 3, so both
        // styles are faked. On a bold typeface (1), 3 & ~1 = 2, so only italic is faked.
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
