/*
 * Stands in for the SDK's backend server: the report endpoints (LP_URL.roleCreate, pingHost,
 * SEND_PING_DATA, SEND_FB_DUMMY_DATA, SAVE_TRANS_PARM = sytara_getemptyparam,
 * sytara_getbackgoogle_zhichu). What they got is in StubServer.requests(path).
 */
package com.sytara.stubserver;

import static com.sytara.stubserver.StubServer.json;
import static com.sytara.stubserver.StubServer.msg;

import com.sytara.stubserver.StubServer.Req;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportEndpoints {
	/** Hosts pingHost asks the SDK to ping. */
	public final List<String> pingHosts = new CopyOnWriteArrayList<>(List.of("localhost"));
	/** Facebook events ({type, data}) the next SEND_FB_DUMMY_DATA answers hand out, one each. */
	public final Queue<String[]> fbEvents = new ConcurrentLinkedQueue<>();

	private final StubServer s;

	ReportEndpoints(StubServer s) {
		this.s = s;
		s.route("/sdkAnalyData/cleateRoleID.do", r -> msg("1000", "ok"));
		s.route("/mobileInfo/getNetWork.do", r -> json("code", "1000", "msg", "ok", "data", new JSONArray(pingHosts)));
		s.route("/mobileInfo/saveNetWork.do", r -> msg("1000", "ok"));
		s.route("/sendFbData/sendData.do", this::fbData);
		s.route("/GameParam/saveParams.do", r -> s.accounts.get(r.p("passport")) == null || r.p("param").isEmpty()
				? msg("4", "Unknown passport or no param") : msg("3", "Saved"));
		s.route("/iapGc/googlePayFeedBack.do", this::googleFeedback);
	}

	/** Queues a Facebook event for the SDK to log (e.g. "Purchase", "9.99"). */
	public void fbEvent(String type, String data) {
		fbEvents.add(new String[] { type, data });
	}

	/** The SDK logs the event when the code is NOT "1000"; "1000" means nothing to log. */
	private JSONObject fbData(Req r) {
		String[] e = fbEvents.poll();
		return e == null ? msg("1000", "ok") : json("code", "1001", "msg", "ok", "type", e[0], "data", e[1]);
	}

	/** A Google Play purchase counts only once a test has marked its orderId paid. */
	private JSONObject googleFeedback(Req r) throws Exception {
		JSONObject purchase = new JSONObject(r.p("purchaseData").isEmpty() ? "{}" : r.p("purchaseData"));
		String orderId = purchase.optString("orderId");
		if (!s.paidOutside.containsKey(orderId) || s.accounts.get(r.p("passport")) == null)
			return msg("0", "The purchase is not verified");
		PayEndpoints.Item it = s.pay.items.get(purchase.optString("productId"));
		return json("code", "1", "msg", "ok", "passport", r.p("passport"), "lunplayOrderId", orderId,
				"lpoint", "" + (it == null ? 0 : it.lpoint()));
	}
}
