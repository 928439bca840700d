// Stand-in for com.paypal.android.sdk.payments.PayPalPayment (PayPal mobile SDK, billing), which
// can't be had here: the amount and currency of one payment (the stand-in shows no description).
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currencyCode;

	/**
	 * shortDescription and paymentIntent are dropped; the SDK keeps both.
	 */
	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
