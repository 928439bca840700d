// Stand-in for com.facebook.CallbackManager (Facebook SDK). As with the real SDK, a login, share
// or game request result comes back to the activity through onActivityResult, which hands it to
// this manager; the manager passes it to the handler registered for that request code. The
// stand-in has no Facebook screen to open, so deliverResult plays the framework's part: it calls
// the activity's onActivityResult later on the main thread.
// Result codes: RESULT_OK with the result's extras is a success, RESULT_OK with EXTRA_ERROR is an
// error, anything else (or no data) is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in the Facebook SDK CallbackManager is an interface, and Factory.create returns
 * its implementation.
 */
public class CallbackManager {

	public static final String EXTRA_ERROR = "com.facebook.error_message";

	/** Tells a registered callback of a result; read makes the success result from the data. */
	public abstract static class ResultHandler<R> {
		private final FacebookCallback<R> callback;

		protected ResultHandler(FacebookCallback<R> callback) {
			this.callback = callback;
		}

		protected abstract R read(Intent data);

		void onResult(int resultCode, Intent data) {
			if (resultCode != Activity.RESULT_OK || data == null) {
				callback.onCancel();
			} else if (data.hasExtra(EXTRA_ERROR)) {
				callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
			} else {
				callback.onSuccess(read(data));
			}
		}
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultHandler<?>> handlers = new HashMap<Integer, ResultHandler<?>>();

	public synchronized void registerHandler(int requestCode, ResultHandler<?> handler) {
		handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler<?> handler;
		synchronized (this) {
			handler = handlers.get(requestCode);
		}
		if (handler == null) {
			return false;
		}
		handler.onResult(resultCode, data);
		return true;
	}

	public static void deliverResult(final Activity activity, final int requestCode,
			final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A finished activity no longer gets results.
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
