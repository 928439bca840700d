/*
 * Drives the SDK's Facebook share and invite calls from a launched MainActivity and checks what
 * each reports back: toasts, callbacks, listener answers and the requests the StubServer recorded.
 * Each test makes the SDK call, then runStarted opens the activity that call started and waits for
 * it to finish, so assertions run only after the flow has ended. loggedIn fills the SytaraUserMSG
 * and ObnoVelMSG statics as a login would, signing ck with the server, and clears
 * FxServiceHelper's static callbacks. Callbacks and listeners record into the shared answers list.
 */
package com.sytara.tool;

import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sglunqi.MainActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalvebex.service.FxServiceHelper;
import com.obnovel.sdk.SytaraFacebookShareActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.listener.SytaraFacebookShaerListener;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.view.SytaraGetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Facebook share and invite as a game starts them: through FxServiceHelper or SytaraFacebookShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private StubServer server;
	private MainActivity game;
	private Sytara_SDK sdk;
	/**
	 * Each callback or listener answer as text, in arrival order; JUnit 4 creates a new test
	 * instance per test method, so every test starts with an empty list.
	 */
	private final List<String> answers = new ArrayList<>();

	@Before
	public void loggedIn() {
		server = StubServer.start();
		Looping.newSdk();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		sdk = Sytara_SDK.getInstance(game);
		// as after a login: the passport's signed login lets the invite fetch a session
		SytaraUserMSG.passport = server.addAccount("share" + System.nanoTime(), "pw123456", "").passport;
		SytaraUserMSG.sitecode = StubServer.SITE;
		SytaraUserMSG.t = "" + System.currentTimeMillis();
		// t takes the current time in milliseconds as text, and ck the server's signature over
		// passport, sitecode and t in that order; inviteWithAnExpiredLoginShowsTheServersMessage
		// overwrites ck so it no longer matches.
		SytaraUserMSG.ck = server.sign(SytaraUserMSG.passport, SytaraUserMSG.sitecode, SytaraUserMSG.t);
		SytaraUserMSG.roleid = "40004";
		ObnoVelMSG.gameCode = "sglunqi";
		ObnoVelMSG.serverCode = "fxqj4";
		// Both callbacks are static fields, so one set by an earlier test's fbShare or fbInivte
		// with a callback would otherwise still be in place.
		FxServiceHelper.sFbShareCallback = null;
		FxServiceHelper.sFbInivteCallback = null;
	}

	/** Opens the screen the game's call started, as the system would, and waits until it finishes. */
	private void runStarted(Class<? extends Activity> cls) {
		Activity screen = open(cls, next(game));
		// The wait is bounded at 10000 ms; if the screen has not started finishing by then, the
		// assertTrue fails the test.
		assertTrue(Looping.waitFor(screen::isFinishing, 10000));
	}

	@Test
	public void fbShareSharesTheServersLinkAndToasts() {
		sdk.fbShare(game);
		runStarted(FxServiceHelper.class);
		// The expected text is read from the app's string resource gift_tip_share_success, so the
		// test follows whatever that resource holds.
		assertEquals(SytaraGetView.findStringByName(game, "gift_tip_share_success"), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> asked = server.requests("/odc/getFBShare.do");
		// Only the last entry of the recorded requests for this path is checked, since the list
		// can hold more than one; its gameCode must be the one loggedIn set.
		assertEquals("sglunqi", asked.get(asked.size() - 1).get("gameCode"));
	}

	@Test
	public void fbShareWithCallbackHandsBackThePost() {
		sdk.fbShare(game, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) { answers.add("success " + result.getPostId()); }
			public void onCancel() { answers.add("cancel"); }
			public void onError(FacebookException error) { answers.add("error"); }
		});
		runStarted(FxServiceHelper.class);
		assertEquals(1, answers.size());
		// The post id must begin with FacebookSdk's user id for index 0 followed by an underscore;
		// the answer itself is the assertion message, so a failure shows what came back.
		assertTrue(answers.get(0), answers.get(0).startsWith("success " + FacebookSdk.standInUserId(0) + "_"));
	}

	@Test
	public void fbInivteReportsTheInvitedFriends() {
		sdk.fbInivte(game);
		runStarted(FxServiceHelper.class);
		// Only the start of the toast is compared; it names the count of invited friends, here 2.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Invitation sent to 2 friends"));
		List<Map<String, String>> reports = server.requests("/ggc/inviteSuccessCallback.do");
		Map<String, String> report = reports.get(reports.size() - 1);
		// sendID joins the two recipient ids in order with a comma, and roleID and server echo
		// SytaraUserMSG.roleid and ObnoVelMSG.serverCode from loggedIn.
		assertEquals(FacebookSdk.standInUserId(1) + "," + FacebookSdk.standInUserId(2), report.get("sendID"));
		assertEquals("40004", report.get("roleID"));
		assertEquals("fxqj4", report.get("server"));
	}

	@Test
	public void fbInivteWithCallbackHandsBackTheRecipients() {
		sdk.fbInivte(game, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) { answers.add("success " + result.getRequestRecipients()); }
			public void onCancel() { answers.add("cancel"); }
			public void onError(FacebookException error) { answers.add("error"); }
		});
		runStarted(FxServiceHelper.class);
		// The callback gets the recipients as a list, so the expected answer is "success " plus
		// that list's string form, for ids a and b "success [a, b]".
		assertEquals(List.of("success " + List.of(FacebookSdk.standInUserId(1), FacebookSdk.standInUserId(2))), answers);
	}

	@Test
	public void inviteWithAnExpiredLoginShowsTheServersMessage() {
		// Any ck that is not the server's signature makes the signed login fail, and the toast
		// must then start with the server's message.
		SytaraUserMSG.ck = "expired";
		sdk.fbInivte(game);
		runStarted(FxServiceHelper.class);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your login has expired"));
	}

	private SytaraFacebookShaerListener listener() {
		// A new listener on each call, writing "success", "cancel", or "error " plus the error
		// text into answers.
		return new SytaraFacebookShaerListener() {
			public void onSuccess() { answers.add("success"); }
			public void onCancel() { answers.add("cancel"); }
			public void onError(String error) { answers.add("error " + error); }
		};
	}

	@Test
	public void facebookShareTellsTheListener() {
		sdk.facebookShare(game, listener());
		runStarted(SytaraFacebookShareActivity.class);
		assertEquals(List.of("success"), answers);
	}

	@Test
	public void facebookShareCancelOrErrorReachTheListener() {
		Intent error = new Intent().putExtra(CallbackManager.EXTRA_ERROR, "share failed");
		// Each row is a result code and the returned Intent: RESULT_CANCELED with no data must
		// reach onCancel, and RESULT_OK carrying CallbackManager.EXTRA_ERROR must reach onError
		// with that text.
		for (Object[] answer : new Object[][] { { Activity.RESULT_CANCELED, null }, { Activity.RESULT_OK, error } }) {
			sdk.facebookShare(game, listener());
			// The activity is only created, not resumed, from the intent the facebookShare call
			// started, and its result is then fed straight into onActivityResult.
			Activity screen = Robolectric.buildActivity(SytaraFacebookShareActivity.class, next(game)).create().get();
			// Facebook's dialog answers through onActivityResult
			ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, ShareDialog.REQUEST_CODE),
					ClassParameter.from(int.class, (int) answer[0]), ClassParameter.from(Intent.class, answer[1]));
			// Either answer must make the screen finish at once, with no wait.
			assertTrue(screen.isFinishing());
		}
		assertEquals(List.of("cancel", "error share failed"), answers);
	}

	@Test
	public void facebookShareEndsWhenTheServerRefusesOrFails() {
		// route hands back the handler it replaces; info keeps it and the finally block puts it
		// back, so later tests get the usual share info even if an assertion here fails.
		StubServer.Handler info = server.route("/odc/getFBShare.do", r -> StubServer.json("code", "1001", "msg", "No share today"));
		try {
			sdk.facebookShare(game, listener());
			runStarted(SytaraFacebookShareActivity.class);
			// A 500 reply makes Volley report a ServerError, and since Throwable.toString begins
			// with the class name, the listener's text starts with com.android.volley.ServerError.
			server.route("/odc/getFBShare.do", r -> new StubServer.Reply(500, "text/plain", "Server down".getBytes(), Map.of()));
			sdk.facebookShare(game, listener());
			runStarted(SytaraFacebookShareActivity.class);
		} finally {
			server.route("/odc/getFBShare.do", info);
		}
		// Two answers, one per call: first the refusal's msg field, then the Volley error.
		assertEquals(2, answers.size());
		assertEquals("error No share today", answers.get(0));
		assertTrue(answers.get(1), answers.get(1).startsWith("error com.android.volley.ServerError"));
	}
}
