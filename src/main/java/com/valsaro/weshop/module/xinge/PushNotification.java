/*
 * Data model for a message delivered through the XG push service. Gson fills its fields from the
 * message JSON, and the object is then parcelled so it can ride inside an alarm broadcast until it
 * is shown. The int type selects where a tap leads. Two static builders make instances in code,
 * such as an unpaid-order reminder of type 7 with source "unpaid".
 */
package com.valsaro.weshop.module.xinge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.ads.Ads;

/**
 * 信鸽下发的消息中的数据格式
 *
 */
public class PushNotification extends BaseModel implements Parcelable {

	/**
	 * PushNotificationInvoke treats 4 (download), 200 (ads) and 400 (IM) specially; every other
	 * value, including 7, opens SplashActivity with "aactivity" set to "home".
	 */
	public static final int TYPE_OPEN_WEB = 1;
	public static final int TYPE_OPEN_HOME = 2;
	public static final int TYPE_OPEN_MINE = 3;
	public static final int TYPE_OPEN_DOWNLOAD = 4;
	public static final int TYPE_OPEN_MARTSHOW = 5;
	public static final int TYPE_GET_NOTIFICATION_COUNT = 6;
	public static final int TYPE_OPEN_UNPAY = 7;
	public static final int TYPE_OPEN_PRODUCT = 8;
	public static final int TYPE_OPEN_CATEGORY = 9;
	public static final int TYPE_OPEN_TAB = 10;
	public static final int TYPE_OPEN_FAVOR = 11;

	public static final int TYPE_EMAIL_VERIFIED = 100;
	public static final int TYPE_USER_UPDATE = 101;

	public static final int TYPE_OPEN_ADS = 200;

	public static final int TYPE_OPEN_IM = 400;// IM消息


	@Expose
	public int type;

	@Expose
	public String title;

	@Expose
	public String desc;

	@Expose
	public String target;

	@Expose
	public String data;

	@Expose
	public int silent;

	@Expose
	public String color;// 6位高亮字颜色

	@Expose
	public String source;

	@Expose
	public String ver;// target指定的版本
	
	@Expose
	@SerializedName("custom_data")
	public Ads ads;
	
	public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
		@Override
		public PushNotification createFromParcel(Parcel in) {
			return new PushNotification(in);
		}

		@Override
		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};
	@Expose
	@SerializedName("img")
	public String mImg;

	@Expose
	@SerializedName("push_type")
	public String mPushType;

	/**
	 * Sets no target, data or image; with mImg null, show posts it at once instead of waiting for
	 * an image load.
	 */
	public static PushNotification buildNoParamNotification(int type, String title, String desc){
		PushNotification pushNotification = new PushNotification();
		pushNotification.type = type;
		pushNotification.title = title;
		pushNotification.desc = desc;
		pushNotification.source = "";
		return pushNotification;
	}

	public static PushNotification buildUnpayNotification(){
		PushNotification pushNotification = buildNoParamNotification(PushNotification.TYPE_OPEN_UNPAY, "订单超时提醒", "您有待支付的订单即将超时关闭，请及时支付哦！");
		pushNotification.source = "unpaid";
		return pushNotification;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PushNotification() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
	 * changing both, or every later field is read from the wrong slot.
	 */
	public PushNotification(Parcel in) {
		type = in.readInt();
		title = in.readString();
		desc = in.readString();
		target = in.readString();
		data = in.readString();
		silent = in.readInt();
		color = in.readString();
		source = in.readString();
		ver = in.readString();
		// Read with the Ads class loader; writeParcelable needs ads to be Parcelable itself.
		ads = in.readParcelable(Ads.class.getClassLoader());
		mImg = in.readString();
		mPushType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(target);
		dest.writeString(data);
		dest.writeInt(silent);
		dest.writeString(color);
		dest.writeString(source);
		dest.writeString(ver);
		dest.writeParcelable(ads, flags);
		dest.writeString(mImg);
		dest.writeString(mPushType);

	}
}
