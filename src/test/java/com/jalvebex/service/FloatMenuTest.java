/*
 * Exercises the floating menu the demo game shows after a login. The helpers log in through the
 * demo's login button and the SDK's account screen, and enter a role so the button list and its
 * icons arrive from StubServer. They also build the FxService the demo started. The tests cover
 * dragging, edge snapping and half hiding of the window-level button and of the in-layout
 * FloatButtonManager button, and the panel's buttons opening their screens. A few standalone
 * checks cover the network type name, the email chooser and a server refusal.
 */
package com.jalvebex.service;

import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.loaded;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.okOnDialog;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.toast;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglunqi.MainActivity;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraTelServerActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.FloatButton;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.tool.Sytara_SDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The floating menu a game shows after login: the button, its panel, the panel's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatMenuTest {

	/**
	 * Logs in through the demo's login button and the SDK's account screen, then enters the demo's
	 * role, whose startFloat queries the buttons (it sends ObnoVelMSG.serverCode) and saves each icon.
	 */
	static MainActivity loginDemo() {
		// Entering the role starts the button query. The wait ends once mList is set and every
		// listed button has a non-empty icon file, so an empty list ends it as soon as mList is
		// set.
		MainActivity demo = login();
		click(demo, "btn_rolelogin");
		assertTrue(Looping.waitFor(() -> Sytara_SDK.mList != null && Sytara_SDK.mList.stream()
				.allMatch(b -> new File(demo.getFilesDir().getPath() + b.getName() + ".png").length() > 0), 10000));
		return demo;
	}

	/** Logs in through the demo's login button and the SDK's account screen. */
	static MainActivity login() {
		Looping.newSdk();
		// These statics are cleared so a list or server code left by an earlier test cannot
		// satisfy loginDemo's wait.
		SytaraUserMSG.passport = null;
		ObnoVelMSG.serverCode = null;
		Sytara_SDK.mList = null;
		StubServer s = StubServer.start();
		// StubServer.start() keeps its accounts between calls, so the shared account is added only
		// when it is absent.
		if (s.account("floater") == null)
			s.addAccount("floater", "secret1", "floater@example.com");
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(demo, "btn_login");
		Looping.accountLogin(open(demo, SytaraLoginActivity.class), "floater", "secret1");
		TextView result = (TextView) view(demo, "tv_result");
		assertTrue(Looping.waitFor(() -> result.getText().toString().startsWith("login success"), 10000));
		return demo;
	}

	/** The service that the demo's startFloat binds. */
	static ServiceController<FxService> startFloat(MainActivity demo) {
		// Takes the next started-service intent from the application, checks that it targets
		// FxService and builds the service from it. Only create runs, not start or bind.
		Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FxService.class.getName(), bind.getComponent().getClassName());
		return Robolectric.buildService(FxService.class, bind).create();
	}

	@After
	public void stop() {
		// Closes any FxService instance so its view is not carried into the next test.
		FxService.closeIfExistInstance();
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down time and event time are the same, with no meta state. Only the action and the
		// coordinates matter to the touch handlers.
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void floatButtonShowsOnTheGameDragsSnapsHalfHidesAndStops() {
		MainActivity demo = loginDemo();
		ServiceController<FxService> controller = startFloat(demo);
		FxService fx = controller.get();
		assertTrue(fx.mLayFloatContainer.isAttachedToWindow());
		// The window's token is the game's decor view token, so the button floats over the demo's
		// window.
		assertSame(demo.getWindow().getDecorView().getWindowToken(), fx.mWmParams.token);

		// drag to the right half, release: it snaps to the right edge
		fx.onTouch(fx.iv_main, touch(MotionEvent.ACTION_DOWN, 10, 10));
		// The window's position becomes the finger's offset from the down point: (250 − 10, 300 −
		// 10) = (240, 290).
		assertTrue(fx.onTouch(fx.iv_main, touch(MotionEvent.ACTION_MOVE, 250, 300)));
		assertEquals(240, fx.mWmParams.x);
		assertEquals(290, fx.mWmParams.y);
		fx.onTouch(fx.iv_main, touch(MotionEvent.ACTION_UP, 250, 300));
		int width = fx.iv_main.getMeasuredWidth(), screen = demo.getResources().getDisplayMetrics().widthPixels;
		// Released past the middle, the button snaps so its right side meets the screen edge, at
		// screen − width.
		assertEquals(screen - width, fx.mWmParams.x);
		// six ticks after the release two thirds of it slide off the edge
		assertTrue(Looping.waitFor(() -> fx.mWmParams.alpha == 0.7f, 15000));
		// The hidden offset is width / 3 * 2 in integer maths; a width of 90 leaves 60 px past the
		// edge. The alpha drops to 0.7 while the container stays visible.
		assertEquals(screen - width + width / 3 * 2, fx.mWmParams.x);
		assertEquals(View.VISIBLE, fx.mLayFloatContainer.getVisibility());

		// a tap opens the panel
		fx.iv_main.performClick();
		assertEquals(JalveBexActivity.class.getName(), next(demo).getComponent().getClassName());

		// stopFloat unbinds the service and it stops itself. Its view stays attached until the
		// system destroys the service.
		Sytara_SDK.getInstance(demo).stopFloat(demo);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
		assertTrue(shadowOf(fx).isStoppedBySelf());
		controller.destroy(); // the system ends the unbound service
		assertFalse(fx.mLayFloatContainer.isAttachedToWindow());
	}

	@Test
	public void floatButtonComesBackAfterTheSystemEndedItsService() {
		Looping.newSdk();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		FxService.startFloatButton(demo);
		// The first screen's service is destroyed as the system would end it. The next game screen
		// must start a new one whose view attaches again.
		startFloat(demo).destroy(); // its screen finished, so the system unbound and ended it
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		FxService.startFloatButton(game);
		assertTrue(startFloat(game).get().mLayFloatContainer.isAttachedToWindow());
	}

	@Test
	public void panelShowsTheServersButtonsAndEachOpensItsScreen() throws Exception {
		MainActivity demo = loginDemo();
		startFloat(demo).get().iv_main.performClick();
		JalveBexActivity panel = open(JalveBexActivity.class, next(demo));
		List<String> funcs = new ArrayList<>();
		// The panel has seven slots, iv_1 to iv_7. Each waits until Picasso has set a bitmap, then
		// reads the button's func from the slot's tag.
		for (int i = 1; i <= 7; i++) {
			ImageView slot = (ImageView) view(panel, "iv_" + i);
			// Picasso's dispatcher batches on the looper clock: let it run on
			assertTrue(Looping.waitFor(() -> {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return slot.getDrawable() instanceof BitmapDrawable;
			}, 10000));
			funcs.add(((FloatButton) slot.getTag()).getFunc());
		}
		// The slots follow the order of the server's button map.
		assertEquals(new ArrayList<>(StubServer.start().floatGift.buttons.keySet()), funcs);

		String base = StubServer.start().base;
		// Each pair gives a func code and the start of the URL its page must load. bd and by also
		// carry the logged-in passport.
		String[][] pages = { { "zx", base + "/popoPlus/index_zx.jsp?gameCode=sglunqi" }, { "gl", base + "/popoPlus/index_gl.jsp?gameCode=sglunqi" },
				{ "bd", base + "/page/bd?passport=" + SytaraUserMSG.passport + "&gameCode=sglunqi" }, { "by", base + "/page/by?passport=" + SytaraUserMSG.passport + "&gameCode=sglunqi" } };
		for (String[] page : pages) {
			// Slots are numbered from 1, so a func's slot is its list index plus 1.
			view(panel, "iv_" + (funcs.indexOf(page[0]) + 1)).performClick();
			WebViewActivity web = open(WebViewActivity.class, next(panel));
			assertTrue(loaded(web, "webView").startsWith(page[1]));
		}
		view(panel, "iv_" + (funcs.indexOf("kf") + 1)).performClick();
		SytaraTelServerActivity kf = open(SytaraTelServerActivity.class, next(panel));
		// The kf screen loads exactly base + "/page/kf", with no query string.
		assertEquals(base + "/page/kf", loaded(kf, "mywebview"));
		view(panel, "iv_" + (funcs.indexOf("lb") + 1)).performClick();
		assertEquals(GiftActivity.class.getName(), next(panel).getComponent().getClassName());

		// invite: the stand-in Facebook sends the request to two friends, then the report
		view(panel, "iv_" + (funcs.indexOf("yq") + 1)).performClick();
		open(FxServiceHelper.class, next(panel));
		// The invite result arrives asynchronously as a toast naming two friends.
		assertTrue(Looping.waitFor(() -> toast().startsWith("Invitation sent to 2 friends"), 10000));

		// hide asks before closing the menu
		click(panel, "iv_hide");
		// Hide finishes the panel and opens FxServiceHelper with type "closefloat". Only the OK on
		// its dialog finishes the helper and unbinds the service.
		assertTrue(panel.isFinishing());
		FxServiceHelper helper = open(FxServiceHelper.class, next(panel));
		assertEquals("closefloat", helper.getIntent().getStringExtra("type"));
		okOnDialog();
		assertTrue(helper.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
	}

	@Test
	public void floatButtonManagerInTheGameLayout() {
		MainActivity demo = loginDemo();
		FrameLayout layout = (FrameLayout) demo.getWindow().getDecorView().findViewById(android.R.id.content);
		FloatButtonManager.init(demo, layout);
		FloatButtonManager.showFloatButton();
		ShadowLooper.idleMainLooper();
		// showFloatButton adds its button as the last child of the content layout.
		ImageView button = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(JalveBexActivity.class.getName(), next(demo).getComponent().getClassName());

		// released nearer the right: it snaps right, then half hides after 4 s
		int w = button.getWidth(), screen = demo.getResources().getDisplayMetrics().widthPixels;
		// The button is placed at left 200 and tapped without moving. On release it snaps to
		// screen − w.
		button.layout(200, 100, 200 + w, 100 + w);
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		assertEquals(screen - w, button.getLeft());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// After 4 s half of it slides past the edge, to left = screen − w / 2, at alpha 0.5.
		assertEquals(screen - w / 2, button.getLeft());
		assertEquals(0.5f, button.getAlpha(), 0);
		// touched again: whole and opaque
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		// A new touch shows it whole again: it returns to screen − w and its alpha to 1.
		assertEquals(1f, button.getAlpha(), 0);
		// dragged straight down along the edge: it follows
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 55));
		assertEquals(screen - w, button.getLeft());
		// A 50 px move down takes its top from 100 to 150, and left stays at screen − w.
		assertEquals(150, button.getTop());
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 55));

		FloatButtonManager.hideFloatButton();
		// hideFloatButton makes the button GONE; it is not removed from the layout.
		assertEquals(View.GONE, button.getVisibility());

		// the game's next screen, after this one finished, gets its own button
		demo.finish();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		FrameLayout nextLayout = (FrameLayout) next.getWindow().getDecorView().findViewById(android.R.id.content);
		int children = nextLayout.getChildCount();
		// After the first screen finishes, init on the next screen's layout adds exactly one
		// visible child there.
		FloatButtonManager.init(next, nextLayout);
		FloatButtonManager.showFloatButton();
		assertEquals(children + 1, nextLayout.getChildCount());
		assertEquals(View.VISIBLE, nextLayout.getChildAt(children).getVisibility());
	}

	@Test
	public void cellularConnectionIsNamedByItsGeneration() {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_LTE, true, true);
		// The type name is set to MOBILE, and the network type is set to LTE on both
		// ConnectivityManager and TelephonyManager. SystemTool.getNetType names that connection
		// "4G".
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("4G", SystemTool.getNetType(app));
	}

	@Test
	public void emailOpensAChooserToCustomerService() {
		// FxServiceHelper started with type "email" opens a chooser around an ACTION_SEND
		// addressed to the emailReciver array, then finishes itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FxServiceHelper.class).putExtra("type", "email");
		FxServiceHelper helper = Robolectric.buildActivity(FxServiceHelper.class, intent).setup().get();
		Intent chooser = next(helper);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(helper.getResources().getStringArray(helper.getResources().getIdentifier("emailReciver", "array",
				helper.getPackageName())), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(helper.isFinishing());
	}

	@Test
	public void serverErrorCodeShowsItsMessageAndNoButton() {
		MainActivity demo = login();
		// Removing the logged-in passport at the server makes the role login's button query fail.
		// The server's message is shown as a toast, and no float service is started.
		StubServer.start().accounts.remove(SytaraUserMSG.passport);
		click(demo, "btn_rolelogin");
		assertTrue(Looping.waitFor(() -> toast().startsWith("Please log in first"), 10000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
