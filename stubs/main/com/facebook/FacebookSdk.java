// Stand-in for com.facebook.FacebookSdk (Facebook SDK), which no registry serves usably. It keeps
// the application id and makes up the stand-in Facebook users: the device's own user and the
// friends a game request goes to. Their ids are derived from the application id, so each app id
// has its own users; nothing is fetched from Facebook.
package com.facebook;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class FacebookSdk {

	/**
	 * The manifest is never read here, unlike the SDK's sdkInitialize, so this stays null until
	 * setApplicationId.
	 */
	private static String applicationId = null;
	private static final AtomicInteger serial = new AtomicInteger();

	/** Nothing to set up: the stand-in reaches no Facebook server. */
	public static void sdkInitialize(Context context) {
	}

	public static synchronized void setApplicationId(String id) {
		applicationId = id;
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}

	/** A new number on each call; used for tokens and post ids. */
	public static int nextSerial() {
		return serial.incrementAndGet();
	}

	/** Index 0 is the user signed in on this device; other indexes are that user's friends. */
	public static String standInUserId(int index) {
		String appId = getApplicationId();
		long base = ((appId == null ? "" : appId).hashCode() & 0x7fffffffL) * 100000L;
		return String.valueOf(100000000000000L + base + index);
	}

	public static String standInUserName(String userId) {
		return "FB User " + userId;
	}
}
