package com.sytara.tool;

/**
 * Guards buttons against double taps: a click counts as "fast" when it comes less than
 * MIN_CLICK_DELAY_TIME ms after the last accepted click. The one timer is shared by every
 * screen.
 */
public class NoFastClickUtils {

	private static final int MIN_CLICK_DELAY_TIME = 1000;

	private static long lastClickTime = 0;

	/**
	 * Returns true when the click should be ignored. Only accepted clicks restart the interval.
	 */
	public static synchronized boolean isFastClick() {
		// Only accepted clicks move the timer: with taps every 600 ms, those at 0, 1200 and 2400
		// ms are accepted.
		long curClickTime = System.currentTimeMillis();
		if (curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = curClickTime;
		return false;
	}
}
