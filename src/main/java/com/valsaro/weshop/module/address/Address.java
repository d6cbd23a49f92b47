/*
 * Holds one shipping address as Gson parses it from server JSON: region names and their ids,
 * detail text, contact, a default flag and an encrypted card number. It can be cloned shallowly
 * and compared field by field. It also travels between Android components as a Parcelable:
 * writeToParcel writes all ints and then all strings in a fixed order, and CREATOR reads them back
 * by the same indices.
 */
package com.valsaro.weshop.module.address;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.utils.SecurityUtils;

public class Address extends BaseModel implements Parcelable, Cloneable {

    @Expose
    @SerializedName("name")
    public String mName;

    @Expose
    @SerializedName("aid")
    public int mId;

    @Expose
    @SerializedName("province_text")
    public String mProvince;

    @Expose
    @SerializedName("city_text")
    public String mCity;

    @Expose
    @SerializedName("area_text")
    public String mArea;

    @Expose
    @SerializedName("area")
    public int mAreaId;

    @Expose
    @SerializedName("is_default")
    public int mIsDefault;

    @Expose
    @SerializedName("mobile")
    public String mPhone;

    @Expose
    @SerializedName("shipping_type")
    public int mShippingType;

    @Expose
    @SerializedName("address")
    public String mDetail;

    @Expose
    @SerializedName("province")
    public int mProvinceId;

    @Expose
    @SerializedName("city")
    public int mCityId;

    @Expose
    @SerializedName("zip")
    public String mZip;

    @Expose
    @SerializedName("card_number")
    public String mCardNumber;

    @Expose
    @SerializedName("card_status")
    public int mCardStatus;

    @Expose
    @SerializedName("authorized")
    public int mAuthorized;

    /**
     * Decrypts through SecurityUtils on each call, because mCardNumber keeps the stored form.
     * equals compares that stored form, not the decrypted one.
     */
    public String getCardNumber() {
        return SecurityUtils.decrypt(mCardNumber);
    }

    /**
     * Shallow copy through Object.clone; the String fields are shared but immutable. It returns
     * null only if super.clone throws.
     */
    @Override
    public Object clone() {
        Address address = null;
        try {
            address = (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Joins province, city and area text with no separator, so parts "A", "B", "C" give "ABC". A
     * null part prints as "null".
     */
    public String getRegion() {
        return String.format("%s%s%s", mProvince, mCity, mArea);
    }

    /**
     * mName is compared with String.equals, so a null mName on this side throws. The other strings
     * go through the null-tolerant TextUtils.equals. mId, mShippingType, mAuthorized and the
     * region text are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof  Address) {
            Address address = (Address) o;
            return mName.equals(address.mName) && mProvinceId == address.mProvinceId &&
                    mCityId == address.mCityId && mAreaId == address.mAreaId &&
                    TextUtils.equals(mDetail, address.mDetail) &&
                    TextUtils.equals(mPhone, address.mPhone) &&
                    TextUtils.equals(mZip, address.mZip) &&
                    mIsDefault == address.mIsDefault &&
                    mCardStatus == address.mCardStatus &&
                    TextUtils.equals(mCardNumber, address.mCardNumber);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Index order here (id, province, city, area, default, shipping, card status, authorized)
        // is the contract that createFromParcel reads back.
        int[] data = new int[]{mId, mProvinceId, mCityId, mAreaId, mIsDefault, mShippingType, mCardStatus, mAuthorized};
        dest.writeIntArray(data);
        // String order: detail, phone, name, province, city, area, zip, card number.
        String[] stringData = new String[]{mDetail, mPhone, mName, mProvince, mCity, mArea, mZip, mCardNumber};
        dest.writeStringArray(stringData);
    }

    // 从Parcel中读取数据，生成一个Address对象
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

        @Override
        public Address createFromParcel(Parcel source) {
            Address address = new Address();
            // Both arrays must have length 8 to match what writeToParcel wrote, since readIntArray
            // and readStringArray fill an array of the caller's size.
            int[] data = new int[8];
            source.readIntArray(data);
            address.mId = data[0];
            address.mProvinceId = data[1];
            address.mCityId = data[2];
            address.mAreaId = data[3];
            address.mIsDefault = data[4];
            address.mShippingType = data[5];
            address.mAuthorized = data[7];
            String[] stringData = new String[8];
            source.readStringArray(stringData);
            address.mDetail = stringData[0];
            address.mPhone = stringData[1];
            address.mName = stringData[2];
            address.mProvince = stringData[3];
            address.mCity = stringData[4];
            address.mArea = stringData[5];
            address.mZip = stringData[6];
            address.mCardNumber = stringData[7];
            // Card status sits at index 6 of the int array. It is set here, after the strings, but
            // only the index matters.
            address.mCardStatus = data[6];
            return address;
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
