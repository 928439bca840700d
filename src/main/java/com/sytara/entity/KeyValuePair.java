package com.sytara.entity;

/**
 * A payment channel: key is the channel name, value the text shown for it.
 */
public class KeyValuePair {

	/**
	 * key names the channel; value is only the text shown for it.
	 */
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
