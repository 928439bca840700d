/*
 * Stands in for the SDK's backend server: accounts and login (LP_URL.LOGIN, REGISTER,
 * LOGIN_TRYPLAY, LOGIN_FB, USER_INFO, UPGRADE_ACCOUNT, EIDT_PWD, GET_BACK_PWD, USER_MOBILE_AUTH,
 * QUERY_SESSIONID). Passwords are checked for real against the accounts held in memory.
 */
package com.sytara.stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.sytara.stubserver.StubServer.expired;
import static com.sytara.stubserver.StubServer.json;
import static com.sytara.stubserver.StubServer.msg;

import com.sytara.stubserver.StubServer.Account;
import com.sytara.stubserver.StubServer.Req;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class LoginEndpoints {
	private final StubServer s;

	LoginEndpoints(StubServer s) {
		this.s = s;
		s.switches.putIfAbsent("upgradeOkCode", "1110");
		s.route("/login/userLogin.do", this::login);
		s.route("/login/userRegister.do", this::register);
		s.route("/login/userFastLogin.do", this::guest);
		s.route("/port/fbuserLoginForMobile.do", this::facebook);
		s.route("/login/getUserInfo.do", this::userInfo);
		s.route("/login/userUpgradeAccount.do", this::upgrade);
		s.route("/login/userChangePassword.do", this::changePassword);
		s.route("/login/getPasswdStep1.do", this::getPassword);
		s.route("/login/userMobileAuth.do", this::mobileAuth);
		s.route("/login/userPassportLogin.do", this::passportLogin);
	}

	private JSONObject login(Req r) {
		String name = plain(r, "username");
		Account a = byName(name);
		if (a == null)
			return msg("1002", "Account " + name + " does not exist");
		if (!a.password.equals(plain(r, "password")))
			return msg("1001", "Wrong password");
		return json("code", "1000", "msg", "Login successful", "sessionID", s.newSession(a), "type", a.kind);
	}

	private JSONObject register(Req r) {
		String name = plain(r, "username"), pw = plain(r, "password");
		if (name.isEmpty() || pw.isEmpty())
			return msg("1101", "Account and password are required");
		if (!pw.equals(plain(r, "repassword")))
			return msg("1102", "The two passwords differ");
		synchronized (s) {
			if (s.account(name) != null)
				return msg("1103", "Account " + name + " already exists");
			Account a = s.addAccount(name, pw, r.p("email"));
			return json("code", "1100", "msg", "Registration successful", "sessionID", s.newSession(a), "type", a.kind);
		}
	}

	/** Guest login: one guest account per device id, later logins proven by the signed ps. */
	private JSONObject guest(Req r) {
		Account a = null;
		if ("no".equals(r.p("isFirst"))) {
			a = s.accounts.get(r.p("id"));
			if (a == null || !"SW".equals(a.kind) || !s.sign(a.passport, r.p("siteCode"), r.p("t")).equals(r.p("ps")))
				return msg("1401", "Guest login failed, please try again");
		} else {
			String device = r.p("imeiNum");
			if (device.isEmpty())
				return msg("1402", "No device id");
			a = findOrCreate("SW", b -> device.equals(b.deviceId), b -> b.deviceId = device);
		}
		String site = r.p("siteCode").isEmpty() ? StubServer.SITE : r.p("siteCode"), t = "" + System.currentTimeMillis();
		return json("code", "1400", "msg", "Login successful", "sessionID", s.newSession(a), "type", a.kind,
				"id", a.passport, "siteCode", site, "t", t, "ps", s.sign(a.passport, site, t));
	}

	private JSONObject facebook(Req r) {
		// A token of the stand-in Facebook SDK ("standin.APPID.USERID.N", see its LoginManager) is
		// taken, as Facebook would answer, as that user's when it was made for the app id sent.
		String[] parts = r.p("access_token").split("\\.");
		if (parts.length != 4 || !"standin".equals(parts[0]) || parts[1].isEmpty() || !parts[1].equals(r.p("appid")))
			return msg("-99", "The Facebook token is invalid or has expired");
		String fbId = parts[2];
		Account a = findOrCreate("FB", b -> fbId.equals(b.fbId), b -> b.fbId = fbId);
		return json("code", "1400", "msg", "Login successful", "sessionID", s.newSession(a), "type", a.kind);
	}

	private JSONObject userInfo(Req r) {
		Account a = s.session(r);
		if (a == null)
			return expired("1002");
		return json("code", "1000", "msg", "ok", "passport", a.passport, "user", json("username", a.displayName(),
				"passport", a.passport, "email", a.email, "totalpoint", a.total(), "usepoint", a.used(),
				"isupgrade", a.upgraded ? 1 : 0));
	}

	/** Binds a guest or Facebook account to an account name and password. */
	private JSONObject upgrade(Req r) {
		Account a = s.session(r);
		if (a == null)
			return expired("1002");
		String name = plain(r, "username"), pw = plain(r, "password");
		if (name.isEmpty() || pw.isEmpty() || !pw.equals(plain(r, "repassword")))
			return msg("1102", "Account and the same password twice are required");
		synchronized (s) {
			if (a.upgraded)
				return msg("1111", "This account is already bound");
			if (s.account(name) != null)
				return msg("1103", "Account " + name + " already exists");
			a.name = name;
			a.password = pw;
			a.email = r.p("email");
			a.upgraded = true;
		}
		return msg(s.switches.get("upgradeOkCode"), "Account bound, you can now log in as " + name);
	}

	private JSONObject changePassword(Req r) {
		String name = plain(r, "username"), pw = plain(r, "newpassword");
		Account a = byName(name);
		if (a == null)
			return msg("1002", "Account " + name + " does not exist");
		if (!a.password.equals(plain(r, "password")))
			return msg("1001", "Wrong password");
		if (pw.isEmpty() || !pw.equals(plain(r, "renewpassword")))
			return msg("1102", "The two new passwords differ");
		a.password = pw;
		return msg("1009", "Password changed");
	}

	private JSONObject getPassword(Req r) {
		String name = r.p("username");
		Account a = byName(name);
		if (a == null)
			return msg("1021", "Account " + name + " does not exist");
		if (a.email == null || !a.email.equalsIgnoreCase(r.p("email")))
			return msg("1022", "This email is not the one of account " + name);
		return msg("1020", "A mail to reset the password was sent to " + a.email);
	}

	/** The passport, t and ck of a session (ck signs passport, sitecode and t). */
	private JSONObject mobileAuth(Req r) {
		Account a = s.session(r);
		if (a == null)
			return expired("1405");
		String site = r.p("sitecode").isEmpty() ? StubServer.SITE : r.p("sitecode"), t = "" + System.currentTimeMillis();
		String ck = s.sign(a.passport, site, t);
		return json("code", "1406", "msg", "ok",
				"toCacheInfo", json("passport", a.passport, "sitecode", site, "t", t, "ck", ck),
				"toGameInfo", json("passport", a.passport, "sitecode", site, "t", t, "ck", ck, "model", r.p("os"), "version", "2"));
	}

	/** A new session for a passport whose ck is right. */
	private JSONObject passportLogin(Req r) {
		Account a = s.accounts.get(r.p("passport"));
		if (a == null || !s.sign(a.passport, r.p("sitecode"), r.p("t")).equals(r.p("ck")))
			return msg("1401", "Your login has expired, please log in again");
		return json("code", "1000", "msg", "ok", "sessionID", s.newSession(a));
	}

	/** The account registered under this name: a passport, which account() also takes, is no name. */
	private Account byName(String name) {
		Account a = name.isEmpty() ? null : s.account(name);
		return a != null && name.equals(a.name) ? a : null;
	}

	/** The account that matches, else a new one of this kind that init makes ready. */
	private Account findOrCreate(String kind, Predicate<Account> match, Consumer<Account> init) {
		synchronized (s) {
			for (Account b : s.accounts.values())
				if (match.test(b))
					return b;
			Account a = s.newAccount(kind, null, null, null);
			init.accept(a);
			return a;
		}
	}

	/**
	 * A parameter as plain text. LOGIN and REGISTER send username and password through
	 * AlgorithmUtil.getAESEncode with "encryption=yes"; the server shares the app's key and IV and
	 * decodes such a value (AES/CBC/PKCS5Padding, Base64). One it can't decode stays as sent.
	 */
	String plain(Req r, String key) {
		String v = r.p(key);
		if (!"yes".equals(r.p("encryption")) || v.isEmpty())
			return v;
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(shared("AES_KEY"), "AES"), new IvParameterSpec(shared("AES_IV")));
			return new String(c.doFinal(Base64.getDecoder().decode(v)), UTF_8);
		} catch (Exception e) {
			return v;
		}
	}

	/** A key field of com.sytara.tool.AlgorithmUtil, as bytes. */
	private static byte[] shared(String field) throws ReflectiveOperationException {
		Field f = Class.forName("com.sytara.tool.AlgorithmUtil").getDeclaredField(field);
		f.setAccessible(true);
		return ((String) f.get(null)).getBytes(UTF_8);
	}
}
