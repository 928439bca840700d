package com.sytara.entity;

/**
 * One shortcut of the floating menu: func selects the action ("zx", "gl", "kf", "lb", "bd",
 * "yq", "by"), name is its title and icon file name, imgUrl its icon, url its page, seq its
 * order (-1 when the server gave none).
 */
public class FloatButton {

	private String func;
	private String name;
	private String imgUrl;
	private String url;
	/**
	 * Stays 0 unless setSeq runs, so 0 does not mean the server gave none; that is -1.
	 */
	private int seq;

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
