// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer install/event tracking SDK), which no
// registry serves. It sends nothing anywhere: every tracked event is kept in TRACKED_EVENTS,
// together with the customer user id and additional data set at that time, so tests can read
// what the project reported.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	/** One tracked event, with copies of what it was given. */
	public static class TrackedEvent {
		public final String eventName;
		public final Map<String, Object> eventValues;
		public final String customerUserId;
		public final Map<String, Object> additionalData;

		TrackedEvent(String eventName, Map<String, Object> eventValues, String customerUserId,
				Map<String, Object> additionalData) {
			this.eventName = eventName;
			this.eventValues = eventValues;
			this.customerUserId = customerUserId;
			this.additionalData = additionalData;
		}
	}

	public static final List<TrackedEvent> TRACKED_EVENTS = Collections
			.synchronizedList(new ArrayList<TrackedEvent>());

	private static AppsFlyerLib instance;

	private boolean trackingStarted = false;
	private String customerUserId = null;
	private Map<String, Object> additionalData = new HashMap<String, Object>();

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	/**
	 * Only sets the flag and ignores the application; AppsFlyer itself starts sending install and
	 * session data here.
	 */
	public synchronized void startTracking(Application application) {
		trackingStarted = true;
	}

	public synchronized boolean isTrackingStarted() {
		return trackingStarted;
	}

	public synchronized void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public synchronized void setAdditionalData(Map<String, Object> data) {
		additionalData = data == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(data);
	}

	public synchronized void trackEvent(Context context, String eventName,
			Map<String, Object> eventValues) {
		// The map is copied: callers reuse and change it after the call.
		Map<String, Object> values = eventValues == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(eventValues);
		TRACKED_EVENTS.add(new TrackedEvent(eventName, values, customerUserId,
				new HashMap<String, Object>(additionalData)));
	}
}
