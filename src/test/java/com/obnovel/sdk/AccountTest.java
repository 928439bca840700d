/*
 * Exercises the register, get-password, change-password and account-binding screens that the login
 * form leads to, using LoginTest's server and static helpers. The @Before method runs a LoginTest
 * setUp, opens the login screen and taps lp_login_pt, so each test begins with the form whose
 * buttons and fields are used below. Tests fill fields with type, tap buttons, and then check
 * toasts, the accounts the server holds, the saved accounts and the fields shown on the login
 * form. giveBack hands a finished child screen back to its parent before the parent's state is
 * read, and bindScreen waits for the bind screen's getUserInfo request so its checks run after
 * that lookup.
 */
package com.obnovel.sdk;

import static com.obnovel.sdk.ExchangeTest.leaveWhilePending;
import static com.obnovel.sdk.LoginTest.assertLoggedIn;
import static com.obnovel.sdk.LoginTest.clickOk;
import static com.obnovel.sdk.LoginTest.db;
import static com.obnovel.sdk.LoginTest.giveBack;
import static com.obnovel.sdk.LoginTest.openLogin;
import static com.obnovel.sdk.LoginTest.saved;
import static com.obnovel.sdk.LoginTest.server;
import static com.obnovel.sdk.LoginTest.type;
import static com.sytara.stubserver.Looping.click;
import static com.sytara.stubserver.Looping.loaded;
import static com.sytara.stubserver.Looping.next;
import static com.sytara.stubserver.Looping.open;
import static com.sytara.stubserver.Looping.toast;
import static com.sytara.stubserver.Looping.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytara.stubserver.Looping;
import com.sytara.stubserver.StubServer;
import com.sytara.view.HintSizeEditText;
import com.sytara.view.SytaraGetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register, get password and account management, reached from the login form. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private SytaraLoginActivity login;

	@Before
	public void openTheLoginForm() {
		// A new LoginTest's setUp is reused, so these tests share its server and saved-account
		// setup without extending that class.
		new LoginTest().setUp();
		login = openLogin();
		click(login, "lp_login_pt");
	}

	@Test
	public void registerLogsTheNewAccountIn() {
		click(login, "lp_login_registeraccount");
		SytaraRegisterActivity reg = open(login, SytaraRegisterActivity.class);
		click(reg, "tv_reg_rule");
		SytaraRegisterUsermanageRuleActivity rules = open(reg, SytaraRegisterUsermanageRuleActivity.class);
		String page = loaded(rules, "tv_rule_content");
		// The rules page must be the server's proxy index carrying the game code; page is the
		// failure message, so a mismatch prints the URL.
		assertTrue(page, page.startsWith(server.base + "/serverPrxy/index.html") && page.contains("gameCode=sglunqi"));
		// type takes view id and text pairs: account, password, the same password again to
		// confirm, then email.
		type(reg, "lay_user", "frank01", "lay_pwd", "secret7", "edt_reg_reppassword", "secret7", "edt_reg_email", "ffff@example.com");
		((CheckBox) view(reg, "chk_agree")).setChecked(true);
		click(reg, "btn_reg_register");
		// The register screen finishes only after the server accepts, so waiting on isFinishing
		// waits for that answer.
		assertTrue(Looping.waitFor(reg::isFinishing, 10000));
		// The finished register screen's result goes back to login, which then has to log the new
		// account in.
		giveBack(login, reg);
		assertLoggedIn(server.account("frank01").passport);
		// The password is saved locally under the new name with kind PT.
		assertEquals("secret7", saved("frank01", "PT").getPwd());
	}

	@Test
	public void registerRefusesEmptyFieldsUntickedRulesAndATakenName() {
		// The server already holds gina001, so the last attempt is refused for the name only,
		// after both local checks pass.
		server.addAccount("gina001", "secret8", "gggg@example.com");
		click(login, "lp_login_registeraccount");
		SytaraRegisterActivity reg = open(login, SytaraRegisterActivity.class);
		click(reg, "btn_reg_register");
		// The empty-form message comes from a string resource and is read at once, as no server
		// answer is involved.
		assertEquals(SytaraGetView.findStringByName(login, "register_code_account_empty"), toast());
		type(reg, "lay_user", "gina001", "lay_pwd", "secret8", "edt_reg_reppassword", "secret8", "edt_reg_email", "gggg@example.com");
		click(reg, "btn_reg_register");
		assertEquals(SytaraGetView.findStringByName(login, "register_code_agreerule"), toast());
		((CheckBox) view(reg, "chk_agree")).setChecked(true);
		click(reg, "btn_reg_register");
		assertTrue(Looping.waitFor(() -> toast().startsWith("Account gina001 already exists"), 10000));
		// A refused registration leaves the screen open for another name.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void hintSizedFieldMadeWithoutAHint() {
		// Built with only a Context, the field has a null hint rather than failing.
		assertNull(new HintSizeEditText(login).getHint());
	}

	@Test
	public void getPasswordShowsTheServersAnswer() {
		server.addAccount("hank001", "secret9", "hhhh@example.com");
		click(login, "lp_login_getpassword");
		SytaraGetPasswordActivity get = open(login, SytaraGetPasswordActivity.class);
		click(get, "btn_getpw_getpassword");
		assertEquals(SytaraGetView.findStringByName(login, "getpassword_code_account_empty"), toast());
		type(get, "edt_getpw_account", "hank001", "edt_getpw_email", "hhhh@example.com");
		click(get, "btn_getpw_getpassword");
		// Both the sent-mail and unknown-account messages are server answers and so are polled,
		// while the empty-field check is local and read at once.
		assertTrue(Looping.waitFor(() -> toast().equals("A mail to reset the password was sent to hhhh@example.com"), 10000));
		// Only the account field is retyped and the email stays, so the refusal concerns the
		// unknown account.
		type(get, "edt_getpw_account", "nobody1");
		click(get, "btn_getpw_getpassword");
		assertTrue(Looping.waitFor(() -> toast().equals("Account nobody1 does not exist"), 10000));
	}

	@Test
	public void changePasswordUpdatesTheSavedAccountAndTheLoginForm() {
		server.addAccount("ivan001", "oldpass1", "iiii@example.com");
		// The account is saved locally as well, so account management and the login form have an
		// entry to update.
		db().saveAccountInfo("ivan001", "oldpass1", "PT", "1");
		click(login, "lp_login_accountmanager");
		SytaraAccountManage manage = open(login, SytaraAccountManage.class);
		click(manage, "btn_acountmanage_updatepassword");
		SytaraUpdatePasswordActivity upd = open(manage, SytaraUpdatePasswordActivity.class);
		type(upd, "edt_updatepw_account", "ivan001", "edt_updatepw_oldpassword", "wrongpw1",
				"edt_updatepw_newpassword", "newpass1", "edt_updatepw_reppassword", "newpass1");
		click(upd, "btn_updatepassword");
		// A wrong old password is refused by the server and the screen stays open for a retry.
		assertTrue(Looping.waitFor(() -> toast().startsWith("Wrong password"), 10000));
		type(upd, "edt_updatepw_oldpassword", "oldpass1");
		click(upd, "btn_updatepassword");
		assertTrue(Looping.waitFor(upd::isFinishing, 10000));
		giveBack(manage, upd);
		// Both the local entry and the server copy must hold the new password.
		assertEquals("newpass1", db().getLastAccountInfo().getPwd());
		assertEquals("newpass1", server.account("ivan001").password);
		// Returning from account management must refill the login form with the changed account
		// and its new password.
		click(manage, "txt_getpw_return");
		giveBack(login, manage);
		assertEquals("ivan001", ((EditText) view(login, "lp_login_account")).getText().toString());
		assertEquals("newpass1", ((EditText) view(login, "lp_login_psw")).getText().toString());
	}

	@Test
	public void bindGuestAccountThenItIsToldItIsBound() {
		click(login, "lp_login_accountmanager");
		SytaraAccountManage manage = open(login, SytaraAccountManage.class);
		// The guest button opens the bind screen; bindScreen returns once it has asked whether
		// this login is bound.
		SytaraAccountBingActivity bind = bindScreen(manage, "btn_accountmanage_play");
		type(bind, "edt_accountb_account", "jack001", "edt_accountb_password", "secret10",
				"edt_accountb_reppassword", "secret10", "edt_accountb_email", "jjjj@example.com");
		click(bind, "btn_accountbing");
		// clickOk closes the dialog shown after binding, before the screen is handed back.
		clickOk();
		giveBack(manage, bind);
		// The server account keeps the kind of the login it was bound from, here SW.
		assertEquals("SW", server.account("jack001").kind);
		assertEquals("secret10", saved("jack001", "PT").getPwd());
		// the same guest again: already bound
		bind = bindScreen(manage, "btn_accountmanage_play");
		TextView notice = (TextView) view(bind, "tv_notice");
		String bound = SytaraGetView.findStringByName(login, "account_band_notice_play_has_bound");
		assertTrue(Looping.waitFor(() -> notice.getText().toString().equals(bound), 10000));
		assertFalse(view(bind, "btn_accountbing").isEnabled());
	}

	@Test
	public void bindFacebookAccountSavesItAsAccountAndPassword() {
		click(login, "lp_login_accountmanager");
		SytaraAccountManage manage = open(login, SytaraAccountManage.class);
		SytaraAccountBingActivity bind = bindScreen(manage, "btn_accountmanage_facebook");
		type(bind, "edt_accountb_account", "kate001", "edt_accountb_password", "secret11",
				"edt_accountb_reppassword", "secret11", "edt_accountb_email", "kkkk@example.com");
		click(bind, "btn_accountbing");
		clickOk();
		giveBack(manage, bind);
		StubServer.Account kate = server.account("kate001");
		// The server stores the bound account with kind FB, while locally it is saved as an
		// account with password under PT.
		assertEquals("FB", kate.kind);
		assertEquals("secret11", saved("kate001", "PT").getPwd());
	}

	@Test
	public void bindScreenClosedBeforeItsAnswerAsksNothingMore() {
		click(login, "lp_login_accountmanager");
		SytaraAccountManage manage = open(login, SytaraAccountManage.class);
		int before = server.requests("/login/getUserInfo.do").size();
		// The bind screen is built inside leaveWhilePending with userFastLogin as the pending
		// path.
		leaveWhilePending(server, "/login/userFastLogin.do", () -> {
			click(manage, "btn_accountmanage_play");
			return Robolectric.buildActivity(SytaraAccountBingActivity.class, next(manage)).setup();
		});
		// A short 1000 bound suffices for a check expected to stay false: a late getUserInfo
		// request would show up in the count.
		assertFalse(Looping.waitFor(() -> server.requests("/login/getUserInfo.do").size() > before, 1000));
	}

	/** Opens the bind screen and waits until it has its login's session (it then asks whether the login is bound). */
	private static SytaraAccountBingActivity bindScreen(SytaraAccountManage manage, String button) {
		// Counting before the tap lets the wait see only this screen's request, not earlier ones.
		int before = server.requests("/login/getUserInfo.do").size();
		click(manage, button);
		SytaraAccountBingActivity bind = open(manage, SytaraAccountBingActivity.class);
		assertTrue(Looping.waitFor(() -> server.requests("/login/getUserInfo.do").size() > before, 10000));
		return bind;
	}
}
