package com.sytara.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalvebex.service.ToastEx;

/**
 * Tells the player why a request failed: no network on the device, or the server did not answer
 * as expected.
 */
public class VolleyErrorHelper {

	static final String TAG = "VolleyErrorHelper";

	/**
	 * Logs the error and shows "no_internet" when the device has no connected network, otherwise
	 * "generic_server_down". Returns whether a network is connected.
	 */
	public static boolean isNetworkConnectedandservice(Context context, String error) {
		Log.e(TAG, "request error: " + error);
		// Without a context there is no toast, and the result is false, as if offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no default network, which is treated like a
		// disconnected one.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean isConnected = info != null && info.isConnected();
		if (isConnected) {
			// Connected, yet the request failed, so the failure is put down to the server.
			ToastEx.showRes(context, "generic_server_down");
		} else {
			ToastEx.showRes(context, "no_internet");
		}
		return isConnected;
	}
}
