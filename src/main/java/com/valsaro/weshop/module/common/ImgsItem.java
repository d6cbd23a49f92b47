/*
 * Model of an image attached to a post: server id, url and tags parsed by Gson, plus local paths
 * and an optional filter kept only in memory. It is Parcelable together with its nested InerTag
 * type, whose list is written as a typed list and rebuilt with InerTag.CREATOR. getBitmapUrl picks
 * the remote url when one is set and the local file otherwise.
 */
package com.valsaro.weshop.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Only mImgID, mUrl, mTags and filePath are parcelled; originPath, uploadUri and mGPUImageFilter are
 * lost across a parcel.
 */
public class ImgsItem extends BaseModel implements Parcelable {

	/**
	 * Starts as an empty string rather than null.
	 */
	public String originPath = "";

	@Expose
	@SerializedName("img_id")
	public String mImgID;

	@Expose
	@SerializedName("url")
	public String mUrl;
	
	@Expose
	@SerializedName("tags")
	public List<InerTag> mTags; 
	
	public String filePath;
	
	public String uploadUri;
	public GPUImageFilter mGPUImageFilter;

	/**
	 * A tag placed on the picture; pic_x and pic_y arrive as strings, while x and y are plain ints
	 * that are neither parsed by Gson nor parcelled.
	 */
	public static class InerTag extends BaseModel implements Parcelable{
		@Expose
		@SerializedName("tag_detail_id")
		public String mTagDetailId;
		
		@Expose
		@SerializedName("tag_id")
		public String mTagId;
		
		@Expose
		@SerializedName("tag_name")
		public String mTagName;
		
		@Expose
		@SerializedName("pic_x")
		public String mPicX;
		
		@Expose
		@SerializedName("pic_y")
		public String mPicY;
		

		@Expose
		@SerializedName("type")
		public int type;

		@Expose
		@SerializedName("topic_id")
		public int mTopicId;
		
		public int x;
		public int y;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the read order in InerTag(Parcel), because a parcel carries
			// no field names.
			dest.writeString(this.mTagDetailId);
			dest.writeString(this.mTagId);
			dest.writeString(this.mTagName);
			dest.writeString(this.mPicX);
			dest.writeString(this.mPicY);
			dest.writeInt(this.type);
			dest.writeInt(this.mTopicId);
		}

		public InerTag() {
		}

		InerTag(Parcel in) {
			this.mTagDetailId = in.readString();
			this.mTagId = in.readString();
			this.mTagName = in.readString();
			this.mPicX = in.readString();
			this.mPicY = in.readString();
			this.type = in.readInt();
			this.mTopicId = in.readInt();
		}
		
		public static final Parcelable.Creator<InerTag> CREATOR = new Parcelable.Creator<InerTag>() {
			public InerTag createFromParcel(Parcel source) {
				return new InerTag(source);
			}

			public InerTag[] newArray(int size) {
				return new InerTag[size];
			}
		};
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mImgID);
		dest.writeString(this.mUrl);
		// Paired with createTypedArrayList in the Parcel constructor; a null list is written as a
		// null marker and reads back as null.
		dest.writeTypedList(mTags);
		dest.writeString(filePath);
	}

	public ImgsItem() {
	}

	protected ImgsItem(Parcel in) {
		this.mImgID = in.readString();
		this.mUrl = in.readString();
		this.mTags = in.createTypedArrayList(InerTag.CREATOR);
		this.filePath = in.readString();
	}

	public static final Parcelable.Creator<ImgsItem> CREATOR = new Parcelable.Creator<ImgsItem>() {
		public ImgsItem createFromParcel(Parcel source) {
			return new ImgsItem(source);
		}

		public ImgsItem[] newArray(int size) {
			return new ImgsItem[size];
		}
	};
	
	/**
	 * 获取图片的bitmap url，没有url时返回本地文件路径
	 */
	public String getBitmapUrl() {
		// Only null falls back, so an empty mUrl is returned as is: mUrl "" with filePath
		// "/sdcard/a.jpg" yields "".
		return mUrl != null ? mUrl : filePath;
	}
}
