/*
 * Holds process-wide font settings copied from a FontConfigBuilder at construction. These are the
 * font path, an attribute id, the SDK and enabled flags, and a read-only map from TextView classes
 * to the theme style attribute used when a view's own attributes give no font. getInstance builds
 * a default config on first use unless setInstance has installed one, and a later setInstance
 * replaces it for every following getInstance call.
 */
package com.valsaro.weshop.utils.font;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FontConfig {
    private static FontConfig instance;

    /**
     * Built-in defaults; MultiAutoCompleteTextView reuses the AutoCompleteTextView style
     * attribute.
     */
    private static final Map<Class<? extends TextView>, Integer> DEFAULT_TEXT_STYLES
            = new HashMap<Class<? extends TextView>, Integer>();

    static {
        DEFAULT_TEXT_STYLES.put(TextView.class, android.R.attr.textViewStyle);
        DEFAULT_TEXT_STYLES.put(Button.class, android.R.attr.buttonStyle);
        DEFAULT_TEXT_STYLES.put(EditText.class, android.R.attr.editTextStyle);
        DEFAULT_TEXT_STYLES.put(AutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        DEFAULT_TEXT_STYLES.put(MultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        DEFAULT_TEXT_STYLES.put(CheckBox.class, android.R.attr.checkboxStyle);
        DEFAULT_TEXT_STYLES.put(RadioButton.class, android.R.attr.radioButtonStyle);
        DEFAULT_TEXT_STYLES.put(ToggleButton.class, android.R.attr.buttonStyleToggle);
    }

    public static void setInstance(FontConfig config) {
        instance = config;
    }

    public static FontConfig getInstance() {
        if (instance == null) {
            // Uses the builder's defaults: enabled, no font path, and the builder's attribute id.
            instance = new FontConfig(new FontConfigBuilder());
        }
        return instance;
    }

    private final int attrId;
    private final String fontPath;
    private final Map<Class<? extends TextView>, Integer> customStyles;
    /**
     * For configs made by build() or by the lazy default, this is true exactly when fontPath is
     * non-empty.
     */
    private final boolean hasFontPath;
    private final boolean sdk11Supported;
    private final boolean enabled;

    protected FontConfig(FontConfigBuilder builder) {
        hasFontPath = builder.hasFontPath;
        fontPath = builder.fontPath;
        attrId = builder.attrId;
        sdk11Supported = builder.sdk11Supported;
        enabled = builder.enabled;

        // Builder entries override the defaults: a custom entry for Button replaces
        // android.R.attr.buttonStyle, while classes without one keep theirs.
        Map<Class<? extends TextView>, Integer> map = new HashMap<Class<? extends TextView>, Integer>(DEFAULT_TEXT_STYLES);
        map.putAll(builder.customStyles);
        customStyles = Collections.unmodifiableMap(map);
    }

    public String getFontPath() {
        return fontPath;
    }

    boolean hasFontPath() {
        return hasFontPath;
    }

    public boolean isSdk11Supported() {
        return sdk11Supported;
    }

    public boolean isEnabled() {
        return enabled;
    }

    Map<Class<? extends TextView>, Integer> getCustomStyles() {
        return customStyles;
    }

    public int getAttrId() {
        return attrId;
    }
}
