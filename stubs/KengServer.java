/*
 * Stand-in for the KengSDK backend (the server the manifest meta-data KENG_SERVER names).
 * Run: java stubs/KengServer.java [port]   (default 18090; data from stubs/keng-server.json)
 * Every answer: {"code":0,"msg":"ok","data":{...}}; code != 0 is an error. All GET, query parameters.
 *   online?appid=&channel=          the online document ("online" in the data file)
 *   time                            {"time": current ms}
 *   exchange?appid=&deviceId=&code= {"code":..,"reward":..}; each code once (1 invalid, 2 used)
 *   update?appid=&channel=&versionCode=   the "update" entry
 *   announcement?appid=&channel=    the "announcement" entry
 *   recommend?appid=                the "recommend" lists
 *   apk/<name>.apk                  a few bytes (a download that completes)
 *   icon/<name>.png                 a one-colour placeholder PNG
 *   order/create?appid=&deviceId=&payId=     a new unpaid order {"orderId","payId","state"}
 *   order/waiting?appid=&deviceId=           {"orders":[paid orders whose goods were not given]}
 *   order/claim?appid=&deviceId=&orderId=    paid -> claimed (1 unknown, 2 claimed, 3 unpaid)
 *   order/paid?orderId=                      test-only: marks an order paid (only tests call it)
 *   comment/<appid>/index.html?levelkey=&group=&deviceId=&token=   an HTML comment page for that level
 * Any other path: HTTP 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class KengServer {

	private static Map<String, Object> data;
	private static final Set<String> usedCodes = new HashSet<>();
	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	private static int orderSeq = 0;
	// a 1x1 grey PNG
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOoBwAAfAB7Hb5RnwAAAABJRU5ErkJggg==";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		String text = new String(Files.readAllBytes(Paths.get("stubs", "keng-server.json")), StandardCharsets.UTF_8);
		data = asMap(new Json(text).value());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", KengServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("KengServer on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", ("PK-stand-in " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("icon/")) {
				send(ex, 200, "image/png", java.util.Base64.getDecoder().decode(ICON));
				return;
			}
			if (path.matches("comment/[^/]+/index\\.html")) {
				send(ex, 200, "text/html; charset=utf-8", commentPage(q).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object[] answer;
			synchronized (KengServer.class) {
				answer = answer(path, q);
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("code", answer[0]);
			body.put("msg", answer[1]);
			body.put("data", answer[2] == null ? new LinkedHashMap<>() : answer[2]);
			send(ex, 200, "application/json; charset=utf-8", write(body).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object[] ok(Object d) {
		return new Object[] {0, "ok", d};
	}

	private static Object[] err(int code, String msg) {
		return new Object[] {code, msg, null};
	}

	private static Object[] answer(String path, Map<String, String> q) {
		switch (path) {
			case "online":
				return ok(data.get("online"));
			case "time": {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("time", System.currentTimeMillis());
				return ok(d);
			}
			case "exchange": {
				String code = q.get("code");
				Map<String, Object> codes = asMap(data.get("exchange"));
				if (code == null || !codes.containsKey(code)) {
					return err(1, "invalid");
				}
				if (!usedCodes.add(code)) {
					return err(2, "used");
				}
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("code", code);
				d.put("reward", asMap(codes.get(code)).get("reward"));
				return ok(d);
			}
			case "update":
				return ok(data.get("update"));
			case "announcement":
				return ok(data.get("announcement"));
			case "recommend":
				return ok(data.get("recommend"));
			case "order/create": {
				if (q.get("appid") == null || q.get("deviceId") == null || q.get("payId") == null) {
					return err(1, "missing appid, deviceId or payId");
				}
				Map<String, Object> order = new LinkedHashMap<>();
				order.put("orderId", "K" + System.currentTimeMillis() + "-" + (++orderSeq));
				order.put("payId", Long.parseLong(q.get("payId")));
				order.put("state", "created");
				order.put("appid", q.get("appid"));
				order.put("deviceId", q.get("deviceId"));
				orders.put((String) order.get("orderId"), order);
				return ok(publicOrder(order));
			}
			case "order/waiting": {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> order : orders.values()) {
					if ("paid".equals(order.get("state")) && order.get("appid").equals(q.get("appid"))
							&& order.get("deviceId").equals(q.get("deviceId"))) {
						list.add(publicOrder(order));
					}
				}
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("orders", list);
				return ok(d);
			}
			case "order/claim": {
				Map<String, Object> order = orders.get(q.get("orderId"));
				if (order == null || !order.get("deviceId").equals(q.get("deviceId"))) {
					return err(1, "unknown order");
				}
				if ("claimed".equals(order.get("state"))) {
					return err(2, "claimed");
				}
				if (!"paid".equals(order.get("state"))) {
					return err(3, "unpaid");
				}
				order.put("state", "claimed");
				return ok(publicOrder(order));
			}
			case "order/paid": {
				Map<String, Object> order = orders.get(q.get("orderId"));
				if (order == null) {
					return err(1, "unknown order");
				}
				if ("created".equals(order.get("state"))) {
					order.put("state", "paid");
				}
				return ok(publicOrder(order));
			}
			default:
				return null;
		}
	}

	/** the comment page of the level that the level key names; no comments are kept */
	private static String commentPage(Map<String, String> q) {
		String level = q.getOrDefault("levelkey", "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>评论 " + level + "</title></head><body>"
				+ "<h1>关卡 " + level + " 的评论</h1><p>暂无评论，来写第一条吧。</p></body></html>";
	}

	private static Map<String, Object> publicOrder(Map<String, Object> order) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("orderId", order.get("orderId"));
		d.put("payId", order.get("payId"));
		d.put("state", order.get("state"));
		return d;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	private static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	private static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				write(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) o) {
				if (!first) sb.append(',');
				first = false;
				write(item, sb);
			}
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray()) {
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(o);
		}
	}

	/** A small JSON reader: objects to LinkedHashMap, arrays to ArrayList, numbers to Long or Double. */
	private static class Json {
		private final String s;
		private int i = 0;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') { i++; return map; }
				while (true) {
					skip();
					String key = string();
					skip();
					expect(':');
					map.put(key, value());
					skip();
					if (s.charAt(i) == ',') { i++; continue; }
					expect('}');
					return map;
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') { i++; return list; }
				while (true) {
					list.add(value());
					skip();
					if (s.charAt(i) == ',') { i++; continue; }
					expect(']');
					return list;
				}
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String num = s.substring(start, i);
			if (num.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
			return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private void expect(char c) {
			if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
