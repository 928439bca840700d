package com.jalvebex.service;

import static com.jalvebex.service.FloatMenuTest.loaded;
import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.sglunqi.MainActivity;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraPayActivity;
import com.obnovel.sdk.SytaraTelServerActivity;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer service (in the browser and in the SDK's screen) and the bind-phone page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void loginScreensServiceButtonOpensTheBrowser() {
		Looping.newSdk();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(demo, "btn_login");
		Activity login = open(SytaraLoginActivity.class, next(demo));
		assertTrue(Looping.waitFor(() -> view(login, "lp_login_kf") != null, 10000));
		click(login, "lp_login_kf");
		Intent browser = next(login);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(StubServer.start().url("/switchSDK/index_customer.do?gameCode=sglunqi&siteCode=")));
	}

	@Test
	public void serviceScreenShowsTheCustomerServicePage() {
		MainActivity demo = FloatMenuTest.loginDemo();
		String page = StubServer.start().url("/switchSDK/index_customer.do?gameCode=sglunqi");
		SytaraSdk.showCustomerService(demo);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(loaded(open(SytaraTelServerActivity.class, intent), "mywebview").startsWith(page));

		// the pay screen's service button
		click(demo, "btn_exchange");
		Activity pay = open(SytaraPayActivity.class, next(demo));
		click(pay, "tv_pay_tel");
		assertTrue(loaded(open(SytaraTelServerActivity.class, next(pay)), "mywebview").startsWith(page));
	}

	@Test
	public void bindPhoneAfterLoginOpensTheBindPage() {
		MainActivity demo = FloatMenuTest.loginDemo();
		click(demo, "btn_bangding");
		WebViewActivity bind = open(WebViewActivity.class, next(demo));
		assertEquals(StubServer.start().url("/ac/bindPhone/index.html?passport=" + SytaraUserMSG.passport + "&gameCode=sglunqi"),
				loaded(bind, "webView"));
	}
}
