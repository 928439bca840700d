package com.sytara.tool;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

/**
 * Starts AppsFlyer tracking when the application is created, and ties the logged-in passport and
 * the current role to the AppsFlyer events sent after that.
 */
public class appsflyer_control {

	/**
	 * An exception from the SDK is printed and dropped, so application start goes on without
	 * tracking.
	 */
	public void callAppsFlyerOncreat(Application application) {
		try {
			AppsFlyerLib.getInstance().startTracking(application);
			Log.d("lpSDK", "af_startTracking");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The passport becomes the AppsFlyer customer user id, and the role, server and level go with
	 * every event sent after this call, until the next role login replaces them.
	 */
	public static void setRoleInfo(Context con, String passport, String roleid,
			String serverCode, String glevel) {
		// An exception is printed and dropped; whatever was set before it stays set, so a new
		// passport can end up paired with the previous role.
		try {
			AppsFlyerLib.getInstance().setCustomerUserId(passport);
			HashMap<String, Object> roleData = new HashMap<String, Object>();
			roleData.put("roleID", roleid);
			roleData.put("serverCode", serverCode);
			roleData.put(AFInAppEventParameterName.LEVEL, glevel);
			AppsFlyerLib.getInstance().setAdditionalData(roleData);
			Log.d("lpSDK", "af_setRoleInfo");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
