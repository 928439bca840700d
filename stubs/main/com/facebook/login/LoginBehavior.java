// Stand-in for com.facebook.login.LoginBehavior (Facebook SDK): how a login is asked to show
// itself. The stand-in sign-in signs in the same way whatever it is.
package com.facebook.login;

public enum LoginBehavior {
	/**
	 * The SDK's enum has more behaviours than this one.
	 */
	WEB_VIEW_ONLY
}
