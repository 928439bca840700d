/*
 * Stands in for the SDK's backend server: the floating menu and gift centre (LP_URL.QUERY_FLOAT_BUTTONS,
 * QUERY_GIFT_LIST, GET_GIFT, SHARE_SUCCESS_CALLBACK, INIVTE_SUCCESS_CALLBACK, EVALUATION_CALLBACK,
 * FB_SHAER_INFO / QUERY_FB_SHARE_INFO) and the images they name (/img/NAME.png).
 */
package com.sytara.stubserver;

import static com.sytara.stubserver.StubServer.expired;
import static com.sytara.stubserver.StubServer.json;
import static com.sytara.stubserver.StubServer.msg;

import com.sytara.stubserver.StubServer.Account;
import com.sytara.stubserver.StubServer.Req;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FloatGiftEndpoints {
	/** Float buttons (func, name); the funcs are those JalveBexActivity switches on. */
	public final Map<String, String> buttons = new LinkedHashMap<>();
	/**
	 * Gifts (giftType, title); the type prefixes are those JSONUtils.getGiftList keeps. "levN"
	 * needs role level N.
	 */
	public final Map<String, String> gifts = new LinkedHashMap<>();
	/** Codes given out, by "passport|roleID|giftType" (the list call names no server). */
	public final Map<String, String> claimed = new ConcurrentHashMap<>();

	private final StubServer s;

	FloatGiftEndpoints(StubServer s) {
		this.s = s;
		buttons.put("zx", "News");
		buttons.put("gl", "Guide");
		buttons.put("kf", "Service");
		buttons.put("lb", "Gifts");
		buttons.put("bd", "Bind phone");
		buttons.put("yq", "Invite");
		buttons.put("by", "Bonus");
		gifts.put("nov", "Novice pack");
		gifts.put("lev10", "Level 10 pack");
		gifts.put("sha", "Share reward");
		gifts.put("inv", "Invite reward");
		gifts.put("eva", "Review reward");
		// "/img/" is five characters, so "/img/zx_float.png" becomes "zx_float", the name passed
		// to StubServer.png.
		s.route("/img/", r -> StubServer.png(r.path().substring(5).replace(".png", "")));
		s.route("/sdkFloatButton/getButtons.do", this::buttons);
		s.route("/ggc/getDesc.do", this::giftList);
		s.route("/ggc/getGiftNumber.do", this::getGift);
		s.route("/ggc/shareSuccessCallback.do", r -> callback(r, "Thanks for sharing"));
		s.route("/ggc/evaluationCall.do", r -> callback(r, "Thanks for your review"));
		s.route("/ggc/inviteSuccessCallback.do", this::invite);
		s.route("/odc/getFBShare.do", r -> json("code", "1000", "msg", "ok", "title", "Play " + r.p("gameCode"),
				"description", "Join me in " + r.p("gameCode"), "url", s.url("/page/share?gameCode=" + r.p("gameCode")),
				"imgurl", s.url("/img/share.png")));
	}

	private JSONObject buttons(Req r) {
		// Only checks that the passport names an account, not that a session exists, and answers
		// "002" when it doesn't, unlike the "1002" of the gift calls.
		if (s.accounts.get(r.p("passport")) == null)
			return msg("002", "Please log in first");
		JSONArray list = new JSONArray();
		int seq = 0;
		for (Map.Entry<String, String> b : buttons.entrySet())
			list.put(json("func", b.getKey(), "name", b.getValue(), "seq", ++seq,
					"imgUrl", s.url("/img/" + b.getKey() + "_float.png") /* a colour of its own */, "url", s.url("/page/" + b.getKey())));
		return json("code", "001", "msg", "ok", "buttons", list);
	}

	private static String key(Req r, Account a, String giftType) {
		// For passport "P1", roleID "7" and gift "lev10" this gives "P1|7|lev10", so each role of
		// an account is tracked separately.
		return a.passport + "|" + r.p("roleID") + "|" + giftType;
	}

	private JSONObject giftList(Req r) {
		Account a = s.session(r);
		if (a == null)
			return expired("1002");
		String now = "" + System.currentTimeMillis();
		JSONArray info = new JSONArray();
		for (Map.Entry<String, String> g : gifts.entrySet())
			info.put(json("giftType", g.getKey(), "title", g.getValue(), "description", g.getValue() + " for your role",
					"remark", "", "gameCode", r.p("gameCode"), "createTime", now, "status", "1",
					"isGet", claimed.containsKey(key(r, a, g.getKey())) ? 1 : 0));
		JSONArray banner = new JSONArray().put(json("ID", "1", "giftType", "ban", "title", "Events", "status", 1,
				"gameCode", r.p("gameCode"), "createTime", now, "imgurl", s.url("/img/banner.png"), "gotoUrl", s.url("/page/events")));
		return json("code", "1000", "msg", "ok", "banner", banner, "info", info, "inviteTitle", "Invite your friends",
				"inviteType", "1", "evaDesc", s.url("/page/review"), "shareInfo", json("caption", "Play " + r.p("gameCode"),
						"description", "Join me", "imgUrl", s.url("/img/share.png"), "url", s.url("/page/share")));
	}

	/** A gift's code, once per role; then the "already claimed" message (code 1001). */
	private JSONObject getGift(Req r) {
		Account a = s.session(r);
		String type = r.p("giftType");
		// The session must belong to the passport sent as well, so one player's session can't
		// claim gifts for another passport.
		if (a == null || !a.passport.equals(r.p("passport")))
			return expired("1002");
		if (!gifts.containsKey(type))
			return msg("1003", "No gift " + type);
		// "lev10" needs level 10, and every other type needs 0; a level that isn't all digits
		// counts as 0, so such a request gets 1004 for "lev10".
		int need = type.matches("lev\\d+") ? Integer.parseInt(type.substring(3)) : 0;
		int level = r.p("level").matches("\\d+") ? Integer.parseInt(r.p("level")) : 0;
		if (level < need)
			return msg("1004", "Reach level " + need + " first");
		String key = key(r, a, type);
		// Locking makes the check and the put one step, so two requests at once can't both get a
		// code; the ConcurrentHashMap alone doesn't join the two calls.
		synchronized (claimed) {
			if (claimed.containsKey(key))
				return msg("1001", "You have already claimed this gift");
			// The prefix is the upper-cased gift type and the rest is the first ten characters of
			// the key's signature, so "nov" gives a code starting "NOV-".
			String code = type.toUpperCase() + "-" + s.sign(key).substring(0, 10).toUpperCase();
			claimed.put(key, code);
			return msg("1000", code);
		}
	}

	private JSONObject callback(Req r, String thanks) {
		return s.session(r) == null ? expired("1002") : msg("1000", thanks);
	}

	private JSONObject invite(Req r) {
		if (s.session(r) == null)
			return expired("1002");
		int n = 0;
		// Empty pieces don't count, so "a,,b" counts 2 friends, while an empty sendID counts 0 and
		// gets 1001.
		for (String id : r.p("sendID").split(","))
			n += id.isEmpty() ? 0 : 1;
		return n == 0 ? msg("1001", "No friend was invited") : msg("1000", "Invitation sent to " + n + " friends");
	}
}
