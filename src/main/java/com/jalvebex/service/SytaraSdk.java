/*
 * Starts the customer-service screen from any context and does nothing when the context is null;
 * the new-task flag allows non-activity contexts.
 */
package com.jalvebex.service;

import android.content.Context;
import android.content.Intent;

import com.obnovel.sdk.SytaraTelServerActivity;

public class SytaraSdk {
	/**
	 * 打开客服界面
	 */
	public static void showCustomerService(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, SytaraTelServerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
