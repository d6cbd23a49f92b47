/*
 * Carries what is needed to open an IM chat as one Parcelable bean. It holds the peer's uid,
 * avatar and nick, an optional product (id, price, title and image), a moment id, an entry source,
 * and two flags for showing and for sending the product by default. Setters fill it and
 * writeToParcel flattens it into a Parcel. CREATOR rebuilds it through the package-private Parcel
 * constructor, which must read the fields in exactly the order they were written.
 */
package com.valsaro.weshop.module.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.weshop.base.BaseModel;

/**
 * 进入IM会话需要传入的参数JavaBean，Parcelable
 *
 */
public class C2CIMParams extends BaseModel implements Parcelable {

	private String mUid;

	private String mAvater;

	private String mNick;

	/**
	 * 商品ID
	 */
	private String mProductId;

	/**
	 * 分享的ID
	 */
	private String mMomentId;

	/**
	 * 商品价格
	 */
	private String mProductShowPrice;

	/**
	 * 商品的标题
	 */
	private String mProductDesc;

	/**
	 * 商品的图片
	 */
	private String mProductImg;

	/**
	 * 进入来源，如消息中心
	 */
	private String from;
	/**
	 * 是否显示商品栏
	 */
	private boolean isShowProudct;
	/**
	 * 是否默认发送商品
	 */
	private boolean isSendProudct;

	
	public void setmUid(String mUid) {
		this.mUid = mUid;
	}

	public void setmAvater(String mAvater) {
		this.mAvater = mAvater;
	}

	public void setmNick(String mNick) {
		this.mNick = mNick;
	}

	public void setmProductId(String mProductId) {
		this.mProductId = mProductId;
	}

	public void setmMomentId(String mMomentId) {
		this.mMomentId = mMomentId;
	}

	public void setmProductShowPrice(String mProductShowPrice) {
		this.mProductShowPrice = mProductShowPrice;
	}

	public void setmProductDesc(String mProductDesc) {
		this.mProductDesc = mProductDesc;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setShowProudct(boolean isShowProudct) {
		this.isShowProudct = isShowProudct;
	}

	public void setSendProudct(boolean isSendProudct) {
		this.isSendProudct = isSendProudct;
	}

	public String getmUid() {
		return mUid;
	}

	public String getmAvater() {
		return mAvater;
	}

	public String getmNick() {
		return mNick;
	}

	public String getmProductId() {
		return mProductId;
	}
	
	public String getmMomentId() {
		return mMomentId;
	}
	

	public String getmProductShowPrice() {
		return mProductShowPrice;
	}
	
	public String getmProductDesc() {
		return mProductDesc;
	}
	

	public String getFrom() {
		return from;
	}
	
	public boolean isShowProudct() {
		return isShowProudct;
	}

	public boolean isSendProudct() {
		return isSendProudct;
	}
	
	/**
	 * A ready value for setFrom that marks the chat as opened from the message center.
	 */
	public static final String FROM_MESSAGE_CENTER = "message_center";

	public String getmProductImg() {
		return mProductImg;
	}

	public void setmProductImg(String mProductImg) {
		this.mProductImg = mProductImg;
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing special is written into the Parcel, only strings and bytes.
		return 0;
	}

	/**
	 * Writes nine strings and then two bytes. Any new field must take the same position here and
	 * in the Parcel constructor, or every later field is read into the wrong member.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mUid);
		dest.writeString(this.mAvater);
		dest.writeString(this.mNick);
		dest.writeString(this.mProductId);
		dest.writeString(this.mMomentId);
		dest.writeString(this.mProductShowPrice);
		dest.writeString(this.mProductDesc);
		dest.writeString(this.mProductImg);
		dest.writeString(this.from);
		// Each flag is stored as a byte, 1 for true and 0 for false.
		dest.writeByte(isShowProudct ? (byte) 1 : (byte) 0);
		dest.writeByte(isSendProudct ? (byte) 1 : (byte) 0);
	}

	public C2CIMParams() {
	}

	/**
	 * Reads the fields back in the same order writeToParcel wrote them. The readers treat any byte
	 * other than 1 as false.
	 */
	C2CIMParams(Parcel in) {
		this.mUid = in.readString();
		this.mAvater = in.readString();
		this.mNick = in.readString();
		this.mProductId = in.readString();
		this.mMomentId = in.readString();
		this.mProductShowPrice = in.readString();
		this.mProductDesc = in.readString();
		this.mProductImg = in.readString();
		this.from = in.readString();
		this.isShowProudct = in.readByte() == 1;
		this.isSendProudct = in.readByte() == 1;
	}

	/**
	 * The Parcelable machinery finds this public static field by the name CREATOR. newArray builds
	 * typed arrays, for example when a whole array of these is unparcelled.
	 */
	public static final Parcelable.Creator<C2CIMParams> CREATOR = new Parcelable.Creator<C2CIMParams>() {
		@Override
		public C2CIMParams createFromParcel(Parcel source) {
			return new C2CIMParams(source);
		}

		@Override
		public C2CIMParams[] newArray(int size) {
			return new C2CIMParams[size];
		}
	};
}
