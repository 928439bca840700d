package com.jalvebex.service;

/**
 * One picture of the gift centre's banner, filled by JSONUtils.getBannerList from an entry of
 * "banner". A tap opens gotoUrl under the banner's title.
 */
public class Banner {

	/**
	 * imgurl may be empty. GiftAdapter then loads no picture and leaves that banner blank.
	 */
	private String imgurl;
	private String createTime;
	private String gameCode;
	private String giftType;
	private String ID;
	private String title;
	private String gotoUrl;
	/**
	 * Here status is an int, while Gift keeps its status as a String.
	 */
	private int status;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}

	public void setGotoUrl(String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
