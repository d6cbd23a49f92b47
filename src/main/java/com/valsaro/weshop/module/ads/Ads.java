/*
 * Holds one ad or banner entry as read from JSON through Gson annotations: image, text, size,
 * display window, version and login gates, and a target string that decides where a tap leads.
 * isAvailable decides whether the entry should be shown, using the login state, the server clock
 * and, for http targets, whether the device can open the URI in data. AdsHandlerChain reads target
 * and ver to route a tapped ad. equals compares only part of the fields. The Parcelable code packs
 * fields into fixed-order int and String arrays plus two longs, so the writer and CREATOR must
 * change together.
 */
package com.valsaro.weshop.module.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.utils.ServerTime;

public class Ads extends BaseModel implements Parcelable {

    /**
     * Values expected in target; AdsHandlerChain passes target to each handler's match, so a
     * string here only has an effect if some handler matches it.
     */
    public final static String TARGET_HOME = "home";
    public final static String TARGET_ITEM_DETAIL = "detail";
    public final static String TARGET_TUAN = "tuan";
    public final static String TARGET_TUAN_LIST = "tuan_list";
    public final static String TARGET_MESSAGE = "message";
    public final static String TARGET_MINE = "mine";
    public final static String TARGET_CART_MINE = "cart_mine";
    public final static String TARGET_CART = "cart";
    public final static String TARGET_WITHDRAW = "withdraw";
    public final static String TARGET_PROFILE = "profile";
    public final static String TARGET_ORDER_DETAIL = "order_detail";
    public final static String TARGET_ORDER_LIST = "order_list";
    public final static String TARGET_REFUND_DETAIL = "refund_detail";
    public final static String TARGET_SHELL = "shell";
    public final static String TARGET_COUPON = "coupon";
    public final static String TARGET_PRODUCT_DETAIL = "product_detail";
    public final static String TARGET_PRODUCT_SHARE = "share";
    public final static String TARGET_ADDRESS = "delivery_address";
    public final static String TARGET_MARTSHOW = "martshow";
    public final static String TARGET_MART_SHOW_TOMORROW = "martshow_tomorrow";
    public final static String TARGET_BIND_BANK = "bind_bank";
    public final static String TARGET_ACCOUNT = "account";
    public final static String TARGET_MYPRODUCT = "my_product";
    public final static String TARGET_MYFEE = "my_fee";
    public final static String TARGET_ORDER_MANAGER = "order_manager";
    public final static String TARGET_REFUND_MANAGER = "refund_manager";
    public final static String TARGET_FX_MAKET = "fx_market";
    public final static String TARGET_PRODUCT_ADD = "product_add";
    public final static String TARGET_VERIFY_NAME = "verify_name";
    public final static String TARGET_SHOP_MANAGER = "shop_manager";
    public final static String TARGET_SETTING = "setting";
    public static final String TARGET_PRODUCT_FX_EDIT = "product_edit_fx";
    public static final String TARGET_PRODUCT_ZY_EDIT = "product_edit_zy";
    public static final String TARGET_PRODUCT_FX_MART_EDIT = "product_edit_fx_mart";
    public static final String TARGET_PRODUCT_FX_DEL = "product_del_fx";
    public static final String TARGET_PRODUCT_ZY_DEL = "product_del_zy";
    public static final String TARGET_PRODUCT_FX_OFFSHELL = "product_offshell_fx";
    public static final String TARGET_PRODUCT_ZY_OFFSHELL = "product_offshell_zy";
    public static final String TARGET_PRODUCT_FX_ONSHELL = "product_onshell_fx";
    public static final String TARGET_PRODUCT_FX_ONSHELL_SHARE = "product_onshell_share_fx";
    public static final String TARGET_PRODUCT_ZY_ONSHELL = "product_onshell_zy";

