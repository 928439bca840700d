// Stand-in for tw.com.mycard.paymentsdk.MyCardSDK (MyCard payment SDK, billing), which no
// registry serves. The project only builds it in its MyCard activities; no purchase is ever
// started through it, so it never reports a payment and billing stays unpaid.
package tw.com.mycard.paymentsdk;

import android.app.Activity;

public class MyCardSDK {

	public MyCardSDK(Activity activity) {
	}
}
