/*
 * Calls the SDK's role and event tracking methods on a launched MainActivity and checks three
 * outlets: the events AppsFlyerLib keeps in TRACKED_EVENTS, those AppEventsLogger keeps in
 * LOGGED_EVENTS, and the requests the server records. loggedIn sets passport and gameCode as a
 * login would and clears both event lists and the server's Facebook events, so each test sees only
 * what it caused. af and fb each return the first event of a name, or null. Server-side results
 * arrive later and are awaited with Looping.waitFor.
 */
package com.sytara.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLib.TrackedEvent;
import com.example.sglunqi.MainActivity;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.AppEventsLogger.LoggedEvent;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The role and event tracking calls a game makes, reaching AppsFlyer, Facebook and the server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private StubServer server;
	private MainActivity game;
	private Sytara_SDK sdk;
	private String passport;

	@Before
	public void loggedIn() {
		server = StubServer.start();
		// Cleared first so the FB data request hands out only events a test itself queues with
		// report.fbEvent.
		server.report.fbEvents.clear();
		Looping.newSdk();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		sdk = Sytara_SDK.getInstance(game);
		passport = server.addAccount("role" + System.nanoTime(), "pw123456", "").passport;
		SytaraUserMSG.passport = passport;
		ObnoVelMSG.gameCode = "sglunqi";
		AppsFlyerLib.TRACKED_EVENTS.clear();
		AppEventsLogger.LOGGED_EVENTS.clear();
	}

	/** The first event of that name AppsFlyer was given, or null. */
	public static TrackedEvent af(String name) {
		// Iterates a copy, so nothing walks the synchronized list while another thread adds an
		// event to it.
		for (TrackedEvent e : new ArrayList<>(AppsFlyerLib.TRACKED_EVENTS))
			if (e.eventName.equals(name))
				return e;
		return null;
	}

	private LoggedEvent fb(String name) {
		for (LoggedEvent e : new ArrayList<>(AppEventsLogger.LOGGED_EVENTS))
			if (e.name.equals(name))
				return e;
		return null;
	}

	@Test
	public void aGameSessionReachesAppsFlyerFacebookAndTheServer() {
		// Queues a Purchase of 9.99 on the server, which a later FB data request hands out to be
		// logged.
		server.report.fbEvent("Purchase", "9.99");
		sdk.appflyerJiaZanBefore(game);
		sdk.roleLogin(game, "20002", "Hero", "4", "2");
		sdk.appflyerJueSeChuangJian(game, "20002", "fxqj2");
		sdk.appflyerJueSeLogin(game, "20002", "fxqj2");
		sdk.fbTutorialCompletion(game, "20002", "fxqj2");
		sdk.upLevel(game, "5");
		sdk.sytaraTrackEvent(game, "20002", "boss_defeated");
		sdk.gc_out(game, "20002", "fxqj2");
		sdk.appflyerJiaZanAfter(game);

		List<String> names = new ArrayList<>();
		AppsFlyerLib.TRACKED_EVENTS.forEach(e -> names.add(e.eventName));
		// The list is compared whole, so an extra, missing or reordered event fails it.
		assertEquals(List.of("gc_beforeCDN", "gc_creation", "gc_completeRegistration", "gc_chlogin",
				"gc_turorialCompletion", "gc_levelAchieved", "boss_defeated", "gc_out", "gc_afterCDN"), names);
		TrackedEvent created = af("gc_creation");
		assertEquals("20002", created.eventValues.get("roleID"));
		assertEquals("fxqj2", created.eventValues.get("serverCode"));
		assertEquals(passport, created.eventValues.get("passport"));
		// roleLogin kept the role, and AppsFlyer sends it with each later event
		assertEquals("Hero", SytaraUserMSG.roleName);
		assertEquals("fxqj2", ObnoVelMSG.serverCode);
		// customerUserId and additionalData are what AppsFlyerLib held when the event was tracked,
		// so gc_out shows the passport and role set earlier.
		assertEquals(passport, af("gc_out").customerUserId);
		assertEquals("20002", af("gc_out").additionalData.get("roleID"));
		// The CDN values must be Integers, 0 before and 1 after; a Long or a String would not
		// equal the boxed int.
		assertEquals(0, af("gc_beforeCDN").eventValues.get("gc_beforeCDN"));
		assertEquals(1, af("gc_afterCDN").eventValues.get("gc_afterCDN"));

		assertEquals("fxqj2", fb("fb_mobile_complete_registration").parameters.getString("fb_search_string"));
		assertEquals(passport, fb("fb_mobile_tutorial_completion").parameters.getString("fb_content_id"));
		// Level 5, a multiple of 5, is both stored in ObnoVelMSG.glevel and logged as
		// fb_mobile_level_achieved.
		assertEquals("5", fb("fb_mobile_level_achieved").parameters.getString("fb_level"));
		assertEquals("5", ObnoVelMSG.glevel);
		assertEquals("20002", fb("boss_defeated").parameters.getString("fb_max_rating_value"));

		// the role-create report, the FB data request and the event it handed out
		assertTrue(Looping.waitFor(() -> server.lastRequest("/sdkAnalyData/cleateRoleID.do", "passport", passport) != null
				&& fb(AppEventsConstants.EVENT_NAME_PURCHASED) != null, 10000));
		assertEquals("20002", server.lastRequest("/sdkAnalyData/cleateRoleID.do", "passport", passport).get("roleID"));
		Map<String, String> fbData = server.lastRequest("/sendFbData/sendData.do", "passport", passport);
		// The FB data request carries level 4 from roleLogin and serverCode fxqj2.
		assertEquals("4", fbData.get("level"));
		assertEquals("fxqj2", fbData.get("serverCode"));
		LoggedEvent purchase = fb(AppEventsConstants.EVENT_NAME_PURCHASED);
		// valueToSum must hold the queued 9.99 within 0.001, with the currency parameter USD.
		assertEquals(9.99, purchase.valueToSum, 0.001);
		assertEquals("USD", purchase.parameters.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));

		// the ping hosts the server names are pinged, each result reported
		assertTrue(Looping.waitFor(() -> server.lastRequest("/mobileInfo/saveNetWork.do", "ping", "localhost") != null, 20000));
		String info = server.lastRequest("/mobileInfo/saveNetWork.do", "ping", "localhost").get("info");
		// info holds the ping command's output text; this wait allows 20000 ms, twice the other
		// waits.
		assertTrue(info, info.contains("exec cmd success:ping -c 4 localhost"));
	}

	@Test
	public void levelsAreCheckedBeforeTheyAreSent() {
		ObnoVelMSG.glevel = "3";
		sdk.upLevel(game, "");
		assertEquals("等级不能为空", ShadowToast.getTextOfLatestToast());
		// An empty level is refused with a toast and leaves glevel at its earlier 3.
		assertEquals("3", ObnoVelMSG.glevel);
		// a level kept but not a multiple of 5 goes to nobody
		sdk.upLevel(game, "7");
		assertEquals("7", ObnoVelMSG.glevel);
		// Neither tracker recorded anything for the empty level or for 7.
		assertTrue(AppsFlyerLib.TRACKED_EVENTS.isEmpty());
		assertTrue(AppEventsLogger.LOGGED_EVENTS.isEmpty());
	}

	@Test
	public void fbDataLogsOnlyTheEventTheServerHandsOut() {
		List<String> answered = Looping.answered();
		sdk.roleLogin(game, "30003", "Mage", "9", "fxqj3");
		assertTrue(Looping.waitFor(() -> answered.contains(LP_URL.SEND_FB_DUMMY_DATA), 10000));
		// With no event queued, the first FB data request is answered and nothing is logged.
		assertTrue(AppEventsLogger.LOGGED_EVENTS.isEmpty());
		server.report.fbEvent("Level", "10");
		sdk.roleLogin(game, "30003", "Mage", "10", "fxqj3");
		// After Level 10 is queued, the next roleLogin's request hands it out and
		// fb_mobile_level_achieved is logged with fb_level 10.
		assertTrue(Looping.waitFor(() -> fb("fb_mobile_level_achieved") != null, 10000));
		assertEquals("10", fb("fb_mobile_level_achieved").parameters.getString("fb_level"));
		assertNotNull(af("gc_levelAchieved"));
	}

	@Test
	public void registrationsAreCountedOnceUnderTheirLoginType() {
		facebookAddsPart.fbRegister(game, "Register_base");
		facebookAddsPart.fbRegister(game, "Login_new");
		facebookAddsPart.fbRegister(game, "Login_facebook");
		assertNotNull(fb("register_base"));
		assertNotNull(fb("register_tryplay"));
		assertNotNull(fb("register_fb"));
		// Each login type logs its own event (Register_base to register_base, Login_new to
		// register_tryplay, Login_facebook to register_fb), and every call also logs register_all,
		// so three calls give three register_all events.
		assertEquals(3, AppEventsLogger.LOGGED_EVENTS.stream().filter(e -> e.name.equals("register_all")).count());
	}

	@Test
	public void missingRoleOrServerIsSentAsMinusOne() {
		sdk.appflyerJueSeLogin(game, "", null);
		// Both an empty role id and a null server code are sent as "-1".
		assertEquals("-1", af("gc_chlogin").eventValues.get("roleID"));
		assertEquals("-1", af("gc_chlogin").eventValues.get("serverCode"));
	}
}
