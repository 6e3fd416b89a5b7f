// Replacement for the app's backend server (not the real one): a JDK HttpServer on 127.0.0.1 that
// answers the app's /api calls (sign check, reply envelope), serves
// attachments under /files/ and small pages under /pages/, and runs the lock gateway stand-in.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

import stub.server.Db.Fail;

public class ApiServer {
	static final String SIGN_KEY = "YOUR_API_SIGN_KEY";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, String> PAGES = Map.of(
			"feedback.html", "<h3>意见反馈</h3><p>请将意见发送至 feedback@example.com</p>",
			"notice-1.html", "<h3>系统公告</h3><p>停车服务正式上线，欢迎使用。</p>",
			"notice-2.html", "<h3>优惠券到账</h3><p>您有一张5元代金券已到账。</p>");
	private final HttpServer http;
	private final LockGateway gateway;
	private final Db db;
	private final Ops ops;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		gateway = new LockGateway(0);
		db = new Db(baseUrl(), "127.0.0.1:" + gateway.port());
		ops = new Ops(db);
		http.createContext("/api", x -> send(x, 200, "application/json; charset=utf-8", api(x).getBytes(StandardCharsets.UTF_8)));
		http.createContext("/files/", this::file);
		http.createContext("/pages/", x -> {
			String name = x.getRequestURI().getPath().substring(7);
			String page = name.equals("get-ticket.html") ? getTicket(x.getRequestURI().getRawQuery(), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : PAGES.get(name);
			if (page == null) send(x, 404, "text/plain", new byte[0]);
			else send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
		http.start();
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		gateway.stop();
	}

	public String smsCode(String phone) {
		return ops.lastCode.get(phone);
	}

	public List<Map<String, Object>> rows(String table) {
		return db.rows(table);
	}

	public LockGateway gateway() {
		return gateway;
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) x.getResponseBody().write(body);
		x.close();
	}

	/** The get-coupons page (Advert type 4): id and pwd checked as the API checks a user, then the new-user coupon. */
	private synchronized String getTicket(String query, String body) {
		Map<String, String> q = new HashMap<>();
		form(q, query);
		form(q, body);
		String said;
		try {
			said = ops.newUserCoupon(q);
		} catch (Fail f) {
			said = f.getMessage();
		}
		return "<h3>领取优惠券</h3><p>" + said + "</p>";
	}

	/** Query string and body (urlencoded or multipart) merged, then one operation. */
	private String api(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(p, x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) multipart(p, body, type);
		else form(p, new String(body, StandardCharsets.UTF_8));
		return handle(p);
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Map<String, String> p, byte[] body, String type) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String v = part.substring(h + 4).replaceFirst("\r\n$", "");
			p.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	synchronized String handle(Map<String, String> p) {
		try {
			String json = p.getOrDefault("_json", "");
			String param = "opt=" + p.get("opt") + "&hdr=" + p.get("hdr") + "&v=" + p.get("v") + "&client=" + p.get("client")
					+ (json.isEmpty() ? "" : "&_json=" + json);
			if (p.containsKey("sign") && !p.get("sign").equals(DigestUtils.md5Hex((param + SIGN_KEY).getBytes(StandardCharsets.UTF_8))))
				throw new Fail("签名错误");
			JsonObject j;
			try {
				JsonElement e = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json);
				j = e.getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Fail("参数格式错误");
			}
			Ops.Res r = ops.call(p.getOrDefault("hdr", ""), p.getOrDefault("opt", ""), j);
			return envelope(true, r.data(), r.count(), null);
		} catch (Fail f) {
			return envelope(false, List.of(), 0, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return envelope(false, List.of(), 0, "参数错误");
		}
	}

	private static String envelope(boolean ok, List<?> data, int count, String exception) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", String.valueOf(ok));
		if (!ok) m.put("exception", exception);
		m.put("data", data);
		m.put("pageInfo", Map.of("count", count));
		return GSON.toJson(m);
	}

	/** GET /files/<id>/<name> (seed files from stubs/files, uploads from memory) and /files/app.apk. */
	private void file(HttpExchange x) throws IOException {
		String[] path = x.getRequestURI().getPath().split("/");
		if (path.length == 3 && path[2].equals("app.apk")) {
			send(x, 200, "application/vnd.android.package-archive", "placeholder apk of the replacement server".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] b = null;
		String type = "application/octet-stream";
		synchronized (this) {
			Map<String, Object> a = path.length == 4 ? db.find("Attachment", path[2]) : null;
			if (a != null) {
				b = db.uploads.get(Db.id(a.get("id")));
				if (b == null && Files.isRegularFile(Db.FILES.resolve((String) a.get("fileName"))))
					b = Files.readAllBytes(Db.FILES.resolve((String) a.get("fileName")));
				type = String.valueOf(a.get("contentType"));
			}
		}
		if (b == null) send(x, 404, "text/plain", new byte[0]);
		else send(x, 200, type, b);
	}
}
