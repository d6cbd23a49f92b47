/*
 * A plain data holder that is written two ways. Gson maps only the @Expose fields, by their JSON
 * names. The Parcel constructor and writeToParcel copy the same three fields for passing between
 * Android components.
 */
package com.valsaro.weshop.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * One SKU row of a product being published: its spec (the name of the variant), price in cents
 * and stock. Sent as the "skus" JSON array and read back in the product detail.
 */
public class CtcSKU extends BaseModel implements Parcelable {

    @Expose
    @SerializedName("spec")
    public String spec;

    /**
     * Whole cents, so 1999 is 19.99; an int keeps the amount free of float rounding.
     */
    @Expose
    @SerializedName("price")
    public int price;

    @Expose
    @SerializedName("stock")
    public int stock;

    public CtcSKU() {
    }

    CtcSKU(Parcel in) {
        spec = in.readString();
        price = in.readInt();
        stock = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CtcSKU(Parcel).
        dest.writeString(spec);
        dest.writeInt(price);
        dest.writeInt(stock);
    }

    /**
     * The Android framework looks up a public static field named CREATOR to rebuild instances from
     * a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new CtcSKUCreator();
}
