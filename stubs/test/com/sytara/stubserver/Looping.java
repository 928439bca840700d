/*
 * Test support for the stand-in of the SDK's backend server (StubServer): waits for its answers.
 * Under Robolectric Volley (and AsyncTask) deliver on the main looper, so a test must idle it.
 * Also the few screen steps every test class takes: find a view by name, tap it, open the screen
 * an activity started, as the system would, log in on the account form, press OK on an alert, and
 * read the latest toast or the url a WebView loaded.
 */
package com.sytara.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytara.tool.SytaraApplication;
import com.sytara.tool.Sytara_SDK;
import com.sytara.view.SytaraGetView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
	 * The urls of the requests SytaraApplication.sQueue finishes from now on: Volley finishes a
	 * request on the main looper once its listener has handled the answer.
	 */
	public static List<String> answered() {
		List<String> urls = new CopyOnWriteArrayList<>();
		SytaraApplication.sQueue.addRequestFinishedListener(r -> urls.add(r.getUrl()));
		return urls;
	}

	/**
	 * Forgets Sytara_SDK's singleton, which keeps the activity and queue of the test that made it:
	 * Robolectric keeps static fields from one test to the next, the application does not live on.
	 */
	public static void newSdk() {
		ReflectionHelpers.setStaticField(Sytara_SDK.class, "instance", null);
	}

	/** The view of the activity with that id name (resources are looked up by name, as the SDK does). */
	public static View view(Activity a, String name) {
		return a.findViewById(SytaraGetView.getViewId(a, name));
	}

	/** Taps the named view, which must have a click listener. */
	public static void click(Activity a, String name) {
		assertTrue(name, view(a, name).performClick());
	}

	/** The intent of the next activity a started, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Builds the started activity, after checking its class. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity the parent started last, after checking its class. */
	public static <T extends Activity> T open(Activity parent, Class<T> cls) {
		return open(cls, next(parent));
	}

	/** On the SDK's login screen: opens the account form once it shows, then logs in with name and pw. */
	public static void accountLogin(Activity login, String name, String pw) {
		assertTrue(waitFor(() -> view(login, "lp_login_pt") != null, 10000));
		click(login, "lp_login_pt");
		sendAccount(login, name, pw);
	}

	/** On the login screen's account form: types name and pw and taps the login button. */
	public static void sendAccount(Activity login, String name, String pw) {
		((TextView) view(login, "lp_login_account")).setText(name);
		((TextView) view(login, "lp_login_psw")).setText(pw);
		click(login, "lp_login_buton");
	}

	/** Presses OK on the dialog shown last; answers its message. */
	public static String okOnDialog() {
		return okOnDialog(ShadowDialog.getLatestDialog());
	}

	/** Presses OK on the SDK's alert dialog d; answers its message. */
	public static String okOnDialog(Dialog d) {
		String msg = ((TextView) d.findViewById(SytaraGetView.getViewId(d.getContext(), "message"))).getText().toString();
		d.findViewById(SytaraGetView.getViewId(d.getContext(), "button1")).performClick();
		return msg;
	}

	/** The text of the latest toast, "null" when none was shown. */
	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The url the screen's WebView of that id name was last told to load. */
	public static String loaded(Activity a, String webView) {
		return shadowOf((WebView) view(a, webView)).getLastLoadedUrl();
	}
}
