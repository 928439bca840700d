/*
 * Plain holder for one gift record, filled through setters and read through getters. No value is
 * checked or converted, and every field stays null or zero until its setter runs.
 */
package com.jalvebex.service;

/**
 * One gift of the gift centre, filled by JSONUtils.getGiftList from an entry of "info". The share,
 * invite and evaluate fields are set only on gifts of the matching type.
 */
public class Gift {

	private String createTime;
	private String description;
	private String gameCode;
	private String giftType;
	private String remark;
	private String title;
	/**
	 * Kept as text, while isGet beside it is a number.
	 */
	private String status;
	/**
	 * Stays 0 until setIsGet is called.
	 */
	private int isGet;

	/**
	 * GiftAdapter picks the second button from giftType, not from whether these fields are set.
	 */
	private String shareTitle;
	private String shareContent;
	private String shareImgUrl;
	private String shareUrl;

	private String inviteTitle;
	private String inviteType;

	private String evaDesc;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	/**
	 * GiftAdapter reads the first three letters of this value to choose the second button. For
	 * example, a type starting with "sha" shows the share button, and null shows none.
	 */
	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsGet(int isGet) {
		this.isGet = isGet;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getInviteTitle() {
		return inviteTitle;
	}

	public void setInviteTitle(String inviteTitle) {
		this.inviteTitle = inviteTitle;
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}

	public String getEvaDesc() {
		return evaDesc;
	}

	public void setEvaDesc(String evaDesc) {
		this.evaDesc = evaDesc;
	}
}
