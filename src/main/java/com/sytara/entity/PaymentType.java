package com.sytara.entity;

/**
 * A MyCard payment type: type is the PaymentType code, name the payTypeName shown.
 */
public class PaymentType {

	/**
	 * type is the code sent as PaymentType; name is only shown.
	 */
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
