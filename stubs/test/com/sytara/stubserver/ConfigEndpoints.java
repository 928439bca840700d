/*
 * Stands in for the SDK's backend server: the host-config XML that ParseJson.parseXMl reads
 * (LP_Host.URLconfig), the switches (LP_URL.switch_google / FLOATBUTTON_SWITCH, sytara_getswitch_new)
 * with the server time, and the web pages the SDK opens (sytara_getserver, QUERY_INFO_URL,
 * QUERY_STRATEGY_URL, BIND_PHONE, usermanageRule, the float buttons' /page/FUNC).
 */
package com.sytara.stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static com.sytara.stubserver.StubServer.json;
import static com.sytara.stubserver.StubServer.page;

import com.sytara.stubserver.StubServer.Reply;
import com.sytara.stubserver.StubServer.Req;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ConfigEndpoints {
	/** Where LP_Host.URLconfig points. */
	public static final String PATH = "/url/URL_ConfigVersion.xml";
	/** The host types ParseJson.parseXMl knows. */
	static final String[] HOSTS = { "pay", "apps", "appsmobile", "gamegift", "gc", "login", "pay3", "analyze", "port" };

	private final StubServer s;

	/**
	 * Switch defaults (StubServer.switches, a test may change them): "gplus" and "floatButton"
	 * ("1" on, "0" off), "openFBButton", "sec", "excTime" (ms a saved Facebook login lasts),
	 * "bangding"/"bangdingContent" (ask to bind), "notice"/"noticeContent" (login notice).
	 */
	ConfigEndpoints(StubServer s) {
		this.s = s;
		String[][] defaults = { { "gplus", "1" }, { "floatButton", "1" }, { "openFBButton", "1" }, { "sec", "1" },
				{ "excTime", "" + 60L * 24 * 3600 * 1000 }, { "bangding", "0" }, { "bangdingContent", "" },
				{ "notice", "0" }, { "noticeContent", "" } };
		for (String[] d : defaults)
			s.switches.putIfAbsent(d[0], d[1]);
		s.route(PATH, this::hostConfig);
		s.route("/switchIOS/index_popo.do", this::popo);
		s.route("/switchSDK/index_all.do", r -> json("code", "1000", "msg", "ok",
				"bangding", json("code", s.switches.get("bangding"), "content", s.switches.get("bangdingContent")),
				"notice", json("code", s.switches.get("notice"), "content", s.switches.get("noticeContent"))));
		s.route("/switchSDK/index_customer.do", r -> page("Customer service", "<p>Game " + r.p("gameCode") + "</p>"));
		s.route("/popoPlus/index_zx.jsp", r -> page("News", "<p>Game " + r.p("gameCode") + "</p>"));
		s.route("/popoPlus/index_gl.jsp", r -> page("Guide", "<p>Game " + r.p("gameCode") + "</p>"));
		s.route("/ac/bindPhone/index.html", r -> page("Bind phone", "<p>Passport " + r.p("passport") + "</p>"));
		s.route("/serverPrxy/index.html", r -> page("Terms of use", "<p>Game " + r.p("gameCode") + "</p>"));
		s.route("/page/", r -> page(r.path().substring(6), "<p>" + r.params() + "</p>"));
	}

	/** switch_google (sent with tag=gplus) and FLOATBUTTON_SWITCH share this path. */
	private JSONObject popo(Req r) {
		if (!"gplus".equals(r.p("tag")))
			return json("code", s.switches.get("floatButton"), "msg", "ok");
		return json("code", s.switches.get("gplus"), "msg", "ok", "sec", s.switches.get("sec"),
				"nowTime", "" + System.currentTimeMillis(), "excTime", s.switches.get("excTime"),
				"openFBButton", s.switches.get("openFBButton"));
	}

	/** Every host type pointing back here; "Range: bytes=a-b" gets 206 with those bytes. */
	private Reply hostConfig(Req r) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urls>\n");
		for (String type : HOSTS)
			xml.append("\t<url type=\"").append(type).append("\" vlues=\"").append(s.base).append("\"/>\n");
		byte[] all = xml.append("</urls>\n").toString().getBytes(UTF_8);
		String range = r.headers().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (!m.matches())
			return new Reply(200, "text/xml", all, Map.of());
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
		if (from > to)
			return new Reply(416, "text/plain", new byte[0], Map.of("Content-Range", "bytes */" + all.length));
		return new Reply(206, "text/xml", Arrays.copyOfRange(all, from, to + 1),
				Map.of("Content-Range", "bytes " + from + "-" + to + "/" + all.length));
	}
}
