/*
 * Holds one show item that Gson parses from JSON keys such as "iid", "price" and "stock"; two
 * items count as equal when their item ids match.
 */
package com.valsaro.weshop.module.brand;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.io.Serializable;

public class MartShowItem extends BaseModel implements Serializable{

    @Expose
    @SerializedName("iid")
    public int mIId;

    @Expose
    @SerializedName("vid")
    public int mVId;

    @Expose
    @SerializedName("img")
    public String mImage;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("price")
    public int mPrice;

    @Expose
    @SerializedName("price_ori")
    public int mPriceOri;

    /**
     * BrandAdapter hides the discount text for values of 100 or more.
     */
    @Expose
    @SerializedName("discount")
    public int mDiscount;

    @Expose
    @SerializedName("stock")
    public int mStock;

    @Expose
    @SerializedName("status")
    public int mStatus;

    @Expose
    @SerializedName("label_img")
    public String mLabelImg;
    
    @Expose
    @SerializedName("event_type")
    public String mEventType;

    /**
     * Only mIId is compared, so items that differ in every other field are still equal; a null
     * argument or one that is not a MartShowItem gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MartShowItem)) {
            return false;
        }

        return mIId == ((MartShowItem) o).mIId;
    }
}
