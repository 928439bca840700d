// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook app events), which no registry
// serves usably. It sends nothing anywhere: every event, purchase, app activation and
// deactivation is kept in LOGGED_EVENTS, with the application id it was logged for, so tests can
// read what the project reported. A purchase is kept as EVENT_NAME_PURCHASED with the amount as
// its value and the currency code under EVENT_PARAM_CURRENCY.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

	public static final String EVENT_ACTIVATE_APP = "fb_mobile_activate_app";
	public static final String EVENT_DEACTIVATE_APP = "fb_mobile_deactivate_app";

	/** One logged event; valueToSum is null when none was given. */
	public static class LoggedEvent {
		public final String applicationId;
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String applicationId, String name, Double valueToSum, Bundle parameters) {
			this.applicationId = applicationId;
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}

	public static final List<LoggedEvent> LOGGED_EVENTS = Collections
			.synchronizedList(new ArrayList<LoggedEvent>());

	private final String applicationId;

	private AppEventsLogger(String applicationId) {
		this.applicationId = applicationId;
	}

	public static void activateApp(Application application) {
		activateApp(application, FacebookSdk.getApplicationId());
	}

	public static void activateApp(Context context, String applicationId) {
		// A null applicationId is kept as it is here; the SDK rejects it with
		// IllegalArgumentException.
		keep(applicationId, EVENT_ACTIVATE_APP, null, null);
	}

	public static void deactivateApp(Context context, String applicationId) {
		keep(applicationId, EVENT_DEACTIVATE_APP, null, null);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(FacebookSdk.getApplicationId());
	}

	public void logEvent(String eventName) {
		keep(applicationId, eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		keep(applicationId, eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		keep(applicationId, eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		logPurchase(purchaseAmount, currency, null);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		keep(applicationId, AppEventsConstants.EVENT_NAME_PURCHASED,
				purchaseAmount.doubleValue(), params);
	}

	private static void keep(String applicationId, String eventName, Double valueToSum,
			Bundle parameters) {
		// The bundle is copied: callers may reuse it after the call.
		LOGGED_EVENTS.add(new LoggedEvent(applicationId, eventName, valueToSum,
				parameters == null ? new Bundle() : new Bundle(parameters)));
	}
}
