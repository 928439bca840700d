package com.sytara.entity;

/**
 * One top-up item of a payment channel: the price (amount in currency), the points it buys
 * (lpoint of coinname), its itemCode and PaymentType, and a description.
 */
public class GoodsModel {

	/**
	 * Kept as the String received, so its format (decimals, separators) passes on unchanged;
	 * currency names its unit.
	 */
	private String amount;
	private String itemCode;
	/**
	 * Points of coinname bought by this item; 0 until setLpoint runs.
	 */
	private int lpoint;
	private String paymentType;
	private String coinname;
	private String currency;
	private String desc;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public int getLpoint() {
		return lpoint;
	}

	public void setLpoint(int lpoint) {
		this.lpoint = lpoint;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCoinname() {
		return coinname;
	}

	public void setCoinname(String coinname) {
		this.coinname = coinname;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
