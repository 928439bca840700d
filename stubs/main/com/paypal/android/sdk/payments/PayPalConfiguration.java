// Stand-in for com.paypal.android.sdk.payments.PayPalConfiguration (PayPal mobile SDK, billing),
// which can't be had here: it only carries the client id that the payment screen is made for.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {

	/**
	 * Only the client id; the SDK's also sets an environment.
	 */
	String clientId;

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}
}
