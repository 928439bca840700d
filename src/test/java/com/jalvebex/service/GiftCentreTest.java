/*
 * Drives the gift-centre screen, GiftActivity, under Robolectric against the StubServer, after a
 * demo login that login() makes before each test. openGifts builds the screen with a name extra,
 * waits for its list adapter and stores it in list. row, click and dialogMessage then read rows
 * and dialogs from that adapter and from the gifts activity, so a test that uses them must call
 * openGifts first. Claims are checked through the CustomAlertDialog's message and the clipboard,
 * share and invite through toasts and recorded server requests, and evaluate and the banner
 * through the activities they start and the URL their web views load.
 */
package com.jalvebex.service;

import static com.sytara.stubserver.Looping.loaded;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.okOnDialog;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.toast;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglunqi.MainActivity;
import com.obnovel.sdk.SytaraWebViewActivity;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.view.SytaraGetView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gift centre the floating menu opens: the list, claiming, share, invite, evaluate, banner. */
@RunWith(RobolectricTestRunner.class)
public class GiftCentreTest {

	private MainActivity demo;
	private GiftActivity gifts;
	/**
	 * Adapter of lv_gift, assigned inside openGifts' wait condition; it stays null until the
	 * screen has loaded, so row() works only after openGifts has returned true.
	 */
	private ListAdapter list;

	@Before
	public void login() {
		// Each test starts with a logged-in demo MainActivity from FloatMenuTest's helper; the
		// gift intents use it as their Context.
		demo = FloatMenuTest.loginDemo();
	}

	/** Opens the gift centre as the panel's gift button does. */
	private boolean openGifts() {
		gifts = Robolectric.buildActivity(GiftActivity.class, new Intent(demo, GiftActivity.class).putExtra("name", "Gifts"))
				.setup().get();
		ListView lv = (ListView) view(gifts, "lv_gift");
		// The lambda assigns and tests in one step, so list holds the adapter the moment waitFor
		// succeeds; returning the boolean lets a test assert that the load finished instead of
		// failing later on a null list.
		return Looping.waitFor(() -> (list = lv.getAdapter()) != null, 10000);
	}

	/** The row of the gift of this type. */
	private View row(String giftType) {
		// Looks a gift up by type, not position, skipping the banner row at index 0, whose item is
		// a List and not a Gift; getView with a null convertView builds a fresh row bound to that
		// gift, so taps on it act on that gift.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItem(i) instanceof Gift g && giftType.equals(g.getGiftType()))
				return list.getView(i, null, (ViewGroup) view(gifts, "lv_gift"));
		// No match fails the test with the type it looked for, for example "no gift nov".
		throw new AssertionError("no gift " + giftType);
	}

	private void click(View row, String id) {
		row.findViewById(SytaraGetView.getViewId(gifts, id)).performClick();
	}

	/** The message of the next CustomAlertDialog shown after before. */
	private String dialogMessage(Dialog before) {
		// Waiting for a dialog other than before lets a test call this again while an earlier
		// dialog is still the latest; passing null accepts the first CustomAlertDialog that
		// appears.
		assertTrue(Looping.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
				&& ShadowDialog.getLatestDialog() != before, 10000));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(SytaraGetView.getViewId(gifts, "message"))).getText().toString();
	}

	private static boolean toastStarts(String text) {
		// The toast is polled, so one shown after an asynchronous server answer still counts;
		// startsWith allows text after the expected prefix.
		return Looping.waitFor(() -> toast().startsWith(text), 10000);
	}

	@Test
	public void claimShowsTheCodeToCopyThenTheAlreadyClaimedMessage() {
		assertTrue(openGifts());
		assertTrue(list.getItem(0) instanceof List); // the banner row
		// One banner row plus one row per gift in the server's floatGift list, so 5 gifts give 6
		// rows.
		assertEquals(1 + StubServer.start().floatGift.gifts.size(), list.getCount());

		click(row("nov"), "btn_get");
		String code = dialogMessage(null);
		// The key is passport|role|gift type, so the code shown must be the one the server
		// recorded for role 10001 and gift nov.
		assertEquals(StubServer.start().floatGift.claimed.get(SytaraUserMSG.passport + "|10001|nov"), code);
		Dialog shown = ShadowDialog.getLatestDialog();
		// The clipboard is read only after okOnDialog, because the copy is checked after OK is
		// tapped.
		okOnDialog(shown);
		ClipboardManager cm = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());

		// A second claim of the same gift; passing shown makes the wait skip the first dialog,
		// which is still the latest one.
		click(row("nov"), "btn_get");
		assertEquals("You have already claimed this gift", dialogMessage(shown));
	}

	@Test
	public void serverErrorCodeShowsItsMessage() {
		assertTrue(openGifts());
		click(row("lev10"), "btn_get");
		// The dialog shows the refusal text the server returns for lev10 as it is.
		assertEquals("Reach level 10 first", dialogMessage(null));
	}

	@Test
	public void shareInviteEvaluateAndBannerReportAndOpenTheirPages() {
		assertTrue(openGifts());
		StubServer s = StubServer.start();

		click(row("sha"), "btn");
		assertTrue(toastStarts("Thanks for sharing"));

		click(row("inv"), "btn");
		assertTrue(toastStarts("Invitation sent to 2 friends"));
		// requests() gives the parameters of each call to the path in order, so index 0 is the
		// first invite report.
		Map<String, String> invite = s.requests("/ggc/inviteSuccessCallback.do").get(0);
		// sendID holds comma-separated friend ids; two ids match the count in the toast.
		assertEquals(2, invite.get("sendID").split(",").length);

		click(row("eva"), "btn");
		// Waiting for the started activity also waits for the evaluate step, so the evaluationCall
		// request has been recorded before it is read.
		assertTrue(Looping.waitFor(() -> shadowOf(gifts).peekNextStartedActivity() != null, 10000));
		assertEquals("eva", s.requests("/ggc/evaluationCall.do").get(0).get("giftType"));
		WebViewActivity page = open(WebViewActivity.class, next(gifts));
		assertEquals(s.url("/page/review"), loaded(page, "webView"));

		// Row 0 is the banner; tapping the first child of its viewPager opens the SDK web screen
		// titled Events on the events page.
		ViewGroup flipper = (ViewGroup) list.getView(0, null, null)
				.findViewById(SytaraGetView.getViewId(gifts, "viewPager"));
		flipper.getChildAt(0).performClick();
		SytaraWebViewActivity banner = open(SytaraWebViewActivity.class, next(gifts));
		assertEquals("Events", ((TextView) view(banner, "service_title")).getText().toString());
		assertEquals(s.url("/page/events"), loaded(banner, "mywebview"));
	}

	@Test
	public void missingSessionListsNothing() {
		// A session cookie the server does not know: the screen must stop at the session check
		// with the expiry toast.
		SytaraUserMSG.ck = "not-the-servers";
		// Counting getDesc calls before and after proves that no list request was sent, whatever
		// earlier calls the server has recorded.
		int before = StubServer.start().requests("/ggc/getDesc.do").size();
		Robolectric.buildActivity(GiftActivity.class, new Intent(demo, GiftActivity.class)).setup();
		assertTrue(toastStarts("Your login has expired"));
		assertEquals(before, StubServer.start().requests("/ggc/getDesc.do").size());
	}
}
