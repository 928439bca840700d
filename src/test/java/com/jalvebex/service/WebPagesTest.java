/*
 * Checks the customer-service, bind-phone and news web screens under Robolectric. Each test starts
 * a screen, follows the Intent it starts and asserts the URL that the target's web view loads,
 * built with StubServer.url so the host matches the server the SDK talks to.
 * loginScreensServiceButtonOpensTheBrowser starts from a new SDK, the other service tests from
 * FloatMenuTest's logged-in demo. infoPage builds the float menu's news page, and the last two
 * tests call its WebChromeClient and WebViewClient callbacks directly to check the loading dialog
 * and the answer to a certificate error.
 */
package com.jalvebex.service;

import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.loaded;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.okOnDialog;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.example.sglunqi.MainActivity;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraPayActivity;
import com.obnovel.sdk.SytaraTelServerActivity;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Customer service (in the browser and in the SDK's screen), the bind-phone page, and how the web page screen loads. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void loginScreensServiceButtonOpensTheBrowser() {
		// A new SDK and a demo that is not logged in, since this test needs the login screen
		// itself.
		Looping.newSdk();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(demo, "btn_login");
		Activity login = open(SytaraLoginActivity.class, next(demo));
		// The service link is polled because it may appear only after the login screen has loaded.
		assertTrue(Looping.waitFor(() -> view(login, "lp_login_kf") != null, 10000));
		click(login, "lp_login_kf");
		Intent browser = next(login);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the prefix is checked: the siteCode value that follows is not fixed by the test.
		assertTrue(browser.getDataString().startsWith(StubServer.start().url("/switchSDK/index_customer.do?gameCode=sglunqi&siteCode=")));
	}

	@Test
	public void serviceScreenShowsTheCustomerServicePage() {
		MainActivity demo = FloatMenuTest.loginDemo();
		String page = StubServer.start().url("/switchSDK/index_customer.do?gameCode=sglunqi");
		SytaraSdk.showCustomerService(demo);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// startsWith lets the page carry further query parameters after gameCode.
		assertTrue(loaded(open(SytaraTelServerActivity.class, intent), "mywebview").startsWith(page));

		// the pay screen's service button
		click(demo, "btn_exchange");
		// The pay screen's own service link must open the same page, so the same prefix is checked
		// on the screen it starts.
		Activity pay = open(SytaraPayActivity.class, next(demo));
		click(pay, "tv_pay_tel");
		assertTrue(loaded(open(SytaraTelServerActivity.class, next(pay)), "mywebview").startsWith(page));
	}

	@Test
	public void bindPhoneAfterLoginOpensTheBindPage() {
		MainActivity demo = FloatMenuTest.loginDemo();
		click(demo, "btn_bangding");
		WebViewActivity bind = open(WebViewActivity.class, next(demo));
		// The bind URL carries the logged-in passport and the game code, so it differs with each
		// login.
		assertEquals(StubServer.start().url("/ac/bindPhone/index.html?passport=" + SytaraUserMSG.passport + "&gameCode=sglunqi"),
				loaded(bind, "webView"));
	}

	/** The float menu's news page, once its window has the focus. */
	private static WebViewActivity infoPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("type", "INFO")
				.putExtra("title", "News");
		// setup runs create through resume first; the focus change comes after it, so the page is
		// in the state it has once its window is focused.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	@Test
	public void pageThatFinishesBeforeFullProgressIsShownAndEndsTheLoading() {
		WebViewActivity page = infoPage();
		// The latest dialog right after infoPage must be a showing LoadingDialog, or the final
		// isShowing check would prove nothing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		WebView web = (WebView) view(page, "webView");
		// Progress stops at 80, below full, so only onPageFinished can end the loading; the page
		// must still become visible and the dialog close.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(page, "webView"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(loading.isShowing());
	}

	@Test
	public void pageWithABadCertificateIsNotLoadedEvenOnOk() {
		WebViewActivity page = infoPage();
		WebView web = (WebView) view(page, "webView");
		// The handler records which of proceed or cancel the client calls, in call order, so a
		// proceed followed by a cancel would also fail.
		StringBuilder answer = new StringBuilder();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answer.append("proceed");
			}

			@Override
			public void cancel() {
				answer.append("cancel");
			}
		};
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
				new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, loaded(page, "webView")));
		// Even OK on the dialog the error raises must lead to cancel alone.
		okOnDialog();
		assertEquals("cancel", answer.toString());
	}
}
