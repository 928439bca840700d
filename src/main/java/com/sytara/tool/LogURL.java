package com.sytara.tool;

import android.util.Log;

import java.util.Map;

/**
 * Logs a request as one line, the URL followed by its parameters in query form, for example
 * "https://host/login?gameCode=g1&os=android".
 */
public class LogURL {

	static final String TAG = "LogURL";

	public static void v(String url, Map<String, String> map) {
		v(TAG, url, map);
	}

	public static void v(String tag, String url, Map<String, String> map) {
		// String.valueOf turns a null url into the text "null" instead of throwing.
		StringBuilder sb = new StringBuilder(String.valueOf(url));
		if (map != null && !map.isEmpty()) {
			sb.append(url != null && url.contains("?") ? "&" : "?");
			boolean first = true;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (!first) {
					sb.append("&");
				}
				// Values are not URL-encoded and follow the map's iteration order.
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				first = false;
			}
		}
		Log.v(tag, sb.toString());
	}
}
