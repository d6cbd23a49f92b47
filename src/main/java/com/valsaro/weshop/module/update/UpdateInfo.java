/*
 * Holds the update details that Gson maps from the update-check response, and crosses a Parcel as
 * a single JSON string.
 */
package com.valsaro.weshop.module.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseModel;

/*
 升级信息对象
 */
public class UpdateInfo extends BaseModel implements Parcelable {

    @Expose
    public String version;

    @Expose
    @SerializedName("download_url")
    public String downloadUrl;

    @Expose
    @SerializedName("update_log")
    public String updateLog;

    @Expose
    public boolean showToast;

    @Expose
    @SerializedName("confirm_desc")
    public String confirmDesc;

    @Expose
    @SerializedName("cancel_desc")
    public String cancelDesc;

    @Expose
    public int code;

    @Expose
    @SerializedName("update_title")
    public String updateTitle;

    @Expose
    @SerializedName("bg_img")
    public String bgImg;

    /**
     * Not among the intent extras that ForceUpdateDialogActivity reads; its download task sets
     * this to the final APK name with its leading slash, such as "/app.apk".
     */
    @Expose
    public String file;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel holds only the string from toJsonString, and CREATOR parses it back with the
        // application's Gson, so both sides must agree on the JSON field names.
        parcel.writeString(toJsonString());

    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return WeShopApplication.getApp().getGson().fromJson(in.readString(), UpdateInfo.class);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

}