    @Expose
    public String img;
    @Expose
    public String target;
    @Expose
    public String desc;
    @Expose
    public int width;
    @Expose
    public int height;
    /**
     * begin and end bound the display window that isAvailable checks against
     * ServerTime.secondsSince(0); when either is 0 the window is ignored and the ad counts as
     * always in range.
     */
    @Expose
    public long begin;
    @Expose
    public long end;
    /**
     * When non-empty, AdsHandlerChain.handleAds compares it with the installed version name and
     * refuses to route the ad if the app is older.
     */
    @Expose
    public String ver;
    @Expose
    public int login;
    /**
     * For targets starting with http, isAvailable parses this as a URI and asks the package
     * manager whether some activity can view it.
     */
    @Expose
    public String data;
    @Expose
    public int type;
    @Expose
    public int mid;
    @Expose
    public int iid;
    @Expose
    public int sid;
    @Expose
    public int rid;
    @Expose
    public int position;
    @Expose
    public String flag;
    @Expose
    public String title;
    @Expose
    public String oid;
    @Expose
    public String bg;
    @Expose
    @SerializedName("main_title")
    public String mainTitle;
    @Expose
    @SerializedName("main_bg")
    public String mainBg;
    /**
     * 投放来源
     */
    @Expose
    public String source;
    /**
     * 剩余时间
     */
    @Expose
    @SerializedName("show_left_time")
    public int mShowLeftTime;
    /**
     * Neither subTitle nor mMaxShowTime below is written by writeToParcel, so after a Parcel round
     * trip subTitle is null and mMaxShowTime is back to its Integer.MAX_VALUE initializer.
     */
    @Expose
    @SerializedName("subtitle")
    public String subTitle;
    /**
     * 最大展示次数
     */
    @Expose
    @SerializedName("max_show_time")
    public int mMaxShowTime = Integer.MAX_VALUE;

    /**
     * Only img, target, desc, begin, end, ver, login, data and type are compared; two entries that
     * differ only in size, ids, titles, position or source count as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Ads) {
            Ads ads = (Ads) o;
            if ((TextUtils.equals(img, ads.img))
                    && TextUtils.equals(target, ads.target) && TextUtils.equals(desc, ads.desc) && begin == ads.begin && end == ads.end && TextUtils.equals(ver, ads.ver)
                    && login == ads.login && TextUtils.equals(data, ads.data) && type == ads.type)
                result = true;
        }
        return result;
    }


    /**
     * 是否处于有效期内
     */
    public boolean isAvailable() {
        // Starts as visible and is turned off by the first gate that fails: login rule, then time
        // window, then the http/URI check.
        boolean result = true;
        // With login == -1, the ad is hidden whenever WeShopApplication.getApp().isLogin() is true.
        if (login == -1 && WeShopApplication.getApp().isLogin())
            result = false;
        else {
            long currentTime = ServerTime.secondsSince(0);

            // Example: begin=100, end=200 and a server time of 250 make end < currentTime, so the
            // ad is hidden; begin=0 skips the check whatever end is.
            if (begin != 0 && end != 0 && (begin > currentTime || end < currentTime))
                result = false;
            else {
                // target must be non-null here because startsWith is called on it; targets not
                // starting with http skip the URI check and stay visible.
                if (target.startsWith("http")) {
                    //当前手机无该安装APP
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(data);
                            i.setData(uri);
                            // When an installed activity can handle data, the ad is reported
                            // unavailable; an empty data leaves the result true.
                            if (i.resolveActivity(WeShopApplication.getApp().getPackageManager()) != null) {
                                result = false;
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            // A parse or lookup failure also hides the ad rather than letting the
                            // exception escape.
                            result = false;

                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format: 10 ints, 12 strings, then begin and end; CREATOR reads in
        // exactly this order and by these indices.
        dest.writeIntArray(new int[]{login, type, mShowLeftTime, mid, iid, sid, rid, position, width, height});
        dest.writeStringArray(new String[]{img, target, desc, ver,
                data, flag, title, oid, bg, mainTitle, mainBg, source});
        dest.writeLong(begin);
        dest.writeLong(end);
    }

    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel source) {
            // The array length must equal the written length of 10, since Parcel.readIntArray
            // throws when the lengths differ.
            int[] ints = new int[10];
            Ads ad = new Ads();
            source.readIntArray(ints);
            ad.login = ints[0];
            ad.type = ints[1];
            ad.mShowLeftTime = ints[2];
            ad.mid = ints[3];
            ad.iid = ints[4];
            ad.sid = ints[5];
            ad.rid = ints[6];
            ad.position = ints[7];
            ad.width = ints[8];
            ad.height = ints[9];
            // Same rule for strings: 12 slots, indices matching the order in writeToParcel.
            String[] strings = new String[12];
            source.readStringArray(strings);
            ad.img = strings[0];
            ad.target = strings[1];
            ad.desc = strings[2];
            ad.ver = strings[3];
            ad.data = strings[4];
            ad.flag = strings[5];
            ad.title = strings[6];
            ad.oid = strings[7];
            ad.bg = strings[8];
            ad.mainTitle = strings[9];
            ad.mainBg = strings[10];
            ad.source = strings[11];
            // begin and end are read last because they were written after both arrays.
            ad.begin = source.readLong();
            ad.end = source.readLong();
            return ad;
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };

}
