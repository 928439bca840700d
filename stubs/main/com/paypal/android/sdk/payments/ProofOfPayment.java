// Stand-in for com.paypal.android.sdk.payments.ProofOfPayment (PayPal mobile SDK, billing), which
// can't be had here: the id of a payment that PaymentActivity confirmed.
package com.paypal.android.sdk.payments;

public class ProofOfPayment {

	/**
	 * Only the id; the SDK's proof also has state and create time.
	 */
	private final String paymentId;

	ProofOfPayment(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentId() {
		return paymentId;
	}
}
