// Stand-in for com.facebook.FacebookException (Facebook SDK): the error a failed login, share or
// game request reports.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
