/*
 * Stands in for the SDK's backend server: L-points and top-up (LP_URL.CREATE_EXCHANGE_ORDER,
 * QUERY_GAMENAME_AND_SERVER, SUBMIT_ORDRE, QUERY_PAYLIST, sytara_getpaypesent,
 * sytara_getchanelitem, the MyCard, Mol, Mol TH, BluePay and PayPal steps) and the outside
 * provider's page. Billing answers unpaid: only a test's StubServer.markPaid/credit pays, or a
 * PayPal payment that the PayPal stand-in confirmed at a test's call.
 */
package com.sytara.stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.sytara.stubserver.StubServer.expired;
import static com.sytara.stubserver.StubServer.json;
import static com.sytara.stubserver.StubServer.msg;
import static com.sytara.stubserver.StubServer.page;

import com.sytara.stubserver.StubServer.Account;
import com.sytara.stubserver.StubServer.Order;
import com.sytara.stubserver.StubServer.Reply;
import com.sytara.stubserver.StubServer.Req;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {
	/** An item a game exchanges L-points for. */
	public record Item(String title, String content, int lpoint) {
	}

	/** Items by item code; a test may add or change them. */
	public final Map<String, Item> items = new LinkedHashMap<>();
	/** Top-up channels (name, label) QUERY_PAYLIST lists; the names are those the SDK switches on. */
	public final Map<String, String> channels = new LinkedHashMap<>();
	/** Amounts each channel offers; a channel's items cost amount x rate(currency) L-points. */
	public final int[] amounts = { 50, 150, 500 };

	private final StubServer s;
	private final Set<String> usedPayPalPayments = ConcurrentHashMap.newKeySet();

	PayEndpoints(StubServer s) {
		this.s = s;
		items.put("demo_item_001", new Item("60 Diamonds", "60 diamonds for your role", 60));
		channels.put("MycardIngame_mobile_TW", "MyCard card");
		channels.put("MycardCreditCard_mobile_TW", "MyCard credit card");
		channels.put("Mol", "MOL");
		channels.put("Mol_pin", "MOL PIN");
		channels.put("BluePay_webCard", "BluePay card");
		channels.put("truemoney", "TrueMoney");
		channels.put("psms", "Easy2Pay SMS");
		channels.put("Paypal_mobile", "PayPal");
		s.switches.putIfAbsent("payPresent", "No top-up offer at the moment");
		s.route("/dist/getPayItemByGame.do", this::item);
		s.route("/dist/mobile_store_getgameInfo_public.do", this::gameServer);
		s.route("/pay/chargeToGame.do", this::charge);
		s.route("/dist/mobile_store_cashFlow.do", this::channelList);
		s.route("/dist/mobile_store_content.do", r -> json("code", "003", "msg", "ok", "cont", encode(s.switches.get("payPresent"))));
		s.route("/dist/mobile_store_cashFlow_items.do", this::channelItems);
		s.route("/iapMc/mycardConvertMobile.do", r -> newOrder(r, "MyCard", "TWD"));
		s.route("/iapMc/getMycardAuthCode.do", this::mycardAuthCode);
		s.route("/iapMc/mobileSuccessMyCardCallBack.do", this::mycardCallback);
		s.route("/openWeb/payListConvert.do", r -> newOrder(r, "MolTH", "THB"));
		s.route("/store/mol/mobileTH/gotomol.jsp", r -> toProvider(byToken(r)));
		s.route("/bluepayth/initBluePayTH.do", r -> newOrder(r, "BluePay", "THB"));
		s.route("/bluepayth/gotoWebBluePayTH.do", this::bluePayUrl);
		s.route("/iapPp/paypal_check.do", this::payPalCheck);
		s.route("/iapPp/initPaypal_Mobile.do", this::payPal);
		s.route("/iapPp/paypal_MobileFeedBack.do", this::payPalCallback);
		for (String path : new String[] { "/mol/", "/molMY/" }) {
			s.route(path + "initMol.do", r -> molOrder(r, path));
			s.route(path + "initMolPin.do", r -> molOrder(r, path));
		}
		s.route("/provider/pay", this::providerPage);
	}

	/** L-points per unit of a currency. */
	static int rate(String currency) {
		return switch (currency) {
		case "USD" -> 30;
		case "MYR" -> 7;
		default -> 1;
		};
	}

	static String currency(String channel) {
		if (channel.contains("Mycard"))
			return "TWD";
		if (channel.startsWith("MolMY"))
			return "MYR";
		if (channel.startsWith("Mol") || channel.startsWith("Paypal"))
			return "USD";
		return "THB";
	}

	private JSONObject item(Req r) {
		Item it = items.get(r.p("itemCode"));
		if (it == null)
			return msg("002", "No item " + r.p("itemCode"));
		return json("code", "003", "msg", "ok", "title", encode(it.title()), "itemCont",
				encode(it.content() + " (" + it.lpoint() + " L-points)"), "lpoint", it.lpoint());
	}

	/** Item and offer texts go URL-encoded: the pay screens decode them. */
	private static String encode(String text) {
		return URLEncoder.encode(text, UTF_8);
	}

	private JSONObject gameServer(Req r) {
		String server = r.p("serverCode"), number = server.replaceAll("^\\D*", "");
		if (server.isEmpty())
			return msg("0", "No server code");
		return json("code", "1", "msg", "ok", "gameName", "Game " + r.p("gameCode"),
				"serverName", number.isEmpty() ? server : "Server " + number);
	}

	/** Exchanges L-points for an item: charges the item's price, refused when the balance is short. */
	private JSONObject charge(Req r) {
		Account a = s.session(r);
		if (a == null)
			return expired("3002");
		Item it = items.get(r.p("itemCode"));
		if (it == null)
			return msg("3003", "No item " + r.p("itemCode"));
		if (!a.charge(it.lpoint()))
			return msg("3001", "Not enough L-points: " + a.balance() + " left, " + it.lpoint() + " needed");
		Order o = s.newOrder(a.passport, "exchange:" + r.p("itemCode") + "@" + r.p("serverCode") + "/" + r.p("roleid"),
				"", it.lpoint(), "", "");
		o.paid = true;
		return json("code", "3000", "msg", it.title() + " sent to your role, " + a.balance() + " L-points left",
				"passport", a.passport, "orderID", o.id, "LPoint", String.valueOf(it.lpoint()));
	}

	private JSONObject channelList(Req r) {
		if (s.accounts.get(r.p("passport")) == null)
			return msg("002", "Please log in first");
		JSONArray list = new JSONArray();
		channels.forEach((name, label) -> list.put(json("name", name, "msg", label, "icon", s.url("/img/" + name + ".png"))));
		return json("code", "003", "msg", "ok", "type", "1", "cashFlow", list);
	}

	/** The items of a channel, and (for the MyCard screens) its payment types. */
	private JSONObject channelItems(Req r) {
		String ch = r.p("cashFlow");
		if (!channels.containsKey(ch))
			return msg("002", "No top-up channel " + ch);
		String cur = currency(ch), type = r.p("paymentType").isEmpty() ? ch + "_1" : r.p("paymentType");
		JSONArray types = new JSONArray(), list = new JSONArray();
		for (int i = 1; i <= 2; i++)
			types.put(json("payTypeName", channels.get(ch) + " " + i, "PaymentType", ch + "_" + i));
		for (int amount : amounts) {
			int lpoint = amount * rate(cur);
			list.put(json("amount", "" + amount, "ItemCode", ch + "_" + amount, "itemCode", ch + "_" + amount,
					"lpoint", lpoint, "PaymentType", type, "coinname", "L-point", "currency", cur, "desc", lpoint + " L-points"));
		}
		return json("code", "003", "msg", "ok", "cashFlowItemArray", list, "payTypeArray", types);
	}

	/**
	 * First step of a web top-up: makes an unpaid order for the passport (or session) and answers
	 * its id with a t and ck the next step sends back. The points are the "lpoint" sent, else the
	 * amount x rate.
	 */
	private JSONObject newOrder(Req r, String channel, String currency) {
		Account a = r.p("passport").isEmpty() ? s.session(r) : s.accounts.get(r.p("passport"));
		if (a == null)
			return msg("005", "Please log in first");
		String cur = r.p("currency").isEmpty() ? currency : r.p("currency"), amount = r.p("amount");
		int lpoint;
		try {
			lpoint = !r.p("lpoint").isEmpty() ? Integer.parseInt(r.p("lpoint"))
					: amount.isEmpty() ? 0 : (int) (Double.parseDouble(amount) * rate(cur)); // a PIN card: its value decides
		} catch (NumberFormatException e) {
			return msg("006", "Wrong amount");
		}
		if (amount.isEmpty())
			amount = "" + lpoint / rate(cur);
		Order o = s.newOrder(a.passport, channel, r.p("siteCode"), lpoint, amount, cur);
		return json("code", "004", "msg", "ok", "lunplayTradeNo", o.id, "orderID", o.id, "userName", a.displayName(),
				"lpoint", "" + lpoint, "amount", amount, "currency", cur, "siteCode", o.site, "passport", a.passport,
				"t", o.t, "ck", s.sign(o.passport, o.site, o.t), "roleID", r.p("roleID"), "serverCode", r.p("serverCode"));
	}

	/** The order a later step names by its t and ck, or null. */
	private Order byToken(Req r) {
		for (Order o : s.orders)
			if (o.t.equals(r.p("t")))
				return s.sign(o.passport, o.site, o.t).equals(r.p("ck")) ? o : null;
		return null;
	}

	private JSONObject mycardAuthCode(Req r) {
		Order o = byToken(r);
		if (o == null)
			return msg("010", "Order check failed");
		o.authCode = "AC" + o.id;
		return json("code", "011", "msg", "ok", "url", s.url("/provider/pay?order=" + o.id), "authCode", o.authCode);
	}

	private JSONObject mycardCallback(Req r) {
		for (Order o : s.orders)
			if (r.p("authCode").equals(o.authCode))
				return paidAnswer(o);
		return msg("014", "No order for this auth code");
	}

	private JSONObject paidAnswer(Order o) {
		if (o == null)
			return msg("014", "No such order");
		return o.paid ? json("code", "012", "msg", "Payment received, " + o.lpoint + " L-points added", "orderID", o.id)
				: json("code", "013", "msg", "Order " + o.id + " is not paid", "orderID", o.id);
	}

	private JSONObject bluePayUrl(Req r) {
		Order o = byToken(r);
		return o == null ? msg("1001", "Order check failed")
				: json("code", "1000", "msg", "ok", "url", s.url("/provider/pay?order=" + o.id));
	}

	/** "1001" while an earlier PayPal order of the passport is unpaid, else "1000". */
	private JSONObject payPalCheck(Req r) {
		if (s.accounts.get(r.p("passport")) == null)
			return msg("005", "Please log in first");
		for (Order o : s.orders)
			if (o.passport.equals(r.p("passport")) && "Paypal_mobile".equals(o.channel) && !o.paid)
				return msg("1001", "PayPal order " + o.id + " is still open");
		return msg("1000", "ok");
	}

	/** PayPal: an unpaid order with the fields JSONUtils.getPaypalinformation reads. */
	private JSONObject payPal(Req r) throws Exception {
		JSONObject o = newOrder(r, "Paypal_mobile", "USD");
		if (!"004".equals(o.optString("code")))
			return o;
		return json("code", "004", "msg", "ok", "clientID", "stub-paypal-client", "productName",
				o.getString("lpoint") + " L-points", "amount", o.get("amount"), "currency", o.get("currency"),
				"lpOrderID", o.get("orderID"));
	}

	/**
	 * The order's payment, checked with PayPal (its stand-in): a payment id that PayPal confirmed
	 * for the order's amount and currency, not used before, pays the order.
	 */
	private JSONObject payPalCallback(Req r) {
		Order o = s.order(r.p("lpOrderID"));
		PayPalPayment p = PaymentActivity.confirmedPayment(r.p("paymentId"));
		if (o != null && p != null && p.getAmount().compareTo(new BigDecimal(o.amount)) == 0
				&& p.getCurrencyCode().equals(o.currency) && usedPayPalPayments.add(r.p("paymentId")))
			s.markPaid(o.id);
		return paidAnswer(o);
	}

	/** Mol and Mol PIN open in a browser: an unpaid order, then on to the provider's page. */
	private Object molOrder(Req r, String path) {
		JSONObject o = newOrder(r, path.equals("/mol/") ? "Mol" : "MolMY", path.equals("/mol/") ? "USD" : "MYR");
		return toProvider(s.order(o.optString("orderID")));
	}

	private Object toProvider(Order o) {
		if (o == null)
			return new Reply(400, "text/html;charset=UTF-8", page("Payment", "<p>Order check failed</p>").getBytes(UTF_8), Map.of());
		return new Reply(302, "text/html", new byte[0], Map.of("Location", s.url("/provider/pay?order=" + o.id)));
	}

	/** The outside provider's page: shows the order; nothing on it pays (only a test's markPaid). */
	private String providerPage(Req r) {
		Order o = s.order(r.p("order"));
		if (o == null)
			return page("Payment", "<p>No order " + r.p("order") + "</p>");
		return page("Payment " + o.channel, "<p>Order " + o.id + ": " + o.amount + " " + o.currency + " for " + o.lpoint
				+ " L-points</p><p id=\"status\">" + (o.paid ? "paid" : "unpaid") + "</p>");
	}
}
