/*
 * Checks the SDK's start-up work: what the application's onCreate sets up, and what the first
 * Sytara_SDK.getInstance does when MainActivity is built, namely the switch query and the resend
 * of a stored bill. Most of this work ends after the call returns, so tests wait on the server's
 * recorded requests, on saved files or on static fields, each bounded at 10000 ms. reset empties
 * the SytaraUserMSG values the switch answer fills, and restoreSwitches puts back the gplus and
 * sec switches a test may change on the server.
 */
package com.sytara.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.example.sglunqi.MainActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.db.SharedPreferencesUtil;
import com.sytara.stubserver.ConfigEndpoints;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.view.SytaraGetView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's start: the application's onCreate, then the first Sytara_SDK.getInstance. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private StubServer server;
	private Application app;

	@Before
	public void reset() {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		Looping.newSdk();
		// nowTime starts empty so firstGetInstanceQueriesTheSwitches can wait for it to turn
		// non-empty as the sign the switch answer was handled.
		SytaraUserMSG.sec = null;
		SytaraUserMSG.nowTime = "";
		SytaraUserMSG.excTime = "";
	}

	@After
	public void restoreSwitches() {
		// firstGetInstanceQueriesTheSwitches sets sec to 7 and gplus to 0; both are put back to 1
		// after every test, so later tests see them at 1.
		server.switches.put("gplus", "1");
		server.switches.put("sec", "1");
	}

	@Test
	public void applicationStartSetsUpQueueHostsCrashHandlerAndTrackers() {
		SytaraApplication.sQueue = null;
		LP_Host.gcHost = "https://old-gc.example";
		// A null queue and old host values mean each assertion below can pass only if this
		// onCreate set the value itself.
		LP_Host.loginHost = "https://old-login.example";
		AppEventsLogger.LOGGED_EVENTS.clear();
		app.onCreate();
		assertNotNull(SytaraApplication.sQueue);
		// Compared by identity: the default uncaught-exception handler must be the very
		// CrashHandler instance.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		String fbAppId = SytaraGetView.findStringByName(app, "fb_appid");
		assertEquals(fbAppId, FacebookSdk.getApplicationId());
		// The activation event must carry the same app id that was read from the fb_appid
		// resource.
		assertTrue(AppEventsLogger.LOGGED_EVENTS.stream()
				.anyMatch(e -> e.name.equals(AppEventsLogger.EVENT_ACTIVATE_APP) && fbAppId.equals(e.applicationId)));
		assertTrue(AppsFlyerLib.getInstance().isTrackingStarted());
		// the host-config XML names the stand-in for every host type
		assertTrue(Looping.waitFor(() -> server.base.equals(LP_Host.gcHost) && server.base.equals(LP_Host.loginHost), 10000));
	}

	@Test
	public void hostConfigShorterThanTheSavedCopyReplacesIt() throws Exception {
		// the download of this application's start is done: the copy is saved and no resume offset is left
		File saved = new File(app.getFilesDir(), "URL_ConfigVersion.xml"), temp = new File(app.getFilesDir(), "tempURL_ConfigVersion.xml");
		// At least two requests to the config path, a non-empty saved file and no temp file
		// together mark the start-up download as finished.
		assertTrue(Looping.waitFor(() -> server.requests(ConfigEndpoints.PATH).size() >= 2 && saved.length() > 0 && !temp.exists(), 10000));
		long served = saved.length();
		Thread.sleep(200);
		// an older, longer copy of the config
		Files.write(saved.toPath(), new byte[(int) served + 100]);
		// gcHost is reset so the wait below shows the second onCreate set the host again.
		LP_Host.gcHost = "https://old-gc.example";
		app.onCreate();
		assertTrue(Looping.waitFor(() -> server.base.equals(LP_Host.gcHost), 10000));
		// After the restart the file is back to the served length, so the shorter download
		// replaced the longer copy.
		assertEquals(served, saved.length());
	}

	@Test
	public void firstGetInstanceQueriesTheSwitches() {
		server.switches.put("sec", "7");
		server.switches.put("gplus", "0");
		// Values differing from what restoreSwitches puts back, with gplus_enabled first set true,
		// so each assertion below can pass only if the switch answer was applied.
		ObnoVelMSG.gplus_enabled = true;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Looping.waitFor(() -> !SytaraUserMSG.nowTime.isEmpty(), 10000));
		assertEquals("7", SytaraUserMSG.sec);
		assertEquals(server.switches.get("excTime"), SytaraUserMSG.excTime);
		assertFalse(ObnoVelMSG.gplus_enabled);
		List<Map<String, String>> queries = server.requests("/switchIOS/index_popo.do");
		Map<String, String> query = queries.get(queries.size() - 1);
		// The query asks for the gplus tag and sends the app's package name.
		assertEquals("gplus", query.get("tag"));
		assertEquals(app.getPackageName(), query.get("packageName"));
	}

	private MakeupBill bill(String passport, String orderId) {
		// purchaseData is a JSON object holding the given orderId and a fixed productId, and the
		// signature is "sig-" plus the orderId, so the feedback request can be matched to this
		// bill.
		MakeupBill b = new MakeupBill();
		b.setPassport(passport);
		b.setPurchaseData("{\"orderId\":\"" + orderId + "\",\"productId\":\"demo_item_001\"}");
		b.setDataSignature("sig-" + orderId);
		b.setGameCode("sglunqi");
		b.setPackageName(app.getPackageName());
		b.setOs("android");
		b.setLanguage("zh_TW");
		b.setParam("demo_param");
		b.setSiteCode(StubServer.SITE);
		b.setServerCode("fxqj1");
		return b;
	}

	@Test
	public void storedBillIsResentAndClearedOnceAccepted() {
		String passport = server.addAccount("bill" + System.nanoTime(), "pw123456", "").passport;
		// nanoTime keeps the account and order unique, so lastRequest filtered by passport finds
		// only this test's requests.
		String orderId = "GPA.bill." + System.nanoTime();
		SharedPreferencesUtil.saveBill(app, bill(passport, orderId));
		// The order is marked paid so the server accepts the resend;
		// billTheServerDoesNotAcceptIsKept leaves this step out.
		server.markPaid(orderId);
		Robolectric.buildActivity(MainActivity.class).setup();
		// getBill returning null shows the stored bill was cleared after the server accepted it.
		assertTrue(Looping.waitFor(() -> SharedPreferencesUtil.getBill(app) == null, 10000));
		// The resend posts the bill's param and serverCode to saveParams.do and its signature to
		// googlePayFeedBack.do.
		Map<String, String> params = server.lastRequest("/GameParam/saveParams.do", "passport", passport);
		assertEquals("demo_param", params.get("param"));
		assertEquals("fxqj1", params.get("serverCode"));
		Map<String, String> feedback = server.lastRequest("/iapGc/googlePayFeedBack.do", "passport", passport);
		assertEquals("sig-" + orderId, feedback.get("dataSignature"));
	}

	@Test
	public void billTheServerDoesNotAcceptIsKept() {
		String passport = server.addAccount("unpaid" + System.nanoTime(), "pw123456", "").passport;
		SharedPreferencesUtil.saveBill(app, bill(passport, "GPA.unpaid." + System.nanoTime()));
		List<String> answered = Looping.answered();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Once the resend to LP_URL.sytara_getbackgoogle_zhichu has been answered, the unpaid bill
		// must still be stored.
		assertTrue(Looping.waitFor(() -> answered.contains(LP_URL.sytara_getbackgoogle_zhichu), 10000));
		assertNotNull(SharedPreferencesUtil.getBill(app));
	}
}
