// Stand-in for com.paypal.android.sdk.payments.PayPalService (PayPal mobile SDK, billing), which
// can't be had here: only the key under which the payment screen takes its configuration.
package com.paypal.android.sdk.payments;

/**
 * Not an Android Service here, unlike the SDK's.
 */
public class PayPalService {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";
}
