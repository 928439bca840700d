// Stand-in for com.facebook.AccessToken (Facebook SDK): the token a stand-in sign-in hands out,
// with the user and application it belongs to and the permissions asked for.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken currentAccessToken = null;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String applicationId, String userId,
			Set<String> permissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
