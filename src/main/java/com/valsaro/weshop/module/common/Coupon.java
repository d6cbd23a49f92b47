/*
 * Holds one coupon parsed by Gson, and passes it between components as a Parcelable by writing the
 * whole object as one JSON string, which CREATOR parses back with the application's Gson.
 */
package com.valsaro.weshop.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseModel;

/**
 * 优惠券
 */
public class Coupon extends BaseModel implements Parcelable{
    /**
     * Named int codes in three groups, TYPE_, STATUS_ and COUPON_; the groups reuse the values 0
     * to 2, so a bare int does not show which group it belongs to.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PC = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int STATUS_NOT_USED = 0;
    public static final int STATUS_USED = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int COUPON_GET = 1;
    public static final int COUPON_MANFAN = 0;

    @Expose
    @SerializedName("coupon_id")
    public int coupon_id;

    @Expose
    @SerializedName("start_time")
    public long start_time;

    @Expose
    @SerializedName("end_time")
    public long end_time;

    @Expose
    @SerializedName("condition")
    public int condition;

    @Expose
    @SerializedName("denominations")
    public int denominations;

    @Expose
    @SerializedName("applicable_category")
    public String app_category;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("source")
    public int source;

    @Expose
    @SerializedName("serial_number")
    public String serial_number;

    @Expose
    @SerializedName("tip")
    public String tip;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; because one JSON string holds every field, no field order has to match
        // between writing and reading.
        dest.writeString(toJsonString());
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            // The string read here must be the one writeToParcel wrote; Gson parses it into a new
            // Coupon.
            return WeShopApplication.getGson().fromJson(source.readString(), Coupon.class);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
