/*
 * Product record that Gson fills from the JSON keys named in @SerializedName, and that can be
 * passed between Android components as a Parcelable. writeToParcel packs eleven int fields into
 * one int array and eight strings into one string array. CREATOR reads them back by position, so
 * the field order and the array sizes 11 and 8 must match on both sides.
 */
package com.valsaro.weshop.module.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * 商品
 * 
 */
public class Product extends BaseModel implements Parcelable {
    @Expose
    @SerializedName("iid")
    public int mIId;

    @Expose
    @SerializedName("oiid")
    public int mOIId;

    @Expose
    @SerializedName("cart_id")
    public int mCartId;

    @Expose
    @SerializedName("sku_id")
    public int mSId;

    @Expose
    @SerializedName("sku_props")
    public String mSDescription;

    @Expose
    @SerializedName("sku_properties")
    public String mSkUDes;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("img")
    public String mImage;

    @Expose
    @SerializedName("price")
    public int mPrice;
    
    @Expose
    @SerializedName("origin_price")
    public int mPriceOri;
    
    @Expose
    @SerializedName("tips")
    public String mTips;

    @Expose
    @SerializedName("num")
    public int mNum;

    @Expose
    @SerializedName("subtotal")
    public int mSubTotal;

    @Expose
    @SerializedName("discount")
    public int mDiscount;

    @Expose
    @SerializedName("aftersale_status")
    public int mAfterSaleStatus;

    @Expose
    @SerializedName("unable_delivery")
    public int mUnableDelivery;

    @Expose
    @SerializedName("aftersale")
    public String mAfterSaleDesc;
    
    @Expose
    @SerializedName("event_type")
    public String mEventType;
    
    @Expose
    public String promotion_text;
    
    @Expose
    @SerializedName("moment_id")
    public String mMomentId;

    @Expose
    @SerializedName("total_fee")
    public int mTotalFee;

    /**
     * Selection flag kept as an int: 1 means checked, and isChecked treats any other value as
     * unchecked.
     */
    @Expose
    public int is_choosed;

    public boolean isChecked() {
        return is_choosed == 1;
    }

    public void setChecked(boolean checked) {
        is_choosed = checked ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field's position in this array is the index createFromParcel reads it from; mTotalFee
        // and is_choosed are not written, so they come back as 0.
        int[] ints = {mIId, mOIId, mCartId, mSId, mPrice, mPriceOri, mNum, mSubTotal, mDiscount, mAfterSaleStatus,
                mUnableDelivery};
        dest.writeIntArray(ints);

        // The strings go as a separate array, and a null entry is read back as null.
        String[] strs = {mSDescription, mSkUDes, mTitle, mImage, mAfterSaleDesc, mEventType, mMomentId, promotion_text};
        dest.writeStringArray(strs);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            Product product = new Product();

            // readIntArray throws unless the array has exactly the written length, so a new int
            // field needs this size and the write side changed together.
            int[] ints = new int[11];
            source.readIntArray(ints);
            product.mIId = ints[0];
            product.mOIId = ints[1];
            product.mCartId = ints[2];
            product.mSId = ints[3];
            product.mPrice = ints[4];
            product.mPriceOri = ints[5];
            product.mNum = ints[6];
            product.mSubTotal = ints[7];
            product.mDiscount = ints[8];
            product.mAfterSaleStatus = ints[9];
            product.mUnableDelivery = ints[10];

            // The same length rule applies to the string array read here.
            String[] strs = new String[8];
            source.readStringArray(strs);

            product.mSDescription = strs[0];
            product.mSkUDes = strs[1];
            product.mTitle = strs[2];
            product.mImage = strs[3];
            product.mAfterSaleDesc = strs[4];
            product.mEventType = strs[5];
            product.mMomentId = strs[6];
            product.promotion_text = strs[7];

            return product;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
