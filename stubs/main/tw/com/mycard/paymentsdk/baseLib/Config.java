// Stand-in for tw.com.mycard.paymentsdk.baseLib.Config (MyCard payment SDK): the name of the
// result extra (a JSON string) that a payment hands back to onActivityResult.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {

	public static final String PaySDK_Result = "PaySDK_Result";
}
