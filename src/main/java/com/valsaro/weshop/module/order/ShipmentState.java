/*
 * Gson model for one step of a tracking trace: a description and a timestamp in seconds, ordered
 * by that timestamp and formatted for display.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShipmentState extends BaseModel implements Comparable<ShipmentState> {
    @Expose
    @SerializedName("desc")
    public String mDesc;
    @Expose
    @SerializedName("create")
    public long mTime;

    /**
     * Orders steps ascending by mTime; equal times compare as 0.
     */
    @Override
    public int compareTo(ShipmentState another) {
        int result = 0;
        if (mTime > another.mTime) {
            result = 1;
        } else if (mTime < another.mTime) {
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }

    public String getDisplayTime() {
        return getDisplayTime("yyyy年MM月dd日 HH:mm");
    }

    public String getDisplayTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Seconds are scaled to milliseconds, so an mTime of 60 is one minute past the epoch,
        // formatted in the device's default time zone.
        return sdf.format(new Date(mTime * 1000));

    }
}
