package com.valsaro.im.xmppsdk.message;

/**
 * Sorts by sortKey; compareTo casts, so comparing with any other type throws ClassCastException.
 */
public class SessionItem implements Comparable{
	
	@Override
	public int compareTo(Object another) {
		return compareByKey((SessionItem)another);
	}

	public SessionItem() {
		
	}
	
	public SessionItem(String title) {
		super();
		this.title = title;
	}

	private int unreadCount;
	private String title;//会话对方昵称
	private String remark;//备注
	private int position;
	private String nickname;//昵称
	private String avatar;//头像url
	/**
	 * 1 means the session is usable, per the field note.
	 */
	private int state = 1;//会话是否可用
	private String preview;
	private String draft;
	private String sortKey;
	private boolean muted = false;
	
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getPreview() {
		return preview;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}
	
	public String getDraft() {
		return draft;
	}
	
	public void setDraft(String draft) {
		this.draft = draft;
	}
	
	public boolean getMuted() {
		return muted;
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality and hash both rest on title, so title must be set before use; the no-arg
		// constructor leaves it null.
		return title.equals(o);
	}
	
	@Override
	public int hashCode() {
		return title.hashCode();
	}
	
	public int compareByKey(SessionItem o){
		 // Both sortKeys must be non-null.
		 return this.sortKey.compareTo(o.sortKey);
	 }

}
