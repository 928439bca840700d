// Stand-in for com.paypal.android.sdk.payments.PaymentActivity, the PayPal mobile SDK's payment
// screen (billing), which can't be had here. It takes no money and shows nothing: it answers
// RESULT_CANCELED, as a player who backs out would, unless a test has called confirmNextPayment();
// then it confirms the payment it was given under a new payment id, answers RESULT_OK with a
// PaymentConfirmation, and keeps the payment so that the backend stand-in can look the id up, as
// the real backend asks PayPal.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	private static volatile boolean confirmNext;
	private static final Map<String, PayPalPayment> confirmed = new ConcurrentHashMap<String, PayPalPayment>();

	/** A test's call: the next payment screen confirms its payment. */
	public static void confirmNextPayment() {
		confirmNext = true;
	}

	/** The payment confirmed under that id, or null. */
	public static PayPalPayment confirmedPayment(String paymentId) {
		return paymentId == null ? null : confirmed.get(paymentId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalConfiguration config = (PayPalConfiguration) getIntent()
				.getSerializableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
		PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
		// A missing configuration, client id or payment also cancels, whereas the SDK's screen
		// answers RESULT_EXTRAS_INVALID.
		if (confirmNext && config != null && config.clientId != null && payment != null) {
			confirmNext = false;
			String paymentId = "PAY-" + UUID.randomUUID();
			confirmed.put(paymentId, payment);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(paymentId)));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
