// Stand-in for com.facebook.AccessToken (Facebook SDK): the token a stand-in sign-in hands out,
// with the user it belongs to.
package com.facebook;

public class AccessToken {

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
