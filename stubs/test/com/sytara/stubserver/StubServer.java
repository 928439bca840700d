/*
 * Stands in for the SDK's backend server (the hosts of com.sytara.tool.LP_Host, the paths of
 * com.sytara.tool.LP_URL), which can't be had: a small HTTPS server on 127.0.0.1 for the tests.
 * This file is the core: TLS, parameter parsing, the route table, the record of received requests,
 * and the state the endpoint files share (accounts, sessions, orders, switches).
 */
package com.sytara.stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** The site code the SDK's own login sends; used when a request names none. */
	public static final String SITE = "obnovel";

	/** A received request: path, parameters (query, form body or JSON body) and headers. */
	public record Req(String path, Map<String, String> params, Headers headers) {
		/** The parameter, or "" when absent. */
		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	/** A route: answers a JSONObject (JSON), byte[] (PNG), a Reply, or anything else as HTML. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	public record Reply(int status, String type, byte[] body, Map<String, String> headers) {
	}

	public static final class Account {
		/** passport is the account's id; kind is "PT" (registered), "SW" (guest) or "FB". */
		public final String passport, kind;
		public volatile String name, password, email, deviceId, fbId;
		/** True for a registered account, and for a guest or Facebook account once bound. */
		public volatile boolean upgraded;
		private int total, used;

		Account(String passport, String kind) {
			this.passport = passport;
			this.kind = kind;
		}

		public synchronized int total() { return total; }
		public synchronized int used() { return used; }
		public synchronized int balance() { return total - used; }
		synchronized void credit(int points) { total += points; }

		/** Spends points if the balance covers them. */
		synchronized boolean charge(int points) {
			if (total - used < points)
				return false;
			used += points;
			return true;
		}

		public String displayName() {
			return name != null ? name : fbId != null ? fbId : passport;
		}
	}

	/** A top-up order with an outside provider, or an exchange of points for an item. */
	public static final class Order {
		public final String id, passport, channel, site, amount, currency, t;
		public final int lpoint;
		public volatile String authCode;
		public volatile boolean paid;

		Order(String id, String passport, String channel, String site, int lpoint, String amount, String currency) {
			this.id = id;
			this.passport = passport;
			this.channel = channel;
			this.site = site;
			this.lpoint = lpoint;
			this.amount = amount;
			this.currency = currency;
			this.t = System.currentTimeMillis() + id;
		}
	}

	private static StubServer shared;

	/** https://localhost:PORT */
	public final String base;
	public final List<Req> requests = new CopyOnWriteArrayList<>();
	/** Values the switch endpoints answer; see ConfigEndpoints (and the other files) for the keys. */
	public final Map<String, String> switches = new ConcurrentHashMap<>();
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final List<Order> orders = new CopyOnWriteArrayList<>();
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Paths whose answers wait until the latch opens (10 s at most): a test's request left pending. */
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
	/** Ids marked paid that are no order of this server (e.g. a Google Play order id). */
	final Map<String, Boolean> paidOutside = new ConcurrentHashMap<>();

	public final PayEndpoints pay;
	public final FloatGiftEndpoints floatGift;
	public final ReportEndpoints report;

	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final HttpsServer http;
	private final String secret = Long.toHexString(new SecureRandom().nextLong());
	private final AtomicInteger seq = new AtomicInteger(10000);

	/**
	 * Starts the one shared server (once) and points every public static String field of
	 * com.sytara.tool.LP_Host at it, URLconfig at its host-config XML. Call it BEFORE
	 * com.sytara.tool.LP_URL is first touched: LP_URL copies the LP_Host values into its constants
	 * once, when it is initialised, and never reads them again.
	 */
	public static synchronized StubServer start() {
		if (shared == null) {
			try {
				shared = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			shared.pointHosts();
		}
		shared.checkUrls();
		return shared;
	}

	private StubServer() throws Exception {
		// The key is the one the JVM trusts: the pom's keytool step makes it (CN=localhost).
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		// The first provider's TLS: under Robolectric that is Conscrypt, and SunJSSE's TLS then
		// fails to start (Conscrypt's EC parameters reject some of its named groups).
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		base = "https://localhost:" + http.getAddress().getPort();
		new LoginEndpoints(this);
		pay = new PayEndpoints(this);
		floatGift = new FloatGiftEndpoints(this);
		report = new ReportEndpoints(this);
		new ConfigEndpoints(this);
		http.start();
	}

	private void pointHosts() {
		try {
			for (Field f : Class.forName("com.sytara.tool.LP_Host").getFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class)
					f.set(null, "URLconfig".equals(f.getName()) ? base + ConfigEndpoints.PATH : base);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkUrls() {
		String login;
		try {
			login = (String) Class.forName("com.sytara.tool.LP_URL").getField("LOGIN").get(null);
		} catch (ReflectiveOperationException e) {
			return; // no LP_URL on the classpath: nothing could have copied the old hosts
		}
		if (!login.startsWith(base))
			throw new IllegalStateException("LP_URL was initialised before StubServer.start(): " + login);
	}

	/**
	 * Adds a route; a path ending in "/" answers every path under it. Returns the route it
	 * replaces, which a test that changes an answer puts back when it ends (the server is shared).
	 */
	public Handler route(String path, Handler handler) {
		return routes.put(path, handler);
	}

	public String url(String path) {
		return base + path;
	}

	/** The parameters of every request received on path, oldest first. */
	public List<Map<String, String>> requests(String path) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Req r : requests)
			if (r.path().equals(path))
				out.add(r.params());
		return out;
	}

	/** Adds a registered account. */
	public Account addAccount(String name, String password, String email) {
		return newAccount("PT", name, password, email);
	}

	synchronized Account newAccount(String kind, String name, String password, String email) {
		Account a = new Account("LP" + seq.incrementAndGet(), kind);
		a.name = name;
		a.password = password;
		a.email = email;
		a.upgraded = "PT".equals(kind);
		accounts.put(a.passport, a);
		return a;
	}

	/** The account with this passport or name, or null. */
	public Account account(String nameOrPassport) {
		Account a = accounts.get(nameOrPassport);
		if (a != null)
			return a;
		for (Account b : accounts.values())
			if (nameOrPassport.equals(b.name))
				return b;
		return null;
	}

	/** Adds L-points to an account (by passport or name): the test's stand-in for a paid top-up. */
	public void credit(String account, int points) {
		Account a = account(account);
		if (a == null)
			throw new IllegalArgumentException("no account " + account);
		a.credit(points);
	}

	public int balance(String account) {
		return account(account).balance();
	}

	/**
	 * Marks an order paid and credits its points to its account, as the provider's notice would.
	 * An id that is no order of this server (a Google Play order id) is only remembered as paid.
	 */
	public void markPaid(String orderId) {
		Order o = order(orderId);
		if (o == null) {
			paidOutside.put(orderId, true);
			return;
		}
		synchronized (o) {
			if (!o.paid)
				credit(o.passport, o.lpoint);
			o.paid = true;
		}
	}

	public Order order(String id) {
		for (Order o : orders)
			if (o.id.equals(id))
				return o;
		return null;
	}

	Order newOrder(String passport, String channel, String site, int lpoint, String amount, String currency) {
		Order o = new Order("LPO" + seq.incrementAndGet(), passport, channel, site.isEmpty() ? SITE : site, lpoint,
				amount, currency);
		orders.add(o);
		return o;
	}

	String newSession(Account a) {
		String id = "SID" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
		sessions.put(id, a.passport);
		return id;
	}

	/** The account of the request's session ("SessionID_LP", or "sessionID_LP" in the gift calls). */
	Account session(Req r) {
		String passport = sessions.get(r.params().containsKey("SessionID_LP") ? r.p("SessionID_LP") : r.p("sessionID_LP"));
		return passport == null ? null : accounts.get(passport);
	}

	/** A signature only this server can make, over the given values. */
	public String sign(String... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(secret.getBytes(UTF_8));
			for (String p : parts)
				md.update(("|" + p).getBytes(UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest())
				hex.append(String.format("%02x", b));
			return hex.substring(0, 32);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON object from key, value pairs (a null value leaves the key out). */
	public static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject msg(String code, String msg) {
		return json("code", code, "msg", msg);
	}

	/** The answer to a call whose session (or signed login) the server does not know. */
	static JSONObject expired(String code) {
		return msg(code, "Your session has expired, please log in again");
	}

	/** A small HTML page. */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	/** A 16x16 PNG of one colour taken from the name, so each image differs. */
	public static byte[] png(String name) {
		int rgb = name.hashCode() & 0xFFFFFF;
		byte[] raw = new byte[16 * 49];
		for (int i = 0; i < raw.length; i++) {
			int x = i % 49;
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(UTF_8));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("json") && body.trim().startsWith("{")) {
				JSONObject o = new JSONObject(body);
				for (Iterator<String> k = o.keys(); k.hasNext();) {
					String key = k.next();
					params.put(key, o.optString(key));
				}
			} else {
				parseForm(body, params);
			}
			String path = ex.getRequestURI().getPath();
			Req req = new Req(path, params, ex.getRequestHeaders());
			requests.add(req);
			CountDownLatch hold = held.get(path);
			if (hold != null)
				hold.await(10, TimeUnit.SECONDS);
			Handler h = routes.get(path);
			for (Map.Entry<String, Handler> e : routes.entrySet())
				if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey()))
					h = e.getValue();
			Object out = h == null ? new Reply(404, "text/plain", ("no route " + path).getBytes(UTF_8), Map.of())
					: h.handle(req);
			reply = out instanceof Reply r ? r
					: out instanceof JSONObject ? new Reply(200, "application/json;charset=UTF-8", out.toString().getBytes(UTF_8), Map.of())
					: out instanceof byte[] b ? new Reply(200, "image/png", b, Map.of())
					: new Reply(200, "text/html;charset=UTF-8", String.valueOf(out).getBytes(UTF_8), Map.of());
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8), Map.of());
		}
		reply.headers().forEach(ex.getResponseHeaders()::set);
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		ex.getResponseBody().write(reply.body());
		ex.close();
	}

	/** Form or query pairs; HttpConnUtil starts its body with "&", taken. */
	private static void parseForm(String s, Map<String, String> into) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The parameters of the last request received on path whose key has that value; null when none. */
	public Map<String, String> lastRequest(String path, String key, String value) {
		Map<String, String> found = null;
		for (Map<String, String> p : requests(path))
			if (value.equals(p.get(key)))
				found = p;
		return found;
	}
}
