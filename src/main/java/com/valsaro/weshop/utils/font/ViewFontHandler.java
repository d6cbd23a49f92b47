/*
 * Sets a typeface on inflated TextViews once per view: every non-null view is tagged after its
 * first pass, and only TextViews whose current typeface is not in TypefaceCache are examined. The
 * font path comes from three FontHelper lookups that take the view's attributes, then from the
 * theme attribute chosen for the view's class. FontHelper then applies the path and is told
 * whether the view is an action bar title or subtitle.
 */
package com.valsaro.weshop.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.R;

import java.util.Map;

class ViewFontHandler {

    /**
     * Slot 0 gets the theme attribute for the view's exact class, or android.R.attr.textAppearance
     * if there is none. For example, a Button gets android.R.attr.buttonStyle, while a Button
     * subclass, absent from the map, gets textAppearance. Slot 1 stays -1.
     */
    protected static int[] getTextStyleAttrs(TextView textView) {
        int[] outAttrs = {
            -1,
            -1,
        };
        if (outAttrs[0] == -1) {
            final Map<Class<? extends TextView>, Integer> customStyles = FontConfig.getInstance().getCustomStyles();
            outAttrs[0] = customStyles.containsKey(textView.getClass()) ? customStyles.get(textView.getClass()) :
                    android.R.attr.textAppearance;
        }
        return outAttrs;
    }

    protected static boolean hasResourceName(View view, String name) {
        // Views without an id never match; the entry name is compared ignoring case.
        final int id = view.getId();
        if (id == View.NO_ID) return false;
        final String resourceEntryName = view.getResources().getResourceEntryName(id);
        return resourceEntryName.equalsIgnoreCase(name);
    }

    private final int styleAttr;

    public ViewFontHandler(int styleAttr) {
        this.styleAttr = styleAttr;
    }

    public View applyToView(View view, Context context, AttributeSet attrs) {
        // Reference comparison with Boolean.TRUE, the only value this class stores under the tag.
        if (view != null && view.getTag(R.id.calligraphy_tag_id) != Boolean.TRUE) {
            applyTypeface(view, context, attrs);
            view.setTag(R.id.calligraphy_tag_id, Boolean.TRUE);
        }
        return view;
    }

    void applyTypeface(View view, Context context, AttributeSet attrs) {
        if (view instanceof TextView) {
            Typeface cachedTyp = ((TextView) view).getTypeface();
            if (!TypefaceCache.isCached(cachedTyp)) {
                // 依次尝试各来源，直到取得字体路径
                String fontPath = FontHelper.resolveAttrString(context, attrs, styleAttr);
                if (TextUtils.isEmpty(fontPath)) {
                    fontPath = FontHelper.readAttrString(context, attrs, styleAttr);
                }
                if (TextUtils.isEmpty(fontPath)) {
                    fontPath = FontHelper.readTextAppearanceString(context, attrs, styleAttr);
                }
                if (TextUtils.isEmpty(fontPath)) {
                    final int[] themeTextAttrs = getTextStyleAttrs((TextView) view);
                    if (themeTextAttrs[1] != -1) {
                        fontPath = FontHelper.resolveThemeStyleString(context, themeTextAttrs[0], themeTextAttrs[1], styleAttr);
                    } else {
                        fontPath = FontHelper.resolveThemeString(context, themeTextAttrs[0], styleAttr);
                    }
                }
                final boolean isActionBar = hasResourceName(view, "action_bar_title") ||
                        hasResourceName(view, "action_bar_subtitle");
                // fontPath may still be empty here; the config is passed along with it for
                // FontHelper to use.
                FontHelper.applyFontSpecOrAsset(context, (TextView) view,
                        FontConfig.getInstance(), fontPath, isActionBar);
            }
        }
    }
}
