package com.sytara.entity;

/**
 * The trial ("SW") account the server handed out: its id, siteCode, t and ps.
 */
public class PlayInfo {

	private String id;
	private String siteCode;
	private String t;
	private String ps;

	/**
	 * All four fields are set once here and have only getters.
	 */
	public PlayInfo(String id, String siteCode, String t, String ps) {
		this.id = id;
		this.siteCode = siteCode;
		this.t = t;
		this.ps = ps;
	}

	public String getId() {
		return id;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getT() {
		return t;
	}

	public String getPs() {
		return ps;
	}
}
