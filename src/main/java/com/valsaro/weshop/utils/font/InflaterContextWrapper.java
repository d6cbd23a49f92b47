/*
 * Context wrapper that answers requests for the layout inflater service with one
 * FontLayoutInflater per wrapper, created on first request from the base context's inflater; other
 * services come from the base context. The text attribute id is captured from the global
 * FontConfig when the wrapper is built, so a later setInstance does not change it.
 */
package com.valsaro.weshop.utils.font;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

@SuppressWarnings("all")
public class InflaterContextWrapper extends ContextWrapper {
    public static ContextWrapper wrap(Context base) {
        return new InflaterContextWrapper(base);
    }

    private FontLayoutInflater inflater;
    private final int textAttrId;

    InflaterContextWrapper(Context base) {
        super(base);
        textAttrId = FontConfig.getInstance().getAttrId();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new FontLayoutInflater(LayoutInflater.from(getBaseContext()), this, textAttrId, false);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
