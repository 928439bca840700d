/*
 * Test support for the stand-in of the SDK's backend server (StubServer): waits for its answers.
 * Under Robolectric Volley (and AsyncTask) deliver on the main looper, so a test must idle it.
 */
package com.sytara.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Looping {
	private Looping() {
	}

	/** Sleeps 20 ms and idles the main looper until cond holds; false if timeoutMs passed first. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/**
	 * Forgets Sytara_SDK's singleton, which keeps the activity and queue of the test that made it:
	 * Robolectric keeps static fields from one test to the next, the application does not live on.
	 */
	public static void newSdk() {
		try {
			java.lang.reflect.Field instance = com.sytara.tool.Sytara_SDK.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
