/*
 * Describes a bank type with code, description and logo, and passes it between components as a
 * Parcelable by writing the whole object as one JSON string. writeToParcel stores toJsonString(),
 * and CREATOR parses that string back with the application's Gson into a new BankType.
 */
package com.valsaro.weshop.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseModel;

public class BankType extends BaseModel implements Parcelable{
    @Expose
    @SerializedName("bank_type")
    public String mBankType;

    @Expose
    @SerializedName("desc")
    public String mDesc;

    @Expose
    @SerializedName("logo")
    public String mLogo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJsonString());
    }

    public static final Parcelable.Creator<BankType> CREATOR = new Parcelable.Creator<BankType>() {

        @Override
        public BankType createFromParcel(Parcel source) {
            return WeShopApplication.getGson().fromJson(source.readString(), BankType.class);
        }

        @Override
        public BankType[] newArray(int size) {
            return new BankType[size];
        }
    };

}
