/*
 * Holds a product's SKU data, filled by Gson from three JSON maps, and answers stock and naming
 * queries over it. mRawId maps each kind id to its value ids, mRawKV maps "k"+kindId and
 * "v"+valueId to display names, and mRawStock maps keys built from "v"-prefixed value ids to Stock
 * entries. getKinds lazily builds Kind and Value objects from the first two maps. Callers pass
 * chosen Values back to the stock methods, which keep every stock key that contains all of them.
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SKU extends BaseModel {

    /**
     * Built on the first getKinds call and reused after that.
     */
    private List<SKU.Kind> mKinds;
    @Expose
    @SerializedName("sku_id_map")
    public LinkedHashMap<String, List<Integer>> mRawId;
    @Expose
    @SerializedName("sku_kv_map")
    public LinkedHashMap<String, String> mRawKV;
    @Expose
    @SerializedName("sku_stock_map")
    public LinkedHashMap<String, SKU.Stock> mRawStock;

    /**
     * Returns the value ids of the first kind in mRawId's insertion order, or null when the map is
     * absent or empty.
     */
    public List<Integer> getFirstKindIds() {
        if (mRawId != null) {
            Set<Map.Entry<String, List<Integer>>> entrySet = mRawId.entrySet();
            Iterator<Map.Entry<String, List<Integer>>> it = entrySet.iterator();
            if (it.hasNext()) {
                Map.Entry<String, List<Integer>> entry = it.next();
                return entry.getValue();
            } else {
                return null;
            }
        } else
            return null;
    }

    public String getNames(String initValue) {
        String name = "";
        // Drops the first character and splits on "v": "v3v7" gives ["3","7"], which are looked up
        // as "v3" and "v7" and joined as "name3/name7".
        String[] values = initValue.substring(1, initValue.length()).split("v");
        final int count = values.length;
        for (int i = 0; i < count; i++) {
            name += mRawKV.get("v" + values[i]) + "/";
        }
        return name.substring(0, name.length() - 1);
    }

    /**
     * Creates one Kind per mRawId entry and fills it with Values named through mRawKV, keeping map
     * order.
     */
    private void prepare() {
        mKinds = new ArrayList<>();
        if (mRawId != null) {
            for (Map.Entry<String, List<Integer>> entry : mRawId.entrySet()) {
                Kind kind = new Kind(entry.getKey(), mRawKV.get("k" + entry.getKey()));
                for (int vid : entry.getValue()) {
                    Value v = new Value(kind, vid, mRawKV.get("v" + vid));
                    kind.mValues.add(v);
                }
                mKinds.add(kind);
            }
        }
    }

    public List<Kind> getKinds() {
        if (mKinds == null) {
            prepare();
        }
        return mKinds;
    }

    /**
     * Returns the first matching entry in mRawStock order, or null if none matches; an empty list
     * matches the first entry.
     */
    public Stock getSingleStock(List<Value> values) {
        for (Map.Entry<String, Stock> entry : mRawStock.entrySet()) {
            String key = entry.getKey();
            boolean matchesAll = true;
            for (Value value : values) {
                // An id matches when "v"+id ends the key or is followed by "v", so id 3 matches
                // "v3v7" but not "v37", and id 37 does not match "v3v7".
                if ((!key.contains("v" + value.mValueId + "v")) && (!key.endsWith("v" + value.mValueId))) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Sums mStock over the matching entries, so choosing values for only some kinds totals all
     * combinations of the other kinds.
     */
    public int getStock(List<Value> values) {
        int stock = 0;
        for (Map.Entry<String, Stock> entry : mRawStock.entrySet()) {
            String key = entry.getKey();
            boolean matchesAll = true;
            for (Value value : values) {
                if ((!key.contains("v" + value.mValueId + "v")) && (!key.endsWith("v" + value.mValueId))) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                stock += entry.getValue().mStock;
            }
        }
        return stock;
    }

    /**
     * Uses the same matching as getStock but returns the matching entries in map order.
     */
    public List<Stock> getStocks(List<Value> values) {
        List<Stock> s = new ArrayList<>();
        for (Map.Entry<String, Stock> entry : mRawStock.entrySet()) {
            String key = entry.getKey();
            boolean matchesAll = true;
            for (Value value : values) {
                if ((!key.contains("v" + value.mValueId + "v")) && (!key.endsWith("v" + value.mValueId))) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                s.add(entry.getValue());
            }
        }
        return s;
    }

    public int getStock() {
        int stock = 0;
        for (Map.Entry<String, Stock> entry : mRawStock.entrySet()) {
            stock += entry.getValue().mStock;
        }
        return stock;
    }

    /**
     * Inner class, created only by prepare.
     */
    public class Kind {
        List<Value> mValues;
        private String mKindId;

        public String mKindName;

        Kind(String id, String name) {
            mValues = new ArrayList();
            mKindId = id;
            mKindName = name;
        }

        public List<Value> getValues() {
            return mValues;
        }
    }

    public class Stock {
        @Expose
        @SerializedName("sku_id")
        public int mId;
        @Expose
        @SerializedName("price")
        public int mPrice;
        @Expose
        @SerializedName("origin_price")
        public int mPriceOrig;
        @Expose
        @SerializedName("stock")
        public int mStock;

        @Expose
        public String promotion;

        @Expose
        public int promotion_price;

    }

    /**
     * Ties a value id and name to its Kind; the stock queries match on mValueId.
     */
    public class Value {
        public SKU.Kind mKind;
        public int mValueId;
        public String mValueName;

        Value(SKU.Kind kind, int valueId, String valueName) {
            mKind = kind;
            mValueId = valueId;
            mValueName = valueName;
        }
    }

}
