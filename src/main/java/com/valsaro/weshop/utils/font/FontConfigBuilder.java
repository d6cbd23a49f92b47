/*
 * Mutable defaults that FontConfig copies field by field. sdk11Supported is true on API 11 and
 * later, and only the font path has a setter.
 */
package com.valsaro.weshop.utils.font;

import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontConfigBuilder {
    boolean sdk11Supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    boolean enabled = true;
    int attrId = 2130771973;
    boolean hasFontPath = false;
    String fontPath = null;

    Map<Class<? extends TextView>, Integer> customStyles = new HashMap<Class<? extends TextView>, Integer>();

    public FontConfigBuilder() {
    }

    public FontConfigBuilder setFontPath(String fontPath) {
        this.hasFontPath = !TextUtils.isEmpty(fontPath);
        this.fontPath = fontPath;
        return this;
    }

    public FontConfig build() {
        // Recomputed so that hasFontPath matches fontPath in the built config, even if the field
        // was set directly.
        hasFontPath = !TextUtils.isEmpty(fontPath);
        return new FontConfig(this);
    }
}
