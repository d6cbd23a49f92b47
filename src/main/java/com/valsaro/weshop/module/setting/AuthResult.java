package com.valsaro.weshop.module.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * The seller's real-name status (beibei.ctc.user.realname.auth.status): whether it is verified, a
 * text to show, and the verified name and card.
 */
public class AuthResult extends BaseModel implements Parcelable {

    @Expose
    @SerializedName("is_verified")
    public boolean isVerified;

    @Expose
    @SerializedName("desc")
    public String mDesc;

    @Expose
    @SerializedName("full_name")
    public String mFullName;

    @Expose
    @SerializedName("card_number")
    public String mCardNumber;

    public AuthResult() {
    }

    public AuthResult(boolean verified) {
        isVerified = verified;
    }

    AuthResult(Parcel source) {
        isVerified = source.readInt() != 0;
        mDesc = source.readString();
        mFullName = source.readString();
        mCardNumber = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeString(mDesc);
        dest.writeString(mFullName);
        dest.writeString(mCardNumber);
    }

    public static final Parcelable.Creator<AuthResult> CREATOR = new Parcelable.Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel source) {
            return new AuthResult(source);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };
}
