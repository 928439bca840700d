// Stand-in for android.support.v4.content.ContextCompat (Android support library v4): hands
// each call on to the framework's Context methods.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	/**
	 * Needs API 23 here, unlike the support library, which also works on older releases.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
