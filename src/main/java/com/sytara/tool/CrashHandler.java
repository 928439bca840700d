package com.sytara.tool;

import android.content.Context;
import android.util.Log;

/**
 * Logs any uncaught exception with the app's package name, then hands it on to the handler that
 * was installed before, so the usual crash behaviour still follows.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Replaced on every init, even when the handler is already installed.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Guards against a call made before init has set the context.
		String packageName = mContext == null ? "" : mContext.getPackageName();
		Log.e(TAG, "uncaught exception in " + packageName + " on thread " + thread.getName(), ex);
		// With no earlier handler the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
