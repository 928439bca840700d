/*
 * Tests the top-up channel grid and each channel's pay screens, from a logged-in account on the
 * exchange's pay screen up to the Intent or URL that hands the user to the outside provider,
 * checked against the orders the StubServer records. fromThePayScreen signs in, sets a role id, an
 * Android id and an active Wi-Fi connection, then waits for the pay screen's order title so that
 * what that screen loads is in place before any channel screen is built. open adds a channel to
 * the server's list and to SytaraUserMSG.channelname, as the grid's tap does, before building its
 * screen. tapFirstBuy, buyFirst and started drive a list screen to the Intent it starts;
 * providerOrder and payInPayPal match that Intent to an order of this account, and
 * NoFastClickUtils' shared guard is reset before taps that must count.
 */
package com.obnovel.sdk;

import static com.obnovel.sdk.ExchangeTest.leaveWhilePending;
import static com.obnovel.sdk.ExchangeTest.spinning;
import static com.obnovel.sdk.ExchangeTest.text;
import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.loaded;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.okOnDialog;
import static com.sytara.stubserver.Looping.toast;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.example.sglunqi.MainActivity;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.stubserver.StubServer.Order;
import com.sytara.tool.LP_URL;
import com.sytara.tool.NoFastClickUtils;
import com.sytara.view.SytaraGetView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.com.mycard.paymentsdk.baseLib.Config;

