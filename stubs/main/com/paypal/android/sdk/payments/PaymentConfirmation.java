// Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation (PayPal mobile SDK, billing),
// which can't be had here: PaymentActivity's answer for a confirmed payment, carrying its id.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentConfirmation implements Parcelable {

	private final String paymentId;

	PaymentConfirmation(String paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * Only the id; the SDK's confirmation also carries the payment and environment.
	 */
	public ProofOfPayment getProofOfPayment() {
		return new ProofOfPayment(paymentId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(paymentId);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			return new PaymentConfirmation(source.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
