package com.sytara.entity;

/**
 * One saved account: name, password (for Facebook the access token, for a trial account the
 * device id), login type ("PT", "SW", "FB" or "G") and the time string it was saved with.
 */
public class NamePwd {

	private String name;
	private String pwd;
	private String type;
	private String time;

	/**
	 * Stored as given; what pwd holds depends on type, so read the two together.
	 */
	public NamePwd(String name, String pwd, String type, String time) {
		this.name = name;
		this.pwd = pwd;
		this.type = type;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}
}
