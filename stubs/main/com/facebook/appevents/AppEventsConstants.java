// Stand-in for com.facebook.appevents.AppEventsConstants (Facebook SDK): the standard event and
// parameter names the project logs.
package com.facebook.appevents;

public class AppEventsConstants {

	public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
	public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