/** The top-up grid and each channel's screens up to the outside provider's page (which the stand-in leaves unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

	/**
	 * Every order is checked against the passport of account, the one signIn created.
	 */
	private final StubServer server = StubServer.start();
	private StubServer.Account account;

	/** Logged in, and the exchange's pay screen has loaded the session, game and server. */
	@Before
	public void fromThePayScreen() {
		Looping.newSdk();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		account = ExchangeTest.signIn(server, demo);
		SytaraUserMSG.roleid = "10001";
		// a device: its id and a Wi-Fi connection
		Settings.Secure.putString(demo.getContentResolver(), Settings.Secure.ANDROID_ID, "stub-android-id");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// The type name is set by reflection so code reading the name sees WIFI, not only the
		// TYPE_WIFI constant.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(demo.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		click(demo, "btn_exchange");
		SytaraPayActivity pay = Looping.open(SytaraPayActivity.class, next(demo));
		// A non-empty order title marks the end of the pay screen's load, which the channel
		// screens depend on.
		assertTrue(Looping.waitFor(() -> text(pay, "tv_order_title").length() > 0, 10000));
	}

	/** The grid's tap: names the channel and opens its screen. */
	private <T extends Activity> ActivityController<T> open(String channel, Class<T> screen) {
		// putIfAbsent keeps an existing entry and adds the channel only when the server lacks it,
		// so the screen finds its channel in the list.
		server.pay.channels.putIfAbsent(channel, channel);
		SytaraUserMSG.channelname = channel;
		return Robolectric.buildActivity(screen).setup();
	}

	/** NoFastClickUtils keeps one wall-clock guard for every screen: a test's taps are a person's, seconds apart. */
	private static void forgetLastClick() {
		// Setting the static time to 0 makes the next tap count as long after the last one,
		// whichever screen made it.
		ReflectionHelpers.setStaticField(NoFastClickUtils.class, "lastClickTime", 0L);
	}

	/** Taps the buy button of the first item (past the shared double-tap guard). */
	private static void tapFirstBuy(Activity screen) {
		ListView list = (ListView) view(screen, "mylistview");
		assertTrue(Looping.waitFor(() -> list.getAdapter() != null, 10000));
		forgetLastClick();
		// The first row is built afresh and its own btn_pay is clicked, so the buy is for item 0.
		list.getAdapter().getView(0, null, list).findViewById(SytaraGetView.getViewId(screen, "btn_pay")).performClick();
	}

	/** Buys the first item; answers what the screen starts. */
	private static Intent buyFirst(Activity screen) {
		tapFirstBuy(screen);
		return started(screen);
	}

	private static Intent started(Activity a) {
		// A one-element array lets the lambda keep the Intent it found, as a lambda cannot assign
		// a local variable.
		Intent[] started = new Intent[1];
		assertTrue(Looping.waitFor(() -> (started[0] = next(a)) != null, 10000));
		return started[0];
	}

	/** The browser opened on the provider's page of a new, unpaid order of this account. */
	private Order providerOrder(Intent browser) {
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The order id is everything after "order=", so the URL must start with the provider page
		// for the substring to be that id.
		String url = browser.getDataString(), page = server.url("/provider/pay?order=");
		assertTrue(url, url.startsWith(page));
		Order o = server.order(url.substring(page.length()));
		assertEquals(account.passport, o.passport);
		// The order must belong to this account and still be unpaid, since nothing has paid it
		// yet.
		assertFalse(o.paid);
		return o;
	}

	/** The page a browser shows for url (following the backend's redirect to the provider). */
	private static String browse(String url) throws Exception {
		// java.net follows redirects within the same protocol, so the text returned is the
		// provider page reached through the backend's URL.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Whether the last toast or dialog tells the text. */
	private static boolean shown(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message view is looked up by name in the dialog's own context; with no dialog or no
		// message view only the toast can match.
		TextView msg = d == null ? null : (TextView) d.findViewById(SytaraGetView.getViewId(d.getContext(), "message"));
		// && binds tighter than ||, so the dialog text is read only when a message view exists.
		return toast().contains(text) || msg != null && msg.getText().toString().contains(text);
	}

	private static String loadedUrl(Activity web) {
		String[] url = new String[1];
		// loaded returns null until the web view has a URL, so it is polled and the found value
		// kept in the array.
		assertTrue(Looping.waitFor(() -> (url[0] = loaded(web, "mywebview")) != null, 10000));
		return url[0];
	}

	@Test
	public void gridShowsTheServersChannelsAndOpensTheTappedOne() {
		SytaraChannelPayActivity grid = Robolectric.buildActivity(SytaraChannelPayActivity.class).setup().get();
		GridView gv = (GridView) view(grid, "gridview");
		assertTrue(Looping.waitFor(() -> gv.getAdapter() != null, 10000));
		// One grid cell per channel the server lists.
		assertEquals(server.pay.channels.size(), gv.getAdapter().getCount());
		assertEquals("Game sglunqi(Server 1) Top-up", text(grid, "tv_channelpay_title"));
		View cell = gv.getAdapter().getView(0, null, gv);
		// The first channel the server lists is shown as MyCard card, with its icon set as the
		// background.
		assertEquals("MyCard card", ((TextView) cell.findViewById(SytaraGetView.getViewId(grid, "tv_item"))).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(SytaraGetView.getViewId(grid, "iv_item"))).getBackground());

		// The offer text is put in the server's switches before the tap, so the dialog must show
		// exactly this text.
		server.switches.put("payPresent", "10% more points + a gift");
		click(grid, "tv_channelpay_pesent");
		assertTrue(Looping.waitFor(() -> shown(server.switches.get("payPresent")), 10000));
		okOnDialog();

		// The Mol position comes from the server's channel order, which the grid cells follow.
		int mol = new ArrayList<>(server.pay.channels.keySet()).indexOf("Mol");
		gv.performItemClick(gv.getAdapter().getView(mol, null, gv), mol, mol);
		assertEquals("Mol", SytaraUserMSG.channelname);
		// The tap must record the channel name and start the Mol screen.
		assertEquals(SytaraMolActivity.class.getName(), next(grid).getComponent().getClassName());
	}

	/** The four MyCard screens, each with a channel that opens it. */
	private static final Object[][] MYCARD_SCREENS = { { "MycardIngame_mobile_DJ", SytaraMycardActivity.class },
			{ "MycardCreditCard_mobile_DJ", SytaraMycardNavActivity.class },
			{ "MycardIngame_mobile_TW", SytaraMycardTWActivity.class },
			{ "MycardCreditCard_mobile_TW", SytaraMycardTWNavActivity.class } };

	@Test
	public void mycardScreensOpenTheProviderPageOfTheAcceptedTapAndReportTheAuthCode() {
		for (Object[] s : MYCARD_SCREENS) {
			Activity screen = open((String) s[0], (Class<? extends Activity>) s[1]).get();
			tapFirstBuy(screen);
			// a tap on the second item within a second: the double-tap guard drops it
			ListView list = (ListView) view(screen, "mylistview");
			// No forgetLastClick before this tap, so it falls inside the guard and only the first
			// item's order is made.
			list.getAdapter().getView(1, null, list).findViewById(SytaraGetView.getViewId(screen, "btn_pay")).performClick();
			Order order = providerOrder(started(screen));
			// 50 L-points is the first item's value, which shows the first tap, not the second,
			// made the order.
			assertEquals(50, order.lpoint);
			List<Map<String, String>> authCodes = server.requests("/iapMc/getMycardAuthCode.do");
			// The item code is the channel plus "_50", for example MycardIngame_mobile_DJ_50; the
			// last request is this screen's.
			assertEquals(s[0] + "_50", authCodes.get(authCodes.size() - 1).get("itemCode"));
			// MyCard's answer "paid": the screen reports the order's auth code; the stand-in finds that order unpaid
			shadowOf(screen).callOnActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, "{\"returnCode\":\"1\",\"payResult\":\"3\"}"));
			// The server answers that the order is unpaid and the screen shows that message with
			// the order id; s[0] names the channel if it fails.
			assertTrue(s[0].toString(), Looping.waitFor(() -> shown("Order " + order.id + " is not paid"), 10000));
		}
	}

	@Test
	public void mycardNavScreensShowNoWaitDialogWhenTheListCameBeforeTheFocus() {
		for (Object[] s : new Object[][] { MYCARD_SCREENS[1], MYCARD_SCREENS[3] }) {
			server.pay.channels.putIfAbsent((String) s[0], (String) s[0]);
			SytaraUserMSG.channelname = (String) s[0];
			// the list answers before the window first gets focus
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) s[1]).create().start().postCreate(null).resume().visible();
			assertTrue(Looping.waitFor(() -> ((ListView) view(c.get(), "mylistview")).getAdapter() != null, 10000));
			c.windowFocusChanged(true);
			// Focus that arrives after the list must not start a wait dialog.
			assertFalse(s[0].toString(), spinning(c.get()));
		}
	}

	@Test
	public void mycardAnswersOtherThanPaidOnlyTellTheUser() {
		Activity screen = open("MycardIngame_mobile_DJ", SytaraMycardActivity.class).get();
		assertTrue(Looping.waitFor(() -> ((ListView) view(screen, "mylistview")).getAdapter() != null, 10000));
		// Counted before, so the final check proves that neither answer sent a success callback.
		int callbacks = server.requests("/iapMc/mobileSuccessMyCardCallBack.do").size();
		shadowOf(screen).callOnActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, "{\"returnCode\":\"1\",\"payResult\":\"0\"}"));
		// The toasts are read without waiting, so they must be shown during onActivityResult
		// itself.
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		// A cancel comes with no data Intent at all, so the screen must cope with a null result.
		shadowOf(screen).callOnActivityResult(9999, Activity.RESULT_CANCELED, null);
		assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(callbacks, server.requests("/iapMc/mobileSuccessMyCardCallBack.do").size());
	}

	@Test
	public void molScreensOpenTheMolPageOfTheirCountry() throws Exception {
		for (String channel : new String[] { "Mol", "MolMY" }) {
			Activity mol = open(channel, SytaraMolActivity.class).get();
			// The Mol screen's buy opens the pin screen and passes the item's L-points in the
			// lpoint extra.
			Intent pin = buyFirst(mol);
			assertEquals(SytaraMolPinActivity.class.getName(), pin.getComponent().getClassName());
			String lpoint = pin.getStringExtra("lpoint");
			// The pin screen built from that Intent starts the browser on the Mol page for this
			// passport and L-points; Mol and MolMY differ only in the base URL.
			String url = started(Robolectric.buildActivity(SytaraMolPinActivity.class, pin).setup().get()).getDataString();
			assertTrue(url, url.startsWith((channel.equals("Mol") ? LP_URL.MOL : LP_URL.MOL_MY) + "?passport=" + account.passport + "&lpoint=" + lpoint));
			assertTrue(browse(url).contains("unpaid"));
		}
		for (String channel : new String[] { "Mol_pin", "MolMY_pin" }) {
			// The _pin channels open the pin screen directly, with no item, so only the passport
			// is checked.
			String url = started(open(channel, SytaraMolPinActivity.class).get()).getDataString();
			assertTrue(url, url.startsWith((channel.equals("Mol_pin") ? LP_URL.MOL_PIN : LP_URL.MOL_MY_PIN) + "?passport=" + account.passport));
		}
	}

	@Test
	public void thaiScreensLoadTheMolThPage() throws Exception {
		// a card channel: the card's value decides, the screen asks for the page with amount 0
		String url = loadedUrl(open("truemoney", SytaraTHWebActivity.class).get());
		// The parameters are appended with &, so sytara_getmolth_web already carries a query.
		assertTrue(url, url.startsWith(LP_URL.sytara_getmolth_web + "&passport=" + account.passport));
		assertTrue(url.contains("&channel=truemoney"));
		assertTrue(browse(url).contains("unpaid"));
		// psms, linepay, mpay: an item of the list
		Intent page = buyFirst(open("psms", SytaraMolTHActivity.class).get());
		assertEquals(SytaraTHWebActivity.class.getName(), page.getComponent().getClassName());
		// The item's amount, 50, travels as a text extra and comes back as &amount=50 in the URL
		// and 50 THB on the page.
		assertEquals("50", page.getStringExtra("amount"));
		url = loadedUrl(Robolectric.buildActivity(SytaraTHWebActivity.class, page).setup().get());
		// The t extra from the Intent must be passed on in the URL, followed by the session's ck.
		assertTrue(url, url.contains("&t=" + page.getStringExtra("t") + "&ck=") && url.contains("&channel=psms") && url.contains("&amount=50"));
		assertTrue(browse(url).contains("50 THB"));
	}

	@Test
	public void bluePayOpensTheProviderPage() {
		// The static event list is cleared so the final match can only come from this screen's
		// return tap.
		AppsFlyerLib.TRACKED_EVENTS.clear();
		Activity blue = open("BluePay_webCard", SytaraBluePayWebActivity.class).get();
		// The BluePay screen has no item list: building it is enough to open the provider page,
		// after which it finishes itself.
		providerOrder(started(blue));
		assertTrue(blue.isFinishing());
		// The guard is reset so the return tap counts even right after the screen opened.
		forgetLastClick();
		click(blue, "tv_mycard_return");
		assertTrue(AppsFlyerLib.TRACKED_EVENTS.stream().anyMatch(e -> "BluePayWeb_Return".equals(e.eventValues.get("but_name"))));
	}

	@Test
	public void bluePayLeftWhileItsPageIsAskedForOpensNothing() {
		// gotoWebBluePayTH is left pending while the screen is built and left, so its late answer
		// must start nothing.
		Activity blue = leaveWhilePending(server, "/bluepayth/gotoWebBluePayTH.do", () -> open("BluePay_webCard", SytaraBluePayWebActivity.class)).get();
		assertNull(next(blue));
	}

	@Test
	public void gridShowsNoLoadingDialogOnceItsLoadHasEnded() {
		// the list is in before the window first has focus
		ActivityController<SytaraChannelPayActivity> grid = Robolectric.buildActivity(SytaraChannelPayActivity.class).setup();
		assertTrue(Looping.waitFor(() -> ((GridView) view(grid.get(), "gridview")).getAdapter() != null, 10000));
		// windowFocusChanged returns the controller, so the focused activity is checked directly.
		assertFalse(spinning(grid.windowFocusChanged(true).get()));
		// no session: nothing is loaded
		SytaraUserMSG.sessionid = null;
		assertFalse(spinning(Robolectric.buildActivity(SytaraChannelPayActivity.class).setup().windowFocusChanged(true).get()));
	}

	@Test
	public void gridLeftBeforeTheOfferArrivesShowsNoOffer() {
		// The offer tap and the return tap happen while the store content request is pending.
		leaveWhilePending(server, "/dist/mobile_store_content.do", () -> {
			ActivityController<SytaraChannelPayActivity> grid = Robolectric.buildActivity(SytaraChannelPayActivity.class).setup();
			click(grid.get(), "tv_channelpay_pesent");
			click(grid.get(), "tv_channelpay_return");
			return grid;
		});
		assertFalse(shown(server.switches.get("payPresent")));
	}

	@Test
	public void thaiPageWithoutItsValuesShowsNoLoadingDialog() {
		// Built without the amount and t extras, the Thai page has nothing to load and must show
		// no dialog on focus.
		assertFalse(spinning(open("psms", SytaraTHWebActivity.class).windowFocusChanged(true).get()));
	}

	@Test
	public void thaiPageLeftWhileTheAmountIsConvertedLoadsNothing() {
		Activity web = leaveWhilePending(server, "/openWeb/payListConvert.do", () -> open("truemoney", SytaraTHWebActivity.class)).get();
		// The page was left while payListConvert was pending, so no URL may reach the web view.
		assertNull(loaded(web, "mywebview"));
	}

	@Test
	public void thaiPageKeepsAnSmsLinkThatNoAppOpens() {
		Activity web = open("truemoney", SytaraTHWebActivity.class).get();
		loadedUrl(web);
		WebView page = (WebView) view(web, "mywebview");
		// checkActivities(true) makes startActivity throw when no activity matches, so the sms
		// link has no app to open it.
		shadowOf(web.getApplication()).checkActivities(true);
		// True means the web view does not load the link itself, even though no app took it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:4545?body=PAY%2050"));
	}

	@Test
	public void payPalTakesThePaymentInItsSdkAndReportsOnlyAConfirmedOne() {
		String report = "/iapPp/paypal_MobileFeedBack.do";
		// Taken before, so the later checks see only this test's report and credit.
		int reports = server.requests(report).size(), balance = server.balance(account.passport);
		SytaraPayPalActivity screen = open("Paypal_mobile", SytaraPayPalActivity.class).get();
		// cancelled in PayPal's screen: nothing reported, nothing credited
		Order cancelled = payInPayPal(screen, buyFirst(screen));
		assertEquals(reports, server.requests(report).size());
		assertFalse(cancelled.paid);
		// a new purchase while that order is open asks first; this time PayPal confirms
		PaymentActivity.confirmNextPayment();
		tapFirstBuy(screen);
		int tips = SytaraGetView.getViewId(screen, "tv_tips");
		// The still-open warning is the dialog with tv_tips; waiting for that view tells it apart
		// from earlier dialogs.
		assertTrue(Looping.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(tips) != null, 10000));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(tips)).getText().toString().contains("is still open"));
		// OK on the warning goes on to PayPal's screen for a new order.
		ShadowDialog.getLatestDialog().findViewById(SytaraGetView.getViewId(screen, "btn_ok")).performClick();
		Order paid = payInPayPal(screen, started(screen));
		assertTrue(Looping.waitFor(() -> shown("Payment received, " + paid.lpoint + " L-points added"), 10000));
		// get(reports) is the first report after the count taken at the start, that is, the one
		// for the confirmed order.
		Map<String, String> sent = server.requests(report).get(reports);
		assertEquals(paid.id, sent.get("lpOrderID"));
		// The paymentId the screen sent must be one that PaymentActivity confirmed.
		assertNotNull(PaymentActivity.confirmedPayment(sent.get("paymentId")));
		// The balance grows by the order's L-points once: a balance of 0 and a 50-point order give
		// 50.
		assertEquals(balance + paid.lpoint, server.balance(account.passport));
	}

	/** PayPal's payment screen for the order just made: its answer goes back to the top-up screen. */
	private Order payInPayPal(SytaraPayPalActivity screen, Intent intent) {
		assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
		// The newest order is taken as this purchase's, so nothing else may create an order
		// between the tap and this call.
		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("Paypal_mobile", order.channel);
		assertEquals(account.passport, order.passport);
		List<Map<String, String>> inits = server.requests("/iapPp/initPaypal_Mobile.do");
		// The latest init request must carry the SDK's site code.
		assertEquals(ObnoVelMSG.siteCode, inits.get(inits.size() - 1).get("siteCode"));
		PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		// giveBack passes PaymentActivity's result back to the top-up screen, as returning from
		// PayPal's screen would.
		LoginTest.giveBack(screen, paypal);
		return order;
	}
}
