package com.sytara.tool;

import android.app.Activity;
import android.content.Context;

import com.jalvebex.service.SystemTool;

/**
 * Device and app details sent with requests. Each value comes from SystemTool.
 */
public class PhoneMSG {

	/**
	 * Despite the name this is the device's ANDROID_ID; the IMEI itself is not readable by apps.
	 */
	public static String getimei(Activity activity) {
		return SystemTool.getAndroid_id(activity);
	}

	/**
	 * The device serial number (序列号).
	 */
	public static String getXunlieNum() {
		return SystemTool.getSerialNum();
	}

	/**
	 * These getters only forward to SystemTool, so what they return for a value that cannot be
	 * read is whatever SystemTool returns.
	 */
	public static String getProductModel() {
		return SystemTool.getProductModel();
	}

	public static String getNetWordType(Context context) {
		return SystemTool.getNetWordType(context);
	}

	public static String getOperaVesion() {
		return SystemTool.getOperaVesion();
	}

	/**
	 * getVersionCode below gives the same number as text.
	 */
	public static int getAppVersionCode(Context context) {
		return SystemTool.getAppVersionCode(context);
	}

	/**
	 * The app's version code as text, "0" when it cannot be read.
	 */
	public static String getVersionCode(Context context) {
		return String.valueOf(SystemTool.getAppVersionCode(context));
	}

	public static String getVersionName(Context context) {
		return SystemTool.getAppVersion(context);
	}

	/**
	 * Shows the "toast_net_unavailable" toast when it returns false.
	 */
	public static boolean isNetAvailable(Activity activity) {
		return SystemTool.isNetAvailable(activity);
	}
}
