/*
 * Caches Typefaces by asset path and TypefaceSpans by Typeface, so each font file is created once
 * and all views share one span per typeface. Each map is guarded by synchronizing on the map
 * itself.
 */
package com.valsaro.weshop.utils.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {

    private static final Map<String, Typeface> typefacesByPath = new HashMap<>();
    private static final Map<Typeface, TypefaceSpan> spansByTypeface = new HashMap<>();

    public static Typeface loadTypeface(AssetManager assets, String fontPath) {
        synchronized (typefacesByPath) {
            try {
                if (!typefacesByPath.containsKey(fontPath)) {
                    Typeface typeface = Typeface.createFromAsset(assets, fontPath);
                    typefacesByPath.put(fontPath, typeface);
                }
            } catch (Exception e) {
                Log.w("Calligraphy", "Can't create asset from " + fontPath +
                                ". Make sure you have passed in the correct path and file name.", e);
                // A failed path is stored as null; containsKey is then true, so later calls return
                // null straight away without retrying or logging again.
                typefacesByPath.put(fontPath, null);
                return null;
            }
            return typefacesByPath.get(fontPath);
        }
    }

    public static TypefaceSpan getSpan(Typeface typeface) {
        if (typeface == null) {
            // A null typeface yields no span rather than a span built on null.
            return null;
        }
        synchronized (spansByTypeface) {
            if (!spansByTypeface.containsKey(typeface)) {
                TypefaceSpan span = new TypefaceSpan(typeface);
                spansByTypeface.put(typeface, span);
                return span;
            }
            return spansByTypeface.get(typeface);
        }
    }

    public static boolean isCached(Typeface typeface) {
        // True only for typefaces created through loadTypeface; the null entries left by failed
        // paths never match, because typeface must be non-null.
        return typeface != null && typefacesByPath.containsValue(typeface);
    }
}
