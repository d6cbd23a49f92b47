/*
 * Holds one distribution product, filled by Gson from snake_case JSON keys and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * order and matching types, because a Parcel carries no field names. CREATOR is the hook Android
 * uses to rebuild instances. onShell gives the sale state: 0 means not on sale, and the adapter
 * then identifies the product by fId; otherwise it is on sale and sId is used.
 */
package com.valsaro.weshop.module.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class DisProduct extends BaseModel implements Parcelable {
    /**
     * Distribution product id; the adapter matches rows on it and sends it as fx_pid when adding
     * the product.
     */
    @Expose
    @SerializedName("fx_pid")
    public String fId;

    /**
     * Id used once the product is on sale; the adapter overwrites it with the id returned after a
     * successful add.
     */
    @Expose
    @SerializedName("fx_sid")
    public String sId;

    @Expose
    @SerializedName("product_id")
    public String pId;

    @Expose
    @SerializedName("gmt_create")
    public long createTime;

    @Expose
    @SerializedName("brand_id")
    public String brandId;

    @Expose
    public String brand;

    @Expose
    public String title;

    @Expose
    public String desc;

    @Expose
    public String img;

    @Expose
    @SerializedName("max_price")
    public int maxPrice;

    @Expose
    @SerializedName("min_price")
    public int minPrice;

    @Expose
    @SerializedName("retail_price")
    public int retailPrice;

    /**
     * profit and retailProfitRatio are declared as strings, so the values are kept as text and
     * never parsed to numbers here.
     */
    @Expose
    public String profit;

    @Expose
    @SerializedName("on_sell")
    public int onShell; // 在售状态:0未在售,1在售

    @Expose
    @SerializedName("retail_profit")
    public int retailProfit;

    @Expose
    @SerializedName("retail_profit_ratio")
    public String retailProfitRatio;

    @Expose
    @SerializedName("cost_price")
    public double costPrice; // 成本价

    @Expose
    @SerializedName("suggest_price_max")
    public double suggestPriceMax;

    @Expose
    @SerializedName("suggest_price_min")
    public double suggestPriceMin;

    @Expose
    @SerializedName("show_price")
    public String showprice;

    /**
     * commission and newRetailPrice are the values a list row shows as average profit and
     * suggested price.
     */
    @Expose
    @SerializedName("commission")
    public double commission;// 分销均利

    @Expose
    @SerializedName("new_retail_price")
    public double newRetailPrice;// 新建售价

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in DisProduct(Parcel); adding or moving a field
        // means changing both, or every later value is read from the wrong position.
        dest.writeString(fId);
        dest.writeString(sId);
        dest.writeString(pId);
        dest.writeLong(createTime);
        dest.writeString(brandId);
        dest.writeString(brand);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(img);
        dest.writeInt(maxPrice);
        dest.writeInt(minPrice);
        dest.writeInt(retailPrice);
        dest.writeString(profit);
        dest.writeInt(onShell);
        dest.writeInt(retailProfit);
        dest.writeString(retailProfitRatio);
        dest.writeDouble(costPrice);
        dest.writeDouble(suggestPriceMax);
        dest.writeDouble(suggestPriceMin);
        dest.writeString(showprice);
    }

    /**
     * Package-private, so code outside this package rebuilds instances through CREATOR; the reads
     * must follow the exact sequence and types written by writeToParcel.
     */
    DisProduct(Parcel in) {
        this.fId = in.readString();
        this.sId = in.readString();
        this.pId = in.readString();
        this.createTime = in.readLong();
        this.brandId = in.readString();
        this.brand = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.img = in.readString();
        this.maxPrice = in.readInt();
        this.minPrice = in.readInt();
        this.retailPrice = in.readInt();
        this.profit = in.readString();
        this.onShell = in.readInt();
        this.retailProfit = in.readInt();
        this.retailProfitRatio = in.readString();
        this.costPrice = in.readDouble();
        this.suggestPriceMax = in.readDouble();
        this.suggestPriceMin = in.readDouble();
        this.showprice = in.readString();
    }

    /**
     * Leaves every field at its Java default until it is set.
     */
    public DisProduct() {
    }

    /**
     * Android looks this static field up by name to create single instances and typed arrays when
     * unparcelling.
     */
    public static final Creator<DisProduct> CREATOR = new Creator<DisProduct>() {
        @Override
        public DisProduct createFromParcel(Parcel source) {
            return new DisProduct(source);
        }

        @Override
        public DisProduct[] newArray(int size) {
            return new DisProduct[size];
        }
    };
}
