/*
 * Holds one product record parsed from JSON by Gson and passes it between Android components as a
 * Parcelable. Gson fills the @Expose fields by their serialized names, while mEditType carries no
 * @Expose and starts at -1 from its initializer. The parcel constructor and writeToParcel move
 * every field in one shared sequence, so the two must change together. getDisProduct derives a
 * DisProduct from a subset of the sourcing and pricing fields.
 */
package com.valsaro.weshop.module.myproducts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.distribution.DisProduct;

public class ProductModle extends BaseModel implements Parcelable {// 我的商品/已发布商品

    @Expose
    @SerializedName("price_min")
    public double minPrice;

    @Expose
    @SerializedName("price_max")
    public double maxPrice;

    @Expose
    @SerializedName("cost_price")
    public double costPrice;

    @Expose
    @SerializedName("suggest_price_min")
    public double suggestPriceMin;

    @Expose
    @SerializedName("suggest_price_max")
    public double suggestPriceMax;

    // 佣金
    @Expose
    @SerializedName("commission")
    public double commission;

    @Expose
    @SerializedName("product_id")
    public String pId;

    @Expose
    @SerializedName("fx_sid")
    public String sId;

    @Expose
    @SerializedName("fx_pid")
    public String fId;

    @Expose
    public String detail;

    @Expose
    public String title;

    @Expose
    public int type;

    @Expose
    public String img;

    @Expose
    @SerializedName("show_price")
    public String priceShow;

    @Expose
    @SerializedName("show_profit")
    public String profitShow;

    @Expose
    public int stock;

    @Expose
    public int status;

    @Expose
    @SerializedName("gmt_create")
    public long createTime;

    @Expose
    public double profit;

    @Expose
    public String brand;

    @Expose
    @SerializedName("profit_operator")
    public int profitType;

    @Expose
    @SerializedName("retail_profit")
    public int retailProfit;

    @Expose
    @SerializedName("retail_profit_ratio")
    public String retailProfitRatio;

    // 货品编辑类型
    public int mEditType = -1;

    @Expose
    @SerializedName("new_retail_price")
    public double newRetailPrice;

    public ProductModle() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Commission and newRetailPrice
     * come last even though commission is declared earlier, so a new field must be added at the
     * same position in both methods, or every later read will be shifted. mEditType is read here
     * as well, so a value set before passing survives the trip.
     */
    protected ProductModle(Parcel in) {
        minPrice = in.readDouble();
        maxPrice = in.readDouble();
        costPrice = in.readDouble();
        suggestPriceMin = in.readDouble();
        suggestPriceMax = in.readDouble();
        pId = in.readString();
        sId = in.readString();
        fId = in.readString();
        detail = in.readString();
        title = in.readString();
        type = in.readInt();
        img = in.readString();
        priceShow = in.readString();
        profitShow = in.readString();
        stock = in.readInt();
        status = in.readInt();
        createTime = in.readLong();
        profit = in.readDouble();
        brand = in.readString();
        profitType = in.readInt();
        retailProfit = in.readInt();
        retailProfitRatio = in.readString();
        mEditType = in.readInt();
        commission = in.readDouble();
        newRetailPrice = in.readDouble();
    }

    /**
     * Android uses this to rebuild instances on the receiving side; newArray returns an array of
     * the requested size with every slot null.
     */
    public static final Creator<ProductModle> CREATOR = new Creator<ProductModle>() {
        @Override
        public ProductModle createFromParcel(Parcel in) {
            return new ProductModle(in);
        }

        @Override
        public ProductModle[] newArray(int size) {
            return new ProductModle[size];
        }
    };

    /**
     * Builds a new DisProduct on each call from the fx ids, image, brand, title, retail profit
     * fields, cost price and suggested price range. Every other field, such as stock, status and
     * both min and max price, is left at DisProduct's own defaults.
     */
    public DisProduct getDisProduct() {
        DisProduct disProduct = new DisProduct();
        disProduct.fId = fId;
        disProduct.sId = sId;
        disProduct.img = img;
        disProduct.brand = brand;
        disProduct.title = title;
        disProduct.retailProfit = retailProfit;
        disProduct.retailProfitRatio = retailProfitRatio;
        disProduct.costPrice = costPrice;
        disProduct.suggestPriceMax = suggestPriceMax;
        disProduct.suggestPriceMin = suggestPriceMin;

        return disProduct;
    }

    /**
     * Returns 0 because only primitives and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. writeString accepts null, so null text fields come back as
     * null on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(minPrice);
        dest.writeDouble(maxPrice);
        dest.writeDouble(costPrice);
        dest.writeDouble(suggestPriceMin);
        dest.writeDouble(suggestPriceMax);
        dest.writeString(pId);
        dest.writeString(sId);
        dest.writeString(fId);
        dest.writeString(detail);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(img);
        dest.writeString(priceShow);
        dest.writeString(profitShow);
        dest.writeInt(stock);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeDouble(profit);
        dest.writeString(brand);
        dest.writeInt(profitType);
        dest.writeInt(retailProfit);
        dest.writeString(retailProfitRatio);
        dest.writeInt(mEditType);
        dest.writeDouble(commission);
        dest.writeDouble(newRetailPrice);
    }
}
