/*
 * Exercises the SDK's login screen end to end under Robolectric: each test opens the demo
 * activity, clicks its login button, works the login screen and checks toasts, saved accounts, the
 * requests the StubServer received and the line the recording login listener adds. The static
 * fields server, demo, answers and mark are shared by the helpers and reset in setUp, and
 * openLogin sets mark so that sent counts only requests made after the screen opened. Helpers poll
 * with Looping.waitFor for up to 10000 ms, and they fail the test when the wait runs out.
 */
package com.obnovel.sdk;

import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.toast;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sglunqi.MainActivity;
import com.facebook.FacebookSdk;
import com.jalvebex.service.CustomAlertDialog;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.db.SharedPreferencesUtil;
import com.sytara.entity.NamePwd;
import com.sytara.entity.PlayInfo;
import com.sytara.listener.SytaraSDKListenerManager;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.tool.HttpConnUtil;
import com.sytara.tool.LP_URL;
import com.sytara.tool.SdCardDBHelper;
import com.sytara.view.GHUserAccountPop;
import com.sytara.view.LoadingDialog;
import com.sytara.view.SytaraGetView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen, from the demo's login button to the game's listener, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static StubServer server;
	static MainActivity demo;
	/** The listener's answers: "code passport sitecode ck t". */
	static final List<String> answers = new ArrayList<>();
	/** The server's request count when the login screen was last opened. */
	static int mark;

	/**
	 * The server must be started before defaultSwitches runs, because that method writes into
	 * server.switches.
	 */
	@Before
	public void setUp() {
		server = StubServer.start();
		defaultSwitches();
		Looping.newSdk();
		// Clearing these statics keeps values left by an earlier test's login from carrying into
		// this one.
		SytaraUserMSG.sessionid = null;
		SytaraUserMSG.CP_JSON = null;
		answers.clear();
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a device has an Android id (the guest login's device id); Robolectric's has none
		Settings.Secure.putString(demo.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
	}

	/** No notice and no forced binding (the server is shared by every test). */
	@After
	public void defaultSwitches() {
		// These values are put back after every test because
		// noticeAndForcedBindingComeBeforeTheAnswer turns notice and bangding on.
		String[][] switches = { { "notice", "0" }, { "bangding", "0" }, { "upgradeOkCode", "1110" } };
		for (String[] s : switches)
			server.switches.put(s[0], s[1]);
	}

	/** Clicks the demo's login button; the game's listener is replaced by one that records. */
	static SytaraLoginActivity openLogin() {
		Looping.newSdk();
		// mark is taken before the click, so the start-up requests the click sets off are still
		// counted by sent.
		mark = server.requests.size();
		click(demo, "btn_login");
		// The listener is replaced after the click but before the login screen is opened, so every
		// answer from this screen lands in answers.
		SytaraSDKListenerManager.getInstance().setSytaraLoginListener(info -> answers.add(info.getResultCode() + " "
				+ info.getPassport() + " " + info.getSitecode() + " " + info.getCk() + " " + info.getTime()));
		SytaraLoginActivity login = open(demo, SytaraLoginActivity.class);
		// Either view appearing means the screen is ready: the account button or the saved-account
		// switch button, depending on which layout was shown.
		assertTrue(Looping.waitFor(() -> view(login, "lp_login_pt") != null || view(login, "lp_login_switch_but") != null, 10000));
		return login;
	}

	/**
	 * Takes pairs of view name and text; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException when the last name is reached.
	 */
	static void type(Activity a, String... nameText) {
		for (int i = 0; i < nameText.length; i += 2)
			((EditText) view(a, nameText[i])).setText(nameText[i + 1]);
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	static void giveBack(Activity parent, Activity child) {
		// The child must already have called finish; its result code and intent are then delivered
		// to the parent's onActivityResult.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Presses OK on the SDK's alert dialog once it shows. */
	static void clickOk() {
		// A one-element array lets the lambda store the dialog it finds; if several dialogs match,
		// the last one in the shown list is used.
		Dialog[] ok = new Dialog[1];
		assertTrue(Looping.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof CustomAlertDialog && d.isShowing())
					ok[0] = d;
			return ok[0] != null;
		}, 10000));
		Looping.okOnDialog(ok[0]);
	}

	/** How many requests reached the path since the login screen was opened. */
	static long sent(String path) {
		// skip(mark) drops every request that reached the server before the login screen was
		// opened.
		return server.requests.stream().skip(mark).filter(r -> r.path().equals(path)).count();
	}

	static SdCardDBHelper db() {
		return SdCardDBHelper.getInstance(demo);
	}

	/** Waits until an account of that name and type is saved (the screens save on a background thread). */
	static NamePwd saved(String name, String type) {
		// The result of waitFor is ignored here; a timeout shows up as the assertNotNull failure,
		// which names the account and type.
		NamePwd[] found = new NamePwd[1];
		Looping.waitFor(() -> {
			for (NamePwd p : db().getAllAccountInfo())
				if (p.getName().equals(name) && p.getType().equals(type))
					found[0] = p;
			return found[0] != null;
		}, 10000);
		assertNotNull(name + " saved as " + type, found[0]);
		return found[0];
	}

	static String waitAnswer() {
		assertTrue("the listener is told", Looping.waitFor(() -> !answers.isEmpty(), 10000));
		// Only the first answer is returned, so a test that expects a second answer must clear the
		// list first.
		return answers.get(0);
	}

	static void assertLoggedIn(String passport) {
		String[] a = waitAnswer().split(" ");
		assertEquals("-1", a[0]);
		assertEquals(passport, a[1]);
		// The ck field must equal the server's signature of passport, sitecode and time, which
		// ties the answer to this server's login.
		assertEquals(server.sign(a[1], a[2], a[4]), a[3]);
	}

	@Test
	public void accountLoginFromTheDemoButton() {
		StubServer.Account alice = server.addAccount("alice01", "secret1", "aaaa@example.com");
		SytaraLoginActivity login = openLogin();
		// start-up requests: the switches with the server time, and the float switch
		assertTrue(sent("/switchIOS/index_popo.do") >= 2);
		assertTrue(SytaraUserMSG.nowTime.matches("\\d+"));
		Looping.accountLogin(login, "alice01", "secret1");
		assertLoggedIn(alice.passport);
		assertTrue(login.isFinishing());
		assertEquals("secret1", saved("alice01", "PT").getPwd());
		// the login, then the auth (ck), switch and passport requests
		assertEquals(1, sent("/login/userLogin.do"));
		assertEquals(1, sent("/switchSDK/index_all.do"));
		assertEquals(2, sent("/login/userMobileAuth.do"));
	}

	@Test
	public void accountLoginRefusesBadInput() {
		server.addAccount("bob001", "secret2", "bbbb@example.com");
		SytaraLoginActivity login = openLogin();
		click(login, "lp_login_pt");
		// Each row holds an account, a password and the resource name of the toast text that this
		// input must produce.
		String[][] cases = { { "", "secret2", "login_code_account_empty" }, { "bob001", "", "login_code_password_empty" },
				{ "bo", "secret2", "login_code_checkaccount" }, { "bob001", "123", "login_code_checkapassword" } };
		for (String[] c : cases) {
			Looping.sendAccount(login, c[0], c[1]);
			assertEquals(SytaraGetView.findStringByName(demo, c[2]), toast());
		}
		// Well-formed input that the server rejects; afterwards the listener has heard nothing and
		// no account has been saved.
		Looping.sendAccount(login, "bob001", "wrong22");
		assertTrue(Looping.waitFor(() -> toast().startsWith("Wrong password"), 10000));
		assertTrue(answers.isEmpty());
		assertTrue(db().getAllAccountInfo().isEmpty());
	}

	@Test
	public void guestLoginIsRememberedForTheNextStart() {
		click(openLogin(), "lp_login_sw");
		// The passport is read from the first answer and then checked against that same answer by
		// assertLoggedIn.
		String passport = waitAnswer().split(" ")[1];
		assertLoggedIn(passport);
		assertEquals("SW", db().getLastAccountInfo().getType());
		// next start: the splash logs the saved guest in by itself
		answers.clear();
		SytaraLoginActivity again = openLogin();
		assertNotNull(view(again, "lp_login_switch_but"));
		// Advances the main looper by 1.6 seconds, so work posted with a delay of up to that
		// length runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertLoggedIn(passport);
		List<Map<String, String>> guest = server.requests("/login/userFastLogin.do");
		// The last guest request carries isFirst=no, which shows the saved guest was reused.
		assertEquals("no", guest.get(guest.size() - 1).get("isFirst"));
	}

	@Test
	public void refusedGuestLoginDismissesTheWaitDialog() {
		// a saved guest that the server does not know
		SharedPreferencesUtil.savePlayInfo(demo, new PlayInfo("nobody", "site", "1", "bad"));
		click(openLogin(), "lp_login_sw");
		assertTrue(Looping.waitFor(() -> toast().startsWith("Guest login failed"), 10000));
		// The most recent dialog must be the loading dialog, and it must be closed after the
		// refusal.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof LoadingDialog);
		assertFalse(wait.isShowing());
		assertTrue(answers.isEmpty());
	}

	@Test
	public void refusedPassportShowsTheServersMessage() {
		server.addAccount("lena001", "secret12", "llll@example.com");
		StubServer.Handler[] auth = new StubServer.Handler[1];
		// the passport request is the userMobileAuth call that names no method
		auth[0] = server.route("/login/userMobileAuth.do", r -> r.p("method").isEmpty()
				? StubServer.json("code", "1405", "msg", "Passport refused") : auth[0].handle(r));
		try {
			SytaraLoginActivity login = openLogin();
			Looping.accountLogin(login, "lena001", "secret12");
			assertTrue(Looping.waitFor(() -> toast().startsWith("Passport refused"), 10000));
		} finally {
			// Restored in finally so that a failed assertion does not leave the refusing handler
			// in place for later tests.
			server.route("/login/userMobileAuth.do", auth[0]);
		}
		assertTrue(answers.isEmpty());
	}

	@Test
	public void failedSwitchQueryStillShowsAWorkingLoginScreen() {
		// The switch query answers 500 with an empty body only while the screen opens; the
		// original handler is put back in finally.
		StubServer.Handler popo = server.route("/switchIOS/index_popo.do",
				r -> new StubServer.Reply(500, "text/plain", new byte[0], Map.of()));
		SytaraLoginActivity login;
		try {
			login = openLogin();
		} finally {
			server.route("/switchIOS/index_popo.do", popo);
		}
		click(login, "lp_login_facebook");
		assertLoggedIn(waitAnswer().split(" ")[1]);
	}

	@Test
	public void facebookLoginThroughTheStandInSdk() {
		click(openLogin(), "lp_login_facebook");
		String passport = waitAnswer().split(" ")[1];
		assertLoggedIn(passport);
		assertEquals("FB", server.account(passport).kind);
		assertEquals(1, sent("/port/fbuserLoginForMobile.do"));
		// The saved account name is derived from the account's fbId, and it must be saved with
		// type FB.
		saved(FacebookSdk.standInUserName(server.account(passport).fbId), "FB");
	}

	@Test
	public void refusedFacebookLoginIsNotSavedByTheNextLogin() {
		StubServer.Account amy = server.addAccount("amy0001", "secret7", "amy@example.com");
		SytaraLoginActivity login = openLogin();
		// a token that Facebook made for another app: the server refuses it
		FacebookSdk.setApplicationId("another-app");
		click(login, "lp_login_facebook");
		assertTrue(Looping.waitFor(() -> toast().startsWith(SytaraGetView.findStringByName(demo, "token_error")), 10000));
		FacebookSdk.setApplicationId(ObnoVelMSG.fb_appid);
		Looping.accountLogin(login, "amy0001", "secret7");
		assertLoggedIn(amy.passport);
		saved("amy0001", "PT");
		// Only amy0001 is stored, so the refused Facebook attempt left nothing that the later
		// login could save.
		assertEquals(1, db().getAllAccountInfo().size());
	}

	/** What the listener of HttpConnUtil, which carries the Facebook login, hears: "ok ..." or "failure ...". */
	private static List<String> post(String url, HashMap<String, String> params) {
		List<String> heard = new ArrayList<>();
		// Each callback appends one prefixed line, so a test can tell success from failure by the
		// first word.
		HttpConnUtil.post(url, params, new HttpConnUtil.OnListener() {
			public void onResponse(String response) { heard.add("ok " + response); }
			public void onFailure(String failinfo) { heard.add("failure " + failinfo); }
		});
		// Waits for at least one callback, so the returned list is never empty.
		assertTrue(Looping.waitFor(() -> !heard.isEmpty(), 10000));
		return heard;
	}

	@Test
	public void facebookLoginFormSendsAmpersandAndEqualsInValuesAsTheyAre() {
		HashMap<String, String> params = new HashMap<>();
		// The value mixes ampersand, equals, plus, space and percent signs, which must reach the
		// server unchanged.
		params.put("access_token", "R&D=1+1 50%");
		post(LP_URL.LOGIN_FB, params);
		List<Map<String, String>> got = server.requests("/port/fbuserLoginForMobile.do");
		assertEquals("R&D=1+1 50%", got.get(got.size() - 1).get("access_token"));
	}

	@Test
	public void facebookLoginToAPlainHttpAddressAnswersFailure() {
		// Port 1 on localhost over plain http; only the failure prefix is checked, not the
		// message.
		assertTrue(post("http://localhost:1/port/fbuserLoginForMobile.do", new HashMap<>()).get(0).startsWith("failure"));
	}

	@Test
	public void eyeIconShowsThePasswordAsText() {
		SytaraLoginActivity login = openLogin();
		click(login, "lp_login_pt");
		EditText psw = (EditText) view(login, "lp_login_psw");
		// The touch lands at the field's right edge (x equal to its width), and it must switch the
		// field to visible-password text input.
		psw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, psw.getWidth(), 1, 0));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, psw.getInputType());
	}

	@Test
	public void accountPopupUpdateShowsTheGivenAccounts() {
		SytaraLoginActivity login = openLogin();
		// The popup is anchored on the account button and given exactly one account, so its list
		// holds a single row.
		GHUserAccountPop pop = new GHUserAccountPop(login, view(login, "lp_login_pt"));
		pop.update(List.of(new NamePwd("erin001", "secret6", "PT", "4")));
		ListView list = (ListView) pop.popupWindow.getContentView().findViewById(SytaraGetView.getViewId(login, "gh_listview_test"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("erin001", ((TextView) row(list, 0).findViewById(SytaraGetView.getViewId(login, "tv_test1"))).getText().toString());
	}

	@Test
	public void channelLoginPicksDeletesAndEntersSavedAccounts() {
		StubServer.Account carol = server.addAccount("carol01", "secret3", "cccc@example.com");
		server.addAccount("dave001", "secret4", "dddd@example.com");
		// Saved in the order carol01, dave001, old0001; the screen then shows old0001, the last
		// one saved.
		db().saveAccountInfo("carol01", "secret3", "PT", "1");
		db().saveAccountInfo("dave001", "secret4", "PT", "2");
		db().saveAccountInfo("old0001", "secret5", "PT", "3");
		SytaraLoginActivity login = openLogin();
		click(login, "lp_login_switch_but");
		TextView last = (TextView) view(login, "lp_account_switch_text");
		assertEquals("old0001", last.getText().toString());
		assertNotNull(view(login, "lp_loginchanll_type").getBackground());
		click(login, "lp_login_channel_kf");
		// The customer-service button must start an activity whose data address contains
		// index_customer.do.
		assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("index_customer.do"));
		// the saved-account list: delete old0001, then pick carol01
		ListView list = openAccountList(login);
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 holds old0001; after its delete is confirmed, the shown account becomes dave001.
		row(list, 0).findViewById(SytaraGetView.getViewId(login, "item_del")).performClick();
		clickOk();
		assertEquals("dave001", last.getText().toString());
		list = openAccountList(login);
		assertEquals(2, list.getAdapter().getCount());
		// Of the two remaining rows, row 1 holds carol01.
		row(list, 1).performClick();
		assertEquals("carol01", last.getText().toString());
		click(login, "lp_login_enter_but");
		assertLoggedIn(carol.passport);
	}

	private static ListView openAccountList(Activity login) {
		click(login, "lp_account_switch_but");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(SytaraGetView.getViewId(login, "gh_listview_test"));
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so clicks on it reach that row's
		// own listeners rather than an on-screen view.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void noticeAndForcedBindingComeBeforeTheAnswer() {
		server.switches.put("notice", "1");
		// The content contains a literal "/n", which the notice screen must show as a line break.
		server.switches.put("noticeContent", "Maintenance at 5/nSee https://example.com");
		server.switches.put("bangding", "1");
		SytaraLoginActivity login = openLogin();
		click(login, "lp_login_sw");
		// After the guest login, the notice screen must be started before any answer reaches the
		// listener.
		assertTrue(Looping.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
		SytaraNoteActivity note = open(login, SytaraNoteActivity.class);
		assertTrue(((TextView) view(note, "tv_bbs")).getText().toString().contains("Maintenance at 5\nSee"));
		click(note, "btn_gogame");
		giveBack(login, note);
		assertTrue(Looping.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
		SytaraQZBingActivity bind = open(login, SytaraQZBingActivity.class);
		// The bind screen is opened with BandType Login_new, and the listener is still silent at
		// this point.
		assertEquals("Login_new", bind.getIntent().getStringExtra("BandType"));
		assertTrue(answers.isEmpty());
		type(bind, "edt_accountb_account", "erin001", "edt_accountb_password", "secret6",
				"edt_accountb_reppassword", "secret6", "edt_accountb_email", "eeee@example.com");
		click(bind, "btn_accountbing");
		clickOk();
		giveBack(login, bind);
		String passport = server.account("erin001").passport;
		// Only after binding and returning the result does the listener hear a login, using the
		// new account's passport.
		assertLoggedIn(passport);
		assertEquals("secret6", saved("erin001", "PT").getPwd());
	}

	@Test
	public void backGivesResult1000() {
		SytaraLoginActivity login = openLogin();
		// A back press on the login screen must answer result code 1000 and finish the screen.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("1000", waitAnswer().split(" ")[0]);
		assertTrue(login.isFinishing());
	}
}
