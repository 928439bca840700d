package com.example.sglunqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.obnovel.sdk.SytaraLoginActivity;
import com.obnovel.sdk.SytaraPayActivity;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo game opens, and each of its buttons reaches the SDK screen or call it names. */
@RunWith(RobolectricTestRunner.class)
public class DemoGameTest {

	private MainActivity demo;

	@Before
	public void open() {
		Looping.newSdk();
		demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		SytaraUserMSG.passport = null;
	}

	private void click(String name) {
		Button button = (Button) demo.findViewById(demo.getResources().getIdentifier(name, "id", demo.getPackageName()));
		assertTrue(name + " has a label", button.getText().length() > 0);
		button.performClick();
	}

	private Intent started() {
		return shadowOf(demo).getNextStartedActivity();
	}

	@Test
	public void loginAndExchangeOpenTheSdkScreens() {
		click("btn_login");
		assertEquals(SytaraLoginActivity.class.getName(), started().getComponent().getClassName());
		click("btn_exchange");
		Intent pay = started();
		assertEquals(SytaraPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("demo_item_001", pay.getStringExtra("itemCode"));
		assertEquals("fxqj1", pay.getStringExtra("serverCode"));
	}

	@Test
	public void roleButtonsReachTheTrackingCalls() {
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
		assertEquals("10001", SytaraUserMSG.roleid);
		assertEquals("fxqj1", ObnoVelMSG.serverCode);
		assertEquals("2", ObnoVelMSG.glevel);
		assertTrue(Looping.waitFor(() -> StubServer.start().requests("/sdkAnalyData/cleateRoleID.do").size() > before, 5000));
	}

	@Test
	public void bindPhoneNeedsALogin() {
		click("btn_bangding");
		assertNull(started());
	}
}
