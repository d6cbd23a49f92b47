package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class FollowingItem extends BaseModel {

    @Expose
    @SerializedName("uid")
    public String mUid;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("nick")
    public String mNick;

    @Expose
    @SerializedName("introduce")
    public String mIntroduce;

    @Expose
    @SerializedName("is_followed")
    public int mIsFollowed;

    @Expose
    @SerializedName("verification_type")
    public int mVerifyType;

    @Expose
    @SerializedName("verification_text")
    public String mVerifyText;

    /**
     * Empty, "*" or a string whose first character becomes the group; FollowingAdapter handles
     * each case differently.
     */
    @Expose
    @SerializedName("pinyin")
    public String mPinyin;
}
