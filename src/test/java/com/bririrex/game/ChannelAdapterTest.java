/*
 * Drives the LUNQI channel adapter through SGGameProxyCommon the way the aggregator does. It
 * checks what reaches the aggregator's callbacks, which all append to one list. Each test starts
 * from a fresh proxy singleton, a logged-out user and cleared tracking events. Login and pay go
 * through the SDK's real screens against StubServer. The role and tracking cases call the proxy
 * directly and read the static fields and event lists it fills.
 */
package com.bririrex.game;

import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.view;
import static com.sytara.tool.TrackingTest.af;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bririrex.game.interf.SGExitCallbackInf;
import com.bririrex.game.interf.SGRoleCallBackInf;
import com.bririrex.game.model.InterType;
import com.bririrex.game.model.SGMoney;
import com.bririrex.game.model.SGPayParam;
import com.bririrex.game.model.SGResult;
import com.bririrex.game.model.SGRoleParam;
import com.bririrex.game.model.SGVar;
import com.facebook.appevents.AppEventsLogger;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraPayActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.SytaraLoginInfo;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.PayEndpoints;
import com.sytara.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The channel adapter (LUNQI*) as the aggregator stand-in SGGameProxy drives it, with the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

	private static final SGGameProxyCommon.LoginChecker CHECKER = SGGameProxyCommon.loginChecker;

	private Activity game;
	private SGGameProxyCommon proxy;
	/** What the aggregator's callbacks (init, login, logout, pay, role, exit) were told, in order. */
	private final List<Object> told = new ArrayList<>();

	@Before
	public void start() {
		Looping.newSdk();
		// Clearing the singleton makes SGGameProxy.instance() below build a new proxy, so no retry
		// count or ip carries over.
		ReflectionHelpers.setStaticField(SGGameProxy.class, "uniqueInstance", null);
		new LUNQIUserManagerImpl(); // the last one made serves: no role flags left from another test
		SGGameProxy.initResults.clear();
		SGGameProxy.loginResults.clear();
		SGVar.meUser.logout();
		SytaraUserMSG.sessionid = null;
		SytaraUserMSG.CP_JSON = null;
		AppsFlyerLib.TRACKED_EVENTS.clear();
		AppEventsLogger.LOGGED_EVENTS.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = (SGGameProxyCommon) SGGameProxy.instance();
		// init's own answer goes into told, then told is cleared. Tests see only their own
		// callbacks, while the init result stays in initResults for
		// activityStubReportsInitSuccess.
		proxy.init(game, told::add);
		told.clear();
	}

	@After
	public void checker() {
		SGGameProxyCommon.loginChecker = CHECKER;
	}

	/** Logs in with a new account on the SDK's login screen the adapter opens; the aggregator's answer comes to told. */
	private SytaraLoginActivity login() {
		// A name derived from nanoTime keeps each login's account new, even though
		// StubServer.start() keeps its accounts across tests.
		String name = "chan" + Long.toHexString(System.nanoTime());
		StubServer.start().addAccount(name, "secret1", null);
		proxy.login(game, told::add);
		SytaraLoginActivity screen = open(game, SytaraLoginActivity.class);
		Looping.accountLogin(screen, name, "secret1");
		// The login screen answers asynchronously. This waits up to 20 s for the first callback.
		assertTrue(Looping.waitFor(() -> !told.isEmpty(), 20000));
		return screen;
	}

	private Map<String, String> fields(String loginString) {
		Map<String, String> m = new HashMap<>();
		// Each pair is split at its first '=' only, so a value that itself contains '=' stays
		// whole.
		for (String pair : loginString.split("&"))
			m.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return m;
	}

	private long events(String name) {
		// Counts every tracked event with that name, so a second report of the same event shows up
		// as 2.
		return AppsFlyerLib.TRACKED_EVENTS.stream().filter(e -> e.eventName.equals(name)).count();
	}

	private Bundle role(String zoneId, String roleId, String level) {
		Bundle b = new Bundle();
		b.putString("zoneId", zoneId);
		b.putString("zoneName", "Zone " + zoneId);
		b.putString("roleId", roleId);
		b.putString("roleName", "Hero " + roleId);
		b.putString("roleLevel", level);
		return b;
	}

	private SGRoleParam roleParam(String level) {
		return new SGRoleParam(level, new SGRoleCallBackInf() {
			@Override
			public void onCreate(SGResult result) {
				told.add("create " + result.getCode());
			}

			@Override
			public void onUpgrade(SGResult result) {
				told.add("upgrade " + result.getCode());
			}
		});
	}

	@Test
	public void activityStubReportsInitSuccess() {
		assertEquals(List.of(SGResult.succ), SGGameProxy.initResults);
	}

	@Test
	public void accountLoginReachesTheAggregatorCheckedWithItsServer() {
		// Wraps the real check and adds a server and an ip to its extras first. The assertions
		// show that only the server reaches the aggregator, as JSON in the result message, while
		// the ip is kept on the proxy.
		SGGameProxyCommon.loginChecker = (login, extras) -> {
			extras.putString("server", "s1");
			extras.putString("ip", "10.0.0.1");
			return CHECKER.check(login, extras);
		};
		SytaraLoginActivity screen = login();
		SGResult channel = SGGameProxy.loginResults.get(0);
		assertEquals(1000, channel.getCode());
		Map<String, String> f = fields(channel.getMsg());
		// The sign in the channel result must match what the server computes itself from passport,
		// siteCode and t.
		assertEquals(StubServer.start().sign(f.get("passport"), f.get("siteCode"), f.get("t")), f.get("sign"));
		assertEquals("PT", StubServer.start().accounts.get(f.get("passport")).kind);
		assertEquals(1000, ((SGResult) told.get(0)).getCode());
		assertEquals("{\"server\":\"s1\"}", ((SGResult) told.get(0)).getMsg());
		assertEquals("10.0.0.1", proxy.ip);
		assertTrue(SGVar.meUser.isLogin);
		assertEquals(SGGameProxy.CHANNEL, SGVar.meUser.platform);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginCancelledOnTheScreenIsUnknown() {
		proxy.login(game, told::add);
		SytaraLoginActivity screen = open(game, SytaraLoginActivity.class);
		assertTrue(Looping.waitFor(() -> view(screen, "lp_login_sw") != null, 10000));
		// Backing out of the login screen reports unknown both to the channel results and to the
		// aggregator, and leaves the user logged out.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(SGResult.unknown), SGGameProxy.loginResults);
		assertEquals(List.of(SGResult.unknown), told);
		assertFalse(SGVar.meUser.isLogin);
	}

	/** A login string as the SDK hands it, with "+" in it, and no server from the check: the channel's result comes back. */
	@Test
	public void plusSignsAreReplacedInTheLoginString() {
		proxy.login(game, told::add);
		SytaraLoginInfo info = new SytaraLoginInfo();
		info.setResultCode(SytaraLoginInfo.RESULT_OK);
		info.setResultInfo("LP+1", "site+a", "c+k", "model", "2", "17+0");
		SytaraSDKListenerManager.getInstance().getSytaraLoginListener().SytaraLoginInfo(info);
		shadowOf(Looper.getMainLooper()).idle();
		// In passport, sign and siteCode each '+' becomes "linYouSPR", while t keeps its '+'. The
		// fields come out in the order passport, sign, siteCode, t.
		String login = "passport=LPlinYouSPR1&sign=clinYouSPRk&siteCode=sitelinYouSPRa&t=17+0";
		assertEquals(login, SGGameProxy.loginResults.get(0).getMsg());
		assertEquals(List.of(SGGameProxy.loginResults.get(0)), told);
	}

	@Test
	public void failedChecksAreRetriedTwiceThreeSecondsApartThenReported() {
		// Every check is refused. The counter records how many times the check ran.
		SGResult refused = SGResult.withCodeMsg(SGResult.CODE_UNKNOWN, "refused");
		int[] checks = { 0 };
		SGGameProxyCommon.loginChecker = (login, extras) -> {
			checks[0]++;
			return refused;
		};
		proxy.login(game, told::add);
		SytaraLoginInfo info = new SytaraLoginInfo();
		info.setResultCode(SytaraLoginInfo.RESULT_OK);
		info.setResultInfo("LP1", "site", "ck", "model", "2", "17");
		SytaraSDKListenerManager.getInstance().getSytaraLoginListener().SytaraLoginInfo(info);
		// The first check runs as soon as the login info arrives. At 2999 ms no retry has run yet;
		// the second check runs at exactly 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertEquals(1, checks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(2, checks[0]);
		assertTrue(told.isEmpty());
		// The third check runs at 6000 ms. Only after this last refusal is the refused result
		// passed to the aggregator, and the retry count is back to 0 for the next login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, checks[0]);
		assertEquals(List.of(refused), told);
		assertEquals(0, proxy.retryCount);
		assertFalse(SGVar.meUser.isLogin);
	}

	@Test
	public void logoutLogsTheUserOut() {
		SGVar.meUser.login(SGGameProxy.CHANNEL);
		proxy.logout(game, told::add);
		assertEquals(List.of(SGResult.succ), told);
		assertFalse(SGVar.meUser.isLogin);
	}

	@Test
	public void roleUpgradeKeepsTheLevelAndTellsTheSdk() {
		// An upgrade answers 1000, stores the level in both MUserManagerImpl and ObnoVelMSG, and
		// tracks gc_levelAchieved once.
		proxy.roleUpgrade(game, roleParam("10"));
		assertEquals(List.of("upgrade 1000"), told);
		assertEquals("10", MUserManagerImpl.role_Level);
		assertEquals("10", ObnoVelMSG.glevel);
		assertEquals(1, events("gc_levelAchieved"));
	}

	@Test
	public void submitThenCreateEntersTheGameAndReportsTheRoleOnce() {
		int before = StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").size();
		// Submitting a role alone stores it (zone "12" becomes server code "fxqj12") but tracks no
		// creation. The next submit after roleCreate sends gc_creation once, with that server
		// code.
		proxy.submitExtendData(game, role("12", "r1", "3"));
		assertEquals("r1", SytaraUserMSG.roleid);
		assertEquals("fxqj12", ObnoVelMSG.serverCode);
		assertEquals("3", MUserManagerImpl.role_Level);
		assertEquals(0, events("gc_creation"));
		proxy.roleCreate(game, roleParam("3"));
		proxy.submitExtendData(game, role("12", "r1", "4"));
		assertEquals(List.of("create 1000"), told);
		assertEquals(1, events("gc_creation"));
		assertEquals("fxqj12", af("gc_creation").eventValues.get("serverCode"));
		// The role report to the server is sent asynchronously, so this waits for its request
		// count to rise past the count taken at the start.
		assertTrue(Looping.waitFor(() -> StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").size() > before, 10000));
	}

	@Test
	public void createThenSubmitReportsTheRoleOnceAndKeepsANamedZone() {
		// roleCreate before any submit tracks nothing. The first submit after it sends the
		// creation event, and the second submit sends no repeat.
		proxy.roleCreate(game, roleParam("1"));
		assertEquals(0, events("gc_creation"));
		proxy.submitExtendData(game, role("s2", "r2", "1"));
		proxy.submitExtendData(game, role("s2", "r2", "2"));
		assertEquals(List.of("create 1000"), told);
		assertEquals(1, events("gc_creation"));
		AppsFlyerLib.TrackedEvent created = af("gc_creation");
		assertEquals("r2", created.eventValues.get("roleID"));
		// A zone id that is not a number, "s2" here, is used as the server code as it is, unlike
		// zone "12" which became "fxqj12".
		assertEquals("s2", created.eventValues.get("serverCode"));
	}

	@Test
	public void featureAndBuluoReachTheTrackingEvents() {
		// performFeature tracks an AppsFlyer event with the given name and logs a Facebook event
		// whose fb_max_rating_value parameter carries the role id.
		proxy.performFeature(game, "r3", "gc_custom_event");
		assertEquals(1, events("gc_custom_event"));
		assertEquals("r3", AppEventsLogger.LOGGED_EVENTS.get(0).parameters.getString("fb_max_rating_value"));
		Bundle tutorial = new Bundle();
		tutorial.putString("roleId", "r3");
		tutorial.putString("zoneId", "7");
		// BULUO becomes a gc_nvthrough event carrying the role id and zone 7's server code
		// "fxqj7".
		proxy.handle(game, InterType.BULUO, tutorial, told::add);
		AppsFlyerLib.TrackedEvent through = af("gc_nvthrough");
		assertEquals("r3", through.eventValues.get("roleID"));
		assertEquals("fxqj7", through.eventValues.get("serverCode"));
	}

	/** Pays on the SDK's exchange screen the adapter opens, until the aggregator's pay callback is told. */
	private void payOnScreen(String order, Runnable beforeClick) {
		int had = told.size();
		// The pay intent carries the server code and level from the last submitExtendData, with
		// the game's order id as "param".
		proxy.payFixed(game, new SGPayParam(order, "adapter_gem", "Gem", new SGMoney(600), told::add));
		Intent pay = next(game);
		assertEquals("fxqj12", pay.getStringExtra("serverCode"));
		assertEquals(order, pay.getStringExtra("param"));
		assertEquals("5", pay.getStringExtra("glevel"));
		SytaraPayActivity screen = Looping.open(SytaraPayActivity.class, pay);
		TextView title = (TextView) view(screen, "tv_order_title");
		// The title shows the item name only after the screen has loaded the item from the server.
		// beforeClick runs after that load and before the click, so a test can change server state
		// in between.
		assertTrue(Looping.waitFor(() -> "Gem".contentEquals(title.getText()), 20000));
		beforeClick.run();
		click(screen, "btn_pay");
		assertTrue(Looping.waitFor(() -> told.size() > had, 20000));
	}

	@Test
	public void payFixedAnswersFromTheExchangeScreen() {
		StubServer s = StubServer.start();
		login();
		String passport = fields(SGGameProxy.loginResults.get(0).getMsg()).get("passport");
		proxy.submitExtendData(game, role("12", "r4", "5"));
		told.clear();
		s.pay.items.put("adapter_gem", new PayEndpoints.Item("Gem", "One gem", 60));
		// A balance of 120 with a price of 60 leaves 60 after one purchase. The order's channel
		// ends with item@serverCode/roleId.
		s.credit(passport, 120);
		payOnScreen("order-1", () -> {
		});
		assertEquals(List.of(SGResult.succ), told);
		assertEquals(60, s.balance(passport));
		assertTrue(s.orders.get(s.orders.size() - 1).channel.endsWith("adapter_gem@fxqj12/r4"));
		// the price went up at the server after the screen showed it: the charge is refused
		payOnScreen("order-2", () -> s.pay.items.put("adapter_gem", new PayEndpoints.Item("Gem", "One gem", 100)));
		// The second payment answers unknown and the balance stays at 60.
		assertEquals(List.of(SGResult.succ, SGResult.unknown), told);
		assertEquals(60, s.balance(passport));
	}

	@Test
	public void payWithoutRoleDataIsUnknown() {
		// With no submitExtendData before it there is no role data. payFixed then answers unknown
		// at once, shows the "map_is_null" toast and starts no screen.
		proxy.payFixed(game, new SGPayParam("order-0", "adapter_gem", "Gem", new SGMoney(600), told::add));
		assertEquals(List.of(SGResult.unknown), told);
		assertEquals("map_is_null", ShadowToast.getTextOfLatestToast());
		assertNull(next(game));
	}

	@Test
	public void exitLeavesTheExitViewToTheGame() {
		// The adapter has no exit view of its own, so exit hands the choice back through
		// onNo3rdExiterProvide.
		assertFalse(proxy.has3rdExitView(game));
		proxy.exit(game, new SGExitCallbackInf() {
			@Override
			public void onNo3rdExiterProvide() {
				told.add("no exit view");
			}
		});
		assertEquals(List.of("no exit view"), told);
	}
}
