/*
 * Parcelable creator that rebuilds CtcSKU objects through the CtcSKU(Parcel) constructor and
 * allocates typed arrays; the untyped interface methods delegate to the typed helpers.
 */
package com.valsaro.weshop.views;

import android.os.Parcel;
import android.os.Parcelable;

final class CtcSKUCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return parcelToSku(source);
    }
    @Override
    public Object[] newArray(int size) {
        return newSkuArray(size);
    }
    public CtcSKU parcelToSku(Parcel source) {
        return new CtcSKU(source);
    }

    public CtcSKU[] newSkuArray(int size) {
        return new CtcSKU[size];
    }
}
