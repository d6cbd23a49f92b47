/*
 * Gson model for one notice, whose action code picks both the wording getMessage builds and the
 * row layout the adapter chooses.
 */
package com.valsaro.weshop.module.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class NoticeItem extends BaseModel {
	public final static int ACTION_TYPE_LIKE = 1;//喜欢
	public final static int ACTION_TYPE_CONCERNED = 4;//关注
	
	@SerializedName(value = "action")
	@Expose
	public int mAction;//类型  1 喜欢，2 评论之类
	
	@SerializedName(value = "correlation_id")
	@Expose
	public String mCorrelationId;
	
	@SerializedName(value = "from_uid")
	@Expose
	public String mFromUid;//发消息人的id
	
	@SerializedName(value = "from_nick")
	@Expose
	public String mNick;//发消息人的昵称
	
	@SerializedName(value = "from_avatar")
	@Expose
	public String mAvaTar;//发消息人的头像
	
	@SerializedName(value = "img")
	@Expose
	public String mImg;//图片
	
	@SerializedName(value = "status")
	@Expose
	public int mStatus;//新分割显示消息用到
	
	@SerializedName(value = "content")
	@Expose
	public String mContent;//内容
	
	@SerializedName(value = "uid")
	@Expose
	public String mUid;//自己的id
	
	@SerializedName(value = "gmt_create")
	@Expose
	public String mGmtCreate;//服务器创建日期
	
	@SerializedName(value = "id")
	@Expose
	public String mId;//消息的id
	
	/**
	 * Read by the adapter only for follow notices: 1 is followed, 2 is mutual, 3 hides the button,
	 * and other values mean not followed.
	 */
	@SerializedName(value = "followed")
	@Expose
	public int mIsFollow;//是否关注
	
	/**
	 * Builds the notice text from mAction: codes 2 and 3 wrap mContent in quotes after a colon, 5
	 * appends it unquoted, 1 and 4 ignore it, and unknown codes give an empty string. For action 2
	 * with content hi the result is 评论了：“hi”; a null mContent is appended as the text null.
	 */
	public String getMessage(){
		StringBuilder msg = new StringBuilder("");
		switch (mAction) {
		case ACTION_TYPE_LIKE:
			msg.append("喜欢了");
			break;
		case 3:
			msg.append("回复了").append("：").append("“").append(mContent).append("”");
			break;
		case 2:
			msg.append("评论了").append("：").append("“").append(mContent).append("”");
			break;
		case ACTION_TYPE_CONCERNED:
			msg.append("关注了你");
			break;
		case 5:
			msg.append("@你：").append(mContent);
			break;
		default:
			break;
		}
		return msg.toString();
	}
}
