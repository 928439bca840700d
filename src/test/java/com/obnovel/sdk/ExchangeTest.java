package com.obnovel.sdk;

import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.okOnDialog;
import static com.sytara.stubserver.Looping.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.sglunqi.MainActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.PayEndpoints.Item;
import com.sytara.stubserver.StubServer;
import com.sytara.view.LoadingDialog;
import com.sytara.view.SytaraGetView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The demo game's exchange: the pay screen, the charge, the listener, and the way to the top-up grid. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	/**
	 * The price of 60 is what the sums below rest on: a credit of 100 leaves 40 after one charge,
	 * and 100 is too little once the price is 500.
	 */
	private static final Item DIAMONDS = new Item("60 Diamonds +1", "60 diamonds for your role, 100% bound", 60);
	private final StubServer server = StubServer.start();
	private MainActivity demo;
	private StubServer.Account account;

	/** What a login leaves (SytaraLoginActivity: site, game, and the passport, t and ck of mobileAuth). */
	static StubServer.Account signIn(StubServer server, Activity a) {
		// The nanoTime suffix gives every call a new account name, so balances and saved logins
		// never carry over from an earlier test.
		StubServer.Account account = server.addAccount("pay" + System.nanoTime(), "secret1", "pay@example.com");
		ObnoVelMSG.siteCode = SytaraGetView.findStringByName(a, "siteCode");
		ObnoVelMSG.gameCode = SytaraGetView.findStringByName(a, "gameCode");
		SytaraUserMSG.passport = account.passport;
		SytaraUserMSG.sitecode = ObnoVelMSG.siteCode;
		SytaraUserMSG.t = "" + System.currentTimeMillis();
		// ck is signed over passport, site code and t together, so changing any of the three
		// without signing again leaves a login the server refuses.
		SytaraUserMSG.ck = server.sign(account.passport, ObnoVelMSG.siteCode, SytaraUserMSG.t);
		SytaraUserMSG.sessionid = null;
		// The demo's exchange button buys demo_item_001, so the item must be registered before the
		// pay screen loads its price.
		server.pay.items.put("demo_item_001", DIAMONDS);
		return account;
	}

	static String text(Activity a, String id) {
		return ((TextView) a.findViewById(SytaraGetView.getViewId(a, id))).getText().toString();
	}

	/** Whether the screen's loading dialog is showing. */
	static boolean spinning(Activity a) {
		// Reads the private field loadingDialog, so renaming that field breaks this helper.
		return ReflectionHelpers.<LoadingDialog>getField(a, "loadingDialog").isShowing();
	}

	/**
	 * The user leaves a screen while its request on path is on its way: the server holds its answers
	 * on path while start opens (or taps) the screen and until the screen is closed and destroyed;
	 * then the answer goes out. Returns once the screen's queue is done with that request (answered,
	 * or dropped as cancelled).
	 */
	static <T extends Activity> ActivityController<T> leaveWhilePending(StubServer server, String path, Supplier<ActivityController<T>> start) {
		// Counted first, so the wait below only sees a request this screen sent.
		int sent = server.requests(path).size();
		List<String> done = new CopyOnWriteArrayList<>();
		server.held.put(path, new CountDownLatch(1));
		ActivityController<T> screen;
		try {
			screen = start.get();
			// The queue is private (mQueue); the listener sees the held request finish whether it
			// was answered or cancelled.
			ReflectionHelpers.<RequestQueue>getField(screen.get(), "mQueue").addRequestFinishedListener(r -> done.add(r.getUrl()));
			// The screen must not close until its request has reached the server; otherwise
			// nothing is held and the test proves nothing.
			assertTrue(path, Looping.waitFor(() -> server.requests(path).size() > sent, 10000));
			screen.pause().stop().destroy();
		} finally {
			// Released in finally so a failed assertion never leaves the server thread blocked on
			// this path for later tests.
			server.held.remove(path).countDown();
		}
		assertTrue(path, Looping.waitFor(() -> done.stream().anyMatch(url -> url.contains(path)), 10000));
		return screen;
	}

	@Before
	public void loggedIn() {
		Looping.newSdk();
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		account = signIn(server, demo);
	}

	private SytaraPayActivity exchange() {
		click(demo, "btn_exchange");
		SytaraPayActivity pay = open(SytaraPayActivity.class, next(demo));
		assertTrue(Looping.waitFor(() -> text(pay, "tv_order_title").equals("60 Diamonds +1"), 10000));
		return pay;
	}

	private static int textColor(Activity pay) {
		return ((TextView) pay.findViewById(SytaraGetView.getViewId(pay, "tv_pay_ordercontent"))).getCurrentTextColor();
	}

	private String gameAnswer() {
		assertTrue(Looping.waitFor(() -> text(demo, "tv_result").startsWith("exchange"), 10000));
		return text(demo, "tv_result");
	}

	@Test
	public void paidExchangeTellsTheGameAndClosesThePayScreen() {
		server.credit(account.passport, 100);
		SytaraPayActivity pay = exchange();
		assertEquals(account.name, text(pay, "tv_pay_account"));
		assertEquals("100", text(pay, "tv_pay_lpoint"));
		assertEquals("Game sglunqi(Server 1) Top-up", text(pay, "tv_payactivity_title"));
		assertEquals("60 diamonds for your role, 100% bound (60 L-points)", text(pay, "tv_pay_ordercontent"));

		int saves = server.requests("/GameParam/saveParams.do").size();
		click(pay, "btn_pay");
		// The second tap must not send a second order; the save count below checks this.
		click(pay, "btn_pay"); // a double tap sends one order
		assertEquals("exchange success: demo_item_001", gameAnswer());
		// 100 credited minus the price of 60.
		assertEquals(40, server.balance(account.passport));
		List<Map<String, String>> saved = server.requests("/GameParam/saveParams.do");
		// Exactly one new saveParams request, even after two taps.
		assertEquals(saves + 1, saved.size());
		Map<String, String> param = saved.get(saves);
		assertTrue(param.get("param").startsWith("demo_"));
		assertEquals("fxqj1", param.get("serverCode"));
		assertTrue(okOnDialog().startsWith("60 Diamonds +1 sent to your role"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void refusedExchangeTellsTheGameAndClosesThePayScreen() {
		server.credit(account.passport, 100);
		SytaraPayActivity pay = exchange();
		// the price rose on the server after the screen showed 60
		server.pay.items.put("demo_item_001", new Item("60 Diamonds", "60 diamonds for your role", 500));
		try {
			click(pay, "btn_pay");
			assertEquals("exchange failure: demo_item_001", gameAnswer());
			assertEquals(100, server.balance(account.passport));
			// the balance and price are loaded again: the new price shows red
			assertTrue(Looping.waitFor(() -> textColor(pay) == 0xFFFF0000, 10000));
			assertTrue(okOnDialog().startsWith("Not enough L-points"));
			assertTrue(pay.isFinishing());
		} finally {
			// The item map outlives this test, so the price of 60 is restored even when an
			// assertion fails.
			server.pay.items.put("demo_item_001", DIAMONDS);
		}
	}

	@Test
	public void tooSmallABalanceOpensTheTopUpGrid() {
		// No credit is given here, so the balance is below the price of 60.
		int charges = server.requests("/pay/chargeToGame.do").size();
		SytaraPayActivity pay = exchange();
		assertEquals(0xFFFF0000, textColor(pay));
		click(pay, "btn_pay");
		assertEquals(SytaraChannelPayActivity.class.getName(), next(pay).getComponent().getClassName());
		// The top-up grid opens without any charge request being sent.
		assertEquals(charges, server.requests("/pay/chargeToGame.do").size());
	}

	@Test
	public void payScreenShowsNoLoadingDialogOnceItsLoadHasEnded() {
		click(demo, "btn_exchange");
		Intent intent = next(demo);
		// the balance, game and item are in before the window first has focus
		ActivityController<SytaraPayActivity> pay = Robolectric.buildActivity(SytaraPayActivity.class, intent).setup();
		assertTrue(Looping.waitFor(() -> text(pay.get(), "tv_order_title").length() > 0, 10000));
		assertFalse(spinning(pay.windowFocusChanged(true).get()));
		// no stored login: nothing is loaded
		SytaraUserMSG.ck = null;
		assertFalse(spinning(Robolectric.buildActivity(SytaraPayActivity.class, intent).setup().windowFocusChanged(true).get()));
	}

	@Test
	public void leavingDuringTheChargeStillTellsTheGameAndShowsNoDialog() {
		server.credit(account.passport, 100);
		click(demo, "btn_exchange");
		Intent intent = next(demo);
		leaveWhilePending(server, "/pay/chargeToGame.do", () -> {
			ActivityController<SytaraPayActivity> pay = Robolectric.buildActivity(SytaraPayActivity.class, intent).setup();
			assertTrue(Looping.waitFor(() -> text(pay.get(), "tv_order_title").length() > 0, 10000));
			click(pay.get(), "btn_pay");
			return pay;
		});
		// The loading dialog is still the latest one: no result dialog was shown after the screen
		// was destroyed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertEquals("exchange success: demo_item_001", gameAnswer());
	}

	@Test
	public void purchaseSelectReturnsTheChoice() {
		// A null view name stands for the back key; every cancel path must give RESULT_CANCELED,
		// and the others RESULT_OK.
		String[][] choices = { { "lay_gp_pay", "gp" }, { "lay_lpoint_pay", "thirdpart" }, { "tv_cancel", "cancel" }, { null, "cancel" } };
		for (String[] c : choices) {
			PurchaseSelectActivity select = Robolectric.buildActivity(PurchaseSelectActivity.class).setup().get();
			if (c[0] == null)
				select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				click(select, c[0]);
			assertTrue(select.isFinishing());
			assertEquals(c[1].equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(select).getResultCode());
			assertEquals(c[1], shadowOf(select).getResultIntent().getStringExtra(PurchaseSelectActivity.RESULT_TYPE));
		}
	}
}
