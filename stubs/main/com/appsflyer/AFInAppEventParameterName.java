// Stand-in for com.appsflyer.AFInAppEventParameterName (AppsFlyer SDK): names of the event
// value keys the project uses.
package com.appsflyer;

public class AFInAppEventParameterName {

	public static final String LEVEL = "af_level";
}
