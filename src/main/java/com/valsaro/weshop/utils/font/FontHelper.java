/*
 * Applies typefaces to TextViews and reads font path strings from view attributes, text
 * appearances and themes. applyFontSpecOrAsset tries an explicit asset path first and falls back
 * to the FontConfig path. Both routes reach applyTypeface through applyAssetFont, which loads the
 * Typeface from TypefaceCache. applyTypeface can also wrap the current text in a shared
 * TypefaceSpan and attach a TypefaceTextWatcher. The attribute helpers return null instead of
 * throwing when an id is -1, attributes are absent or a lookup fails, and they recycle each
 * TypedArray they obtain.
 */
package com.valsaro.weshop.utils.font;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public final class FontHelper {

    private static Boolean enabled = null;

    /**
     * Applies the typeface as a span over the whole text.
     *
     * @param source   the source text
     * @param typeface the Typeface to apply
     * @return the text as a Spannable carrying the span, or the source itself when it is null or empty
     */
    public static CharSequence spanTypeface(CharSequence source, Typeface typeface) {
        if (source != null && source.length() > 0) {
            // An existing Spannable is changed in place, so the caller's own text object gains the
            // span; any other CharSequence is copied into a new SpannableString.
            Spannable spannable = (source instanceof Spannable)
                    ? (Spannable) source
                    : new SpannableString(source);
            // TypefaceCache hands out one shared span per Typeface; EXCLUSIVE_EXCLUSIVE means text
            // later inserted at either end is not covered by this span.
            spannable.setSpan(TypefaceCache.getSpan(typeface),
                    0, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            return spannable;
        }
        return source;
    }

    public static boolean applyTypeface(TextView textView, Typeface typeface, boolean setSpan) {
        if (textView == null || typeface == null) {
            return false;
        }
        // ORs in the subpixel and anti-alias flags, keeping whatever paint flags the view already
        // has.
        textView.setPaintFlags(
                textView.getPaintFlags()
                        | Paint.SUBPIXEL_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG
        );
        textView.setTypeface(typeface);
        if (setSpan) {
            // Text is set again as SPANNABLE so the span covers text already in the view; this
            // only happens when setSpan is true.
            textView.setText(
                    spanTypeface(textView.getText(), typeface),
                    TextView.BufferType.SPANNABLE
            );
            // The watcher carries the typeface for text set after this call; a new watcher is
            // added on every call with setSpan true.
            textView.addTextChangedListener(new TypefaceTextWatcher(typeface));
        }
        return true;
    }

    static boolean applyAssetFont(Context context,
                                  TextView textView,
                                  String fontPath,
                                  boolean setSpan) {
        if (textView == null || context == null) {
            return false;
        }
        // Returns false when the asset cannot be loaded, because loadTypeface then yields null and
        // applyTypeface rejects a null typeface.
        return applyTypeface(
                textView,
                TypefaceCache.loadTypeface(context.getAssets(), fontPath),
                setSpan
        );
    }

    static void applyFontSpec(Context context,
                              TextView textView,
                              FontConfig config,
                              boolean setSpan) {
        if (context == null || textView == null || config == null) {
            return;
        }
        // When config has no font path nothing is applied, and the caller gets no result either
        // way.
        if (config.hasFontPath()) {
            applyAssetFont(context, textView, config.getFontPath(), setSpan);
        }
    }

    static void applyFontSpecOrAsset(Context context,
                                     TextView textView,
                                     FontConfig config,
                                     String fontPath,
                                     boolean setSpan) {
        if (context == null || textView == null || config == null) {
            return;
        }
        // Falls back to the config font when fontPath is empty or fails to load: for example, a
        // misspelled asset path makes applyAssetFont return false, and the config path is tried
        // next.
        if (TextUtils.isEmpty(fontPath) || !applyAssetFont(context, textView, fontPath, setSpan)) {
            applyFontSpec(context, textView, config, setSpan);
        }
    }

    /**
     * Reads the raw XML attribute named by the entry name of id, without style resolution. If the
     * value references a string resource (id > 0), that string is returned; otherwise the literal
     * text is returned, for example "fonts/a.ttf" as written.
     */
    static String resolveAttrString(Context context, AttributeSet attrs, int id) {
        String attributeName;
        if (id != -1 && attrs != null) {
            try {
                attributeName = context.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
        int attrResId = attrs.getAttributeResourceValue(null, attributeName, -1);
        return (attrResId > 0) ?
                context.getString(attrResId)
                : attrs.getAttributeValue(null, attributeName);
    }

    /**
     * Goes through obtainStyledAttributes, so values from styles and the theme count as well. An
     * empty value is reported as null.
     */
    static String readAttrString(Context context, AttributeSet attrs, int id) {
        if (id != -1 && attrs != null) {
            String attributeName;
            TypedArray typedAttrArray =
                    context.obtainStyledAttributes(attrs, new int[]{id});
            if (typedAttrArray != null) {
                try {
                    attributeName = typedAttrArray.getString(0);
                    if (TextUtils.isEmpty(attributeName)) {
                        return null;
                    }
                    return attributeName;
                } catch (Exception e) {
                    // fall through and return null
                } finally {
                    // Recycling in finally returns the TypedArray on every path, including the
                    // early return for an empty value.
                    typedAttrArray.recycle();
                }
            }
        }
        return null;
    }

    /**
     * Reads attribute id from the style named by the view's textAppearance, not from the view's
     * own attributes.
     */
    static String readTextAppearanceString(Context context, AttributeSet attrs, int id) {
        if (id != -1 && attrs != null) {
            int textAppearanceId = -1;
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs, new int[]{android.R.attr.textAppearance});
            if (attributeArray != null) {
                try {
                    // Stays -1 when the view sets no textAppearance.
                    textAppearanceId = attributeArray.getResourceId(0, -1);
                } catch (Exception e) {
                    return null;
                } finally {
                    attributeArray.recycle();
                }
            }
            TypedArray textAppearanceArray =
                    context.obtainStyledAttributes(textAppearanceId, new int[]{id});
            if (textAppearanceArray != null) {
                try {
                    return textAppearanceArray.getString(0);
                } catch (Exception e) {
                    return null;
                } finally {
                    textAppearanceArray.recycle();
                }
            }
        }
        return null;
    }

    /**
     * Resolves theme attribute attrId to a style and reads resourceId from that style. Returns
     * null when either id is -1.
     */
    static String resolveThemeString(Context context, int attrId, int resourceId) {
        if (attrId != -1 && resourceId != -1) {
            String attributeName;
            Resources.Theme currentTheme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true, references are followed, so typedValue.resourceId names the
            // style itself rather than the attribute.
            currentTheme.resolveAttribute(attrId, typedValue, true);
            TypedArray typedAttrArray =
                    currentTheme.obtainStyledAttributes(typedValue.resourceId, new int[]{resourceId});
            try {
                attributeName = typedAttrArray.getString(0);
            } catch (Exception e) {
                return null;
            } finally {
                typedAttrArray.recycle();
            }
            return attributeName;
        }
        return null;
    }

    /**
     * A two-level lookup: the theme attribute styleAttrId gives a style, that style's attrId gives
     * a text appearance, and the text appearance supplies the string for resourceId. Only
     * styleAttrId and resourceId are checked against -1.
     */
    static String resolveThemeStyleString(Context context,
                                          int styleAttrId,
                                          int attrId,
                                          int resourceId) {
        if (styleAttrId != -1 && resourceId != -1) {
            final Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(styleAttrId, typedValue, true);
            TypedArray typedAttrArray =
                    theme.obtainStyledAttributes(typedValue.resourceId, new int[]{attrId});
            int textAppearanceId;
            try {
                textAppearanceId = typedAttrArray.getResourceId(0, -1);
            } catch (Exception e) {
                return null;
            } finally {
                typedAttrArray.recycle();
            }
            // A style without attrId leaves -1, and the method returns null without the second
            // lookup.
            if (textAppearanceId != -1) {
                TypedArray textAppearanceArray =
                        context.obtainStyledAttributes(textAppearanceId, new int[]{resourceId});
                if (textAppearanceArray != null) {
                    try {
                        return textAppearanceArray.getString(0);
                    } catch (Exception e) {
                        return null;
                    } finally {
                        textAppearanceArray.recycle();
                    }
                }
            }
        }
        return null;
    }
}
