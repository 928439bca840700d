package com.sytara.view;

import android.content.Context;

/**
 * Looks resources up by name in the context's own package, so the SDK needs no compiled R ids.
 * Each id lookup returns 0 when no resource of that name and type exists.
 */
public class SytaraGetView {

	public static int getLayoutId(Context context, String name) {
		return getIdByName(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getIdByName(context, name, "id");
	}

	/**
	 * Same lookup as getViewId.
	 */
	public static int findViewIdByName(Context context, String name) {
		return getIdByName(context, name, "id");
	}

	/**
	 * Same lookup as getLayoutId.
	 */
	public static int findLayoutIdByName(Context context, String name) {
		return getIdByName(context, name, "layout");
	}

	public static int findStringIdByName(Context context, String name) {
		return getIdByName(context, name, "string");
	}

	/**
	 * Returns the text of the named string resource; throws Resources.NotFoundException when the
	 * name does not exist.
	 */
	public static String findStringByName(Context context, String name) {
		return context.getResources().getString(findStringIdByName(context, name));
	}

	public static int findDrawableIdByName(Context context, String name) {
		return getIdByName(context, name, "drawable");
	}

	public static int findColorIdByName(Context context, String name) {
		return getIdByName(context, name, "color");
	}

	public static int findDimenIdByName(Context context, String name) {
		return getIdByName(context, name, "dimen");
	}

	public static int findStyleIdByName(Context context, String name) {
		return getIdByName(context, name, "style");
	}

	public static int findArrayIdByName(Context context, String name) {
		return getIdByName(context, name, "array");
	}

	private static int getIdByName(Context context, String name, String type) {
		// Looked up by the application's package name, where resources merged in from this library
		// end up. Each call looks the name up again; nothing is cached.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
