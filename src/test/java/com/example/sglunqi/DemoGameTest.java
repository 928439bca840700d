package com.example.sglunqi;

import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo game opens, and its buttons reach the SDK calls they name (login and exchange: LoginTest, ExchangeTest). */
@RunWith(RobolectricTestRunner.class)
public class DemoGameTest {

	private MainActivity demo;

	@Before
	public void open() {
		Looping.newSdk();
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared so bindPhoneNeedsALogin starts with no login; the role test sets its own
		// passport.
		SytaraUserMSG.passport = null;
	}

	private void click(String name) {
		Button button = (Button) view(demo, name);
		assertTrue(name + " has a label", button.getText().length() > 0);
		button.performClick();
	}

	@Test
	public void roleButtonsReachTheTrackingCalls() {
		// Taken before the clicks because StubServer keeps requests from earlier tests.
		int before = StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").size();
		AppsFlyerLib.TRACKED_EVENTS.clear();
		// as after a login: the role calls report with the passport and game
		SytaraUserMSG.passport = "demo-passport";
		ObnoVelMSG.gameCode = "sglunqi";
		click("btn_roleCreate");
		click("btn_rolelogin");
		click("btn_tutorialCompletion");
		click("btn_upLevel");
		assertTrue(AppsFlyerLib.TRACKED_EVENTS.stream().anyMatch(e -> e.eventName.equals("gc_creation")));
		assertTrue(AppsFlyerLib.TRACKED_EVENTS.stream().anyMatch(e -> e.eventName.equals("gc_nvthrough")));
		// glevel reads 2 after btn_upLevel, the last of the four clicks.
		assertEquals("10001", SytaraUserMSG.roleid);
		assertEquals("fxqj1", ObnoVelMSG.serverCode);
		assertEquals("2", ObnoVelMSG.glevel);
		assertTrue(Looping.waitFor(() -> StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").size() > before, 10000));
		// one server code for the role: the report sends the one roleLogin keeps
		assertEquals("fxqj1", StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").get(before).get("serverCode"));
	}

	@Test
	public void bindPhoneNeedsALogin() {
		click("btn_bangding");
		// With no passport, the bind button starts no screen.
		assertNull(next(demo));
	}
}
