/*
 * Holds the user profile returned by the server, mapped from JSON by Gson through the
 * @SerializedName keys. It is also Parcelable so it can be passed between Android components.
 * getBalanceString formats the balance, which is stored as an integer number of cents, as a
 * two-decimal string. The nested MultiSign holds the phone-verified and email-verified flags.
 */
package com.valsaro.weshop.module.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.math.BigDecimal;

public class UserInfoModel extends BaseModel implements Parcelable {

    @Expose
    @SerializedName("uid")
    public int mUId;

    @Expose
    @SerializedName("nick")
    public String mNick;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("baby_gender")
    public int mBabyGender;

    @Expose
    @SerializedName("baby_birthday")
    public long mBabyBirthday;

    // 用户类型
    @Expose
    @SerializedName("user_tag")
    public int mUserTag;

    @Expose
    @SerializedName("baby_name")
    public String mBabyName;

    @Expose
    @SerializedName("grade")
    public int mGrade;

    // 余额，单位为分
    @Expose
    @SerializedName("balance")
    public int mBalance;

    @Expose
    @SerializedName("point")
    public int mPoint;

    @Expose
    @SerializedName("tel")
    public String mTelephone;

    @Expose
    @SerializedName("email")
    public String mEmail;

    // 消息数
    @Expose
    @SerializedName("message_cnt")
    public int mMessageCnt;

    // 待付款
    @Expose
    @SerializedName("wait_for_pay")
    public int mWaitForPay;

    // 待发货
    @Expose
    @SerializedName("wait_for_ship")
    public int mWaitForShip;

    // 待收货
    @Expose
    @SerializedName("wait_for_receive")
    public int mWaitForReceive;

    // 待评价
    @Expose
    @SerializedName("wait_for_rate")
    public int mWaitForRate;

    @Expose
    @SerializedName("fav_event_count")
    public int mFavorEventCount;

    @Expose
    @SerializedName("fav_item_count")
    public int mFavorItemCount;

    @Expose
    @SerializedName("gender_age_key")
    public int mGenderAgeKey;

    @Expose
    @SerializedName("alipay")
    public String mAliPay;

    @Expose
    @SerializedName("multi_sign")
    public MultiSign mMultiSign;

    public UserInfoModel() {
    }

    /**
     * Divides the cent amount by 100, keeping two decimals and rounding half up. For example,
     * 12345 gives "123.45", 5 gives "0.05" and -150 gives "-1.50".
     */
    public String getBalanceString() {
        return new BigDecimal(mBalance).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order: ten ints, then three
     * strings. Both array sizes and slot orders must change together with writeToParcel. Avatar,
     * baby fields, favourite counts, alipay, gender_age_key and mMultiSign are not in the parcel
     * and come back as their defaults.
     */
    public UserInfoModel(Parcel source) {

        final int[] userStatic = new int[10];
        source.readIntArray(userStatic);
        mUId = userStatic[0];
        mGrade = userStatic[1];
        mBalance = userStatic[2];
        mPoint = userStatic[3];
        mWaitForPay = userStatic[4];
        mWaitForShip = userStatic[5];
        mWaitForReceive = userStatic[6];
        mWaitForRate = userStatic[7];
        mUserTag = userStatic[8];
        mMessageCnt = userStatic[9];

        final String[] userStringStatic = new String[3];
        source.readStringArray(userStringStatic);
        mEmail = userStringStatic[0];
        mNick = userStringStatic[1];
        mTelephone = userStringStatic[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The slot order here fixes the indexes used by the Parcel constructor above.
        dest.writeIntArray(new int[]{mUId, mGrade, mBalance, mPoint, mWaitForPay,
                mWaitForShip, mWaitForReceive, mWaitForRate, mUserTag, mMessageCnt});
        dest.writeStringArray(new String[]{mEmail, mNick, mTelephone});
    }

    /**
     * Android calls this to rebuild UserInfoModel instances from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UserInfoModel> CREATOR = new Parcelable.Creator<UserInfoModel>() {

        @Override
        public UserInfoModel createFromParcel(Parcel source) {
            return new UserInfoModel(source);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }

    };

    public static class MultiSign extends BaseModel implements Parcelable {

        @Expose
        @SerializedName("phone_verified")
        public boolean mTelephoneVerified;

        @Expose
        @SerializedName("email_verified")
        public boolean mEmailVerified;

        public MultiSign() {

        }

        /**
         * Reads the two flags in the order writeToParcel writes them: phone first, then email.
         */
        public MultiSign(Parcel source) {
            final boolean[] userStatic = new boolean[2];
            source.readBooleanArray(userStatic);
            mTelephoneVerified = userStatic[0];
            mEmailVerified = userStatic[1];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBooleanArray(new boolean[]{mTelephoneVerified, mEmailVerified});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<MultiSign> CREATOR = new Parcelable.Creator<MultiSign>() {

            @Override
            public MultiSign createFromParcel(Parcel source) {
                return new MultiSign(source);
            }

            @Override
            public MultiSign[] newArray(int size) {
                return new MultiSign[size];
            }
        };
    }
}
