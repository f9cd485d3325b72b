// Stand-in for the account SDK's sign-in service: the appshop-usersdk API (api.appshop.example, ApiRequest)
// and the balance service (ipay.union.appshop.example, BalanceRequest). stubs/hosts maps both names to 127.0.0.1.
// Run: java stubs/SignInServer.java [port]   (HTTPS, port 443 by default; seed data from stubs/signin-server.json)
// Its certificate and key, for both names, are in stubs/signin.p12 (password signin-stand-in), which the tests trust.
// Users, tickets, captcha codes and claimed gift codes live in memory while it runs. Captcha codes are printed on
// stdout; tests read the last one with GET /appshop-usersdk/test/captcha?type=N&receiver=R.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class SignInServer {
	// protocol constants shared with the client (utils/DesCipher, ApiRequest.sign, SignatureBuilder)
	static final byte[] DES_KEY = "DES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
	static final String SK_SALT = "SK_SALT_PLACEHOLDER";
	static final String SIG_SECRET = "SIG_SECRET_PLACEHOLDER";
	static final long CAPTCHA_MILLIS = 10 * 60 * 1000L;

	// answer statuses
	static final int OK = 0, BAD_PARAM = 1, BAD_TICKET = 2, BAD_LOGIN = 3, BAD_CODE = 4, TAKEN = 5, BAD_SIGN = 6;

	static Map<String, Object> seed;
	static final List<Map<String, Object>> users = new ArrayList<>();
	static final Map<String, Object[]> tickets = new HashMap<>();      // ticket -> {user, expiry}
	static final Map<String, Object[]> codes = new HashMap<>();        // type|receiver -> {code, expiry}
	static final Map<String, String> lastCodes = new HashMap<>();      // type|receiver -> last code sent
	static final Map<String, Long> verified = new HashMap<>();         // type|receiver -> expiry
	static final SecureRandom random = new SecureRandom();
	static long ticketMillis;
	static int nextUserId = 5001;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		seed = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get("stubs", "signin-server.json")),
				StandardCharsets.UTF_8)).value();
		for (Object u : (List<Object>) seed.get("users")) {
			users.add(new LinkedHashMap<>((Map<String, Object>) u));
		}
		ticketMillis = ((Number) seed.get("ticketHours")).longValue() * 3600000L;
		char[] pass = "signin-stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs", "signin.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", SignInServer::handle);
		server.start();
		System.out.println("[SignInServer] listening on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			parseForm(body.toString("UTF-8"), p);
			String path = ex.getRequestURI().getPath();
			Object answer;
			synchronized (SignInServer.class) {
				answer = route(path, p);
			}
			byte[] out = (answer == null ? "" : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
			System.out.println("[SignInServer] " + ex.getRequestMethod() + " " + path + " -> " + (answer == null ? 404 : 200));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Object route(String path, Map<String, String> p) throws Exception {
		if (path.equals("/appshop-usersdk/test/captcha")) {   // test-only: last code sent to a receiver
			String code = lastCodes.get(p.get("type") + "|" + p.get("receiver"));
			return code == null ? fail(BAD_PARAM, "没有发送过验证码") : ok(map("code", code));
		}
		if (!md5(p.get("t") + SK_SALT).equals(p.get("sk"))) {
			return path.startsWith("/liangxiang/") ? map("success", 0, "msg", "签名错误") : fail(BAD_SIGN, "签名错误");
		}
		if (path.equals("/liangxiang/balance")) {
			Map<String, Object> u = findUser(p.get("username"));
			return u == null ? map("success", 0, "msg", "用户不存在")
					: map("success", 1, "msg", "ok", "data", map("balance", num(u.get("balance"))));
		}
		if (!path.startsWith("/appshop-usersdk/")) {
			return null;
		}
		path = path.substring("/appshop-usersdk/".length());
		switch (path) {
			case "cpapp/valid.json":
				for (Object a : (List<Object>) seed.get("apps")) {
					Map<String, Object> app = (Map<String, Object>) a;
					if (app.get("app_id").equals(p.get("app_id")) && app.get("package_name").equals(p.get("package_name"))
							&& app.get("pay_id").equals(p.get("pay_id"))) {
						return map("status", OK, "data", app.get("app_id"), "message", "应用已登记");
					}
				}
				return map("status", BAD_PARAM, "data", "", "message", "应用未登记");
			case "captcha/send.json":
				return sendCaptcha(p);
			case "captcha/verify.json":
				if (!useCode(p.get("type"), p.get("receiver"), p.get("code"))) {
					return fail(BAD_CODE, "验证码不正确");
				}
				verified.put(p.get("type") + "|" + p.get("receiver"), System.currentTimeMillis() + CAPTCHA_MILLIS);
				return ok(map());
			case "bussiness.json":
				if (p.get("log") == null || p.get("log").isEmpty()) {
					return fail(BAD_PARAM, "日志为空");
				}
				System.out.println("[SignInServer] business log: " + p.get("log"));
				return ok(map());
			case "user/emailregister.json":
				return emailRegister(p);
			case "user/login.json": {
				Map<String, Object> u;
				if (p.get("ticket") != null) {
					u = ticketUser(p.get("ticket"));
					if (u == null) {
						return fail(BAD_TICKET, "登录已过期，请重新登录");
					}
					return ok(userData(u, login(u, p.get("ticket"))));
				}
				u = findUser(p.get("login"));
				String pwd = decrypt(p.get("password"));
				if (u == null || pwd == null || !pwd.equals(u.get("password"))) {
					return fail(BAD_LOGIN, "用户名或密码错误");
				}
				return ok(userData(u, login(u, null)));
			}
			case "user/fast_login.json": {
				String phone = p.get("phone");
				if (!useCode("9", phone, p.get("code"))) {
					return fail(BAD_CODE, "验证码不正确");
				}
				Map<String, Object> u = findUser(phone);
				if (u == null) {
					u = newUser("yyh" + nextUserId, phone);
					u.put("phone", phone);
					u.put("actived", true);
					u.put("account_property", 1);
				}
				return ok(userData(u, login(u, null)));
			}
			case "user/changepassword.json": {
				Map<String, Object> u = findUser(p.get("login"));
				String old = decrypt(p.get("password")), pwd = decrypt(p.get("new_password"));
				if (u == null || old == null || !old.equals(u.get("password"))) {
					return fail(BAD_LOGIN, "原密码错误");
				}
				if (pwd == null || pwd.isEmpty()) {
					return fail(BAD_PARAM, "新密码无效");
				}
				u.put("password", pwd);
				revokeTickets(u);
				return ok(userData(u, login(u, null)));
			}
			case "user/resetpassword.json": {
				Map<String, Object> u = findUser(p.get("login"));
				String pwd = decrypt(p.get("password"));
				if (u == null) {
					return fail(BAD_LOGIN, "账号不存在");
				}
				if (pwd == null || pwd.isEmpty()) {
					return fail(BAD_PARAM, "新密码无效");
				}
				if (!useCode("1", p.get("login"), p.get("code"))) {
					return fail(BAD_CODE, "验证码不正确");
				}
				u.put("password", pwd);
				revokeTickets(u);
				return ok(userData(u, null));
			}
		}
		// every path below needs a live ticket
		Map<String, Object> u = ticketUser(p.get("ticket"));
		if (u == null) {
			return fail(BAD_TICKET, "登录已过期，请重新登录");
		}
		switch (path) {
			case "user/setpassword.json": {
				String sig = sha1("clientTime=" + p.get("clientTime") + "ticket=" + p.get("ticket") + SIG_SECRET);
				if (!sig.equals(p.get("sig"))) {
					return fail(BAD_SIGN, "签名错误");
				}
				String pwd = decrypt(p.get("password"));
				if (pwd == null || pwd.isEmpty()) {
					return fail(BAD_PARAM, "密码无效");
				}
				u.put("password", pwd);
				if (num(u.get("account_property")).intValue() == 1) {
					u.put("account_property", 0);
				}
				return ok(userData(u, p.get("ticket")));
			}
			case "user/phonebinding.json":
			case "user/emailbinding.json": {
				String key = path.startsWith("user/phone") ? "phone" : "email";
				String value = p.get(key);
				Map<String, Object> other = findUser(value);
				if (other != null && other != u) {
					return fail(TAKEN, "phone".equals(key) ? "该手机号已绑定其他账号" : "该邮箱已绑定其他账号");
				}
				if (!useCode("2", value, p.get("code"))) {
					return fail(BAD_CODE, "验证码不正确");
				}
				u.put(key, value);
				if ("phone".equals(key)) {
					u.put("actived", true);
				}
				if (num(u.get("account_property")).intValue() == 2) {
					u.put("account_property", 0);
				}
				return ok(userData(u, p.get("ticket")));
			}
			case "user/fill_realinfo.json": {
				String phone = p.get("phone"), name = p.get("name"), idcard = p.get("idcard");
				if (name == null || name.trim().isEmpty() || idcard == null || !idcard.matches("\\d{17}[\\dXx]|\\d{15}")) {
					return fail(BAD_PARAM, "姓名或身份证号无效");
				}
				if (phone == null || !phone.equals(u.get("phone"))) {
					Long until = verified.remove("2|" + phone);
					if (until == null || until < System.currentTimeMillis()) {
						return fail(BAD_CODE, "手机号未验证");
					}
					u.put("phone", phone);
					u.put("actived", true);
				}
				u.put("name", name.trim());
				u.put("idcard", idcard);
				return ok(userData(u, p.get("ticket")));
			}
			case "user/vice_account_get.json": {
				Object main = u.get("main") == null ? u.get("user_name") : u.get("main");
				List<Object> accounts = new ArrayList<>();
				for (Map<String, Object> a : users) {
					if (main.equals(a.get("user_name")) || main.equals(a.get("main"))) {
						Map<String, Object> d = userData(a, a == u ? p.get("ticket") : issueTicket(a));
						long last = a.get("last_login") == null ? 0 : num(a.get("last_login")).longValue();
						d.put("last_login_time", last == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last)));
						d.put("last_login_time_origin", last);
						accounts.add(d);
					}
				}
				return ok(map("accounts", accounts));
			}
			case "sdkuser/message/latest.json": {
				Map<String, Object> m = latest("letters", "mid", u);
				return ok(m == null ? map() : map("content", m.get("content"), "subtitle", m.get("subtitle"),
						"sublink", m.get("sublink"), "mid", m.get("mid")));
			}
			case "cpapp/notice/latest.json": {
				Map<String, Object> n = latest("notices", "nid", u);
				return ok(n == null ? map() : map("title", n.get("title"), "content", n.get("content"), "nid", n.get("nid")));
			}
			case "activity/list.json":
				return giftList(u, p);
			case "activity/getcode.json":
				return claimGift(u, p);
		}
		return null;
	}

	static Object sendCaptcha(Map<String, String> p) {
		String type = p.get("type"), receiver = p.get("receiver");
		boolean phone = receiver != null && receiver.matches("1\\d{10}");
		if (type == null || receiver == null || !(phone || receiver.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				|| ((type.equals("9") || type.equals("5") || "1".equals(p.get("msg_type"))) && !phone)) {
			return fail(BAD_PARAM, "接收方无效");
		}
		Map<String, Object> owner = findUser(receiver);
		if (type.equals("0") && owner != null) {
			return fail(TAKEN, "该账号已注册");
		}
		if ((type.equals("1") || type.equals("5")) && owner == null) {
			return fail(BAD_LOGIN, "账号不存在");
		}
		String code = String.format("%04d", random.nextInt(10000)); // 4 digits: the client (InputValidator.getCaptcha) takes exactly 4
		codes.put(type + "|" + receiver, new Object[]{code, System.currentTimeMillis() + CAPTCHA_MILLIS});
		lastCodes.put(type + "|" + receiver, code);
		System.out.println("[SignInServer] captcha type=" + type + " " + ("1".equals(p.get("msg_type")) ? "voice" : "text")
				+ " receiver=" + receiver + " code=" + code);
		return ok(map());
	}

	/** true once for the code last sent to this receiver for this type, within its lifetime */
	static boolean useCode(String type, String receiver, String code) {
		Object[] c = codes.get(type + "|" + receiver);
		if (c == null || code == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis()) {
			return false;
		}
		codes.remove(type + "|" + receiver);
		return true;
	}

	static Object emailRegister(Map<String, String> p) throws Exception {
		String email = p.get("email"), pwd = decrypt(p.get("password"));
		if (findUser(email) != null) {
			return fail(TAKEN, "该邮箱已注册");
		}
		if (pwd == null || pwd.isEmpty()) {
			return fail(BAD_PARAM, "密码无效");
		}
		Long until = verified.remove("0|" + email);
		if (until == null || until < System.currentTimeMillis()) {
			return fail(BAD_CODE, "邮箱未验证");
		}
		Map<String, Object> u = newUser(email, p.get("nick_name") == null ? email : p.get("nick_name"));
		u.put("email", email);
		u.put("password", pwd);
		return ok(userData(u, login(u, null)));
	}

	static Object giftList(Map<String, Object> u, Map<String, String> p) {
		int start = Integer.parseInt(p.getOrDefault("start", "0")), size = Integer.parseInt(p.getOrDefault("size", "20"));
		long now = System.currentTimeMillis();
		List<Map<String, Object>> mine = gifts(p.get("package_name"));
		List<Object> list = new ArrayList<>();
		int ongoing = 0;
		for (Map<String, Object> g : mine) {
			boolean on = num(g.get("startTime")).longValue() <= now && now < num(g.get("endTime")).longValue();
			ongoing += on ? 1 : 0;
			if (list.size() < size && mine.indexOf(g) >= start) {
				Map<String, Object> grant = grantOf(g, u);
				Map<String, Object> item = map("status", on ? 0 : 1, "id", g.get("id"), "packageName", p.get("package_name"),
						"icon", g.get("icon"), "title", g.get("title"), "content", g.get("content"), "startTime", g.get("startTime"),
						"endTime", g.get("endTime"), "createTime", g.get("startTime"), "lastModifiedTime", g.get("startTime"),
						"actType", g.get("actType"), "leftCount", left(g));
				item.putAll(grant == null ? map("codeId", 0, "code", "", "grantUserId", 0, "grantTime", 0, "grantchannel", "")
						: map("codeId", grant.get("codeId"), "code", grant.get("code"), "grantUserId", grant.get("grantUserId"),
						"grantTime", grant.get("grantTime"), "grantchannel", grant.get("grantchannel")));
				list.add(item);
			}
		}
		return ok(map("size", mine.size(), "start", start, "end", start + list.size(), "ongoingCount", ongoing, "list", list));
	}

	static Object claimGift(Map<String, Object> u, Map<String, String> p) {
		Map<String, Object> g = null;
		for (Map<String, Object> x : gifts(p.get("package_name"))) {
			if (String.valueOf(x.get("id")).equals(p.get("activity_id"))) {
				g = x;
			}
		}
		if (g == null) {
			return fail(BAD_PARAM, "活动不存在");
		}
		long now = System.currentTimeMillis();
		String refusal = grantOf(g, u) != null ? "您已领取过该礼包"
				: num(g.get("startTime")).longValue() > now || now >= num(g.get("endTime")).longValue() ? "活动未在进行中"
				: left(g) == 0 ? "礼包已领完" : null;
		if (refusal != null) {
			return ok(map("resultid", -1, "message", refusal, "activityId", g.get("id")));
		}
		List<Object> codeList = (List<Object>) g.get("codes");
		List<Object> grants = (List<Object>) g.computeIfAbsent("grants", k -> new ArrayList<>());
		int index = grants.size();
		Map<String, Object> grant = map("resultid", 0, "code", codeList.get(index), "message", "领取成功", "activityId", g.get("id"),
				"codeId", num(g.get("id")).longValue() * 1000 + index + 1, "grantUserId", u.get("user_id"), "grantTime", now,
				"grantchannel", p.getOrDefault("channel", ""));
		grants.add(grant);
		return ok(grant);
	}

	static List<Map<String, Object>> gifts(String packageName) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object o : (List<Object>) seed.get("gifts")) {
			Map<String, Object> g = (Map<String, Object>) o;
			if ("".equals(g.get("packageName")) || g.get("packageName").equals(packageName)) {
				list.add(g);
			}
		}
		return list;
	}

	static Map<String, Object> grantOf(Map<String, Object> g, Map<String, Object> u) {
		for (Object o : (List<Object>) g.getOrDefault("grants", new ArrayList<>())) {
			if (((Map<String, Object>) o).get("grantUserId").equals(u.get("user_id"))) {
				return (Map<String, Object>) o;
			}
		}
		return null;
	}

	static int left(Map<String, Object> g) {
		return ((List<Object>) g.get("codes")).size() - ((List<Object>) g.getOrDefault("grants", new ArrayList<>())).size();
	}

	/** the newest notice/letter addressed to everyone ("to" empty) or to this user */
	static Map<String, Object> latest(String kind, String idKey, Map<String, Object> u) {
		Map<String, Object> best = null;
		for (Object o : (List<Object>) seed.get(kind)) {
			Map<String, Object> m = (Map<String, Object>) o;
			String to = (String) m.getOrDefault("to", "");
			if ((to.isEmpty() || to.equals(u.get("user_name")))
					&& (best == null || num(m.get(idKey)).longValue() > num(best.get(idKey)).longValue())) {
				best = m;
			}
		}
		return best;
	}

	static Map<String, Object> newUser(String userName, String nickName) {
		Map<String, Object> u = map("user_id", nextUserId++, "user_name", userName, "nick_name", nickName, "password", "",
				"phone", "", "email", "", "account_property", 0, "actived", false, "balance", 0);
		users.add(u);
		return u;
	}

	/** a user whose user_name, phone or e-mail is this login */
	static Map<String, Object> findUser(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (Map<String, Object> u : users) {
			if (login.equals(u.get("user_name")) || login.equals(u.get("phone")) || login.equals(u.get("email"))) {
				return u;
			}
		}
		return null;
	}

	static String login(Map<String, Object> u, String ticket) {
		u.put("last_login", System.currentTimeMillis());
		return ticket != null ? ticket : issueTicket(u);
	}

	static String issueTicket(Map<String, Object> u) {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder t = new StringBuilder("T" + u.get("user_id") + "-");
		for (byte x : b) {
			t.append(String.format("%02x", x));
		}
		tickets.put(t.toString(), new Object[]{u, System.currentTimeMillis() + ticketMillis});
		return t.toString();
	}

	static Map<String, Object> ticketUser(String ticket) {
		Object[] t = ticket == null ? null : tickets.get(ticket);
		if (t == null || (Long) t[1] < System.currentTimeMillis()) {
			return null;
		}
		return (Map<String, Object>) t[0];
	}

	static void revokeTickets(Map<String, Object> u) {
		for (Iterator<Object[]> it = tickets.values().iterator(); it.hasNext(); ) {
			if (it.next()[0] == u) {
				it.remove();
			}
		}
	}

	/** the user keys of AccountJsonParser.parseUserInfo */
	static Map<String, Object> userData(Map<String, Object> u, String ticket) {
		Map<String, Object> d = new LinkedHashMap<>();
		for (String k : new String[]{"nick_name", "user_name", "phone", "avatar_url", "email", "qq", "state", "name", "idcard"}) {
			d.put(k, u.getOrDefault(k, ""));
		}
		d.put("age", u.getOrDefault("age", 0));
		d.put("user_id", u.get("user_id"));
		d.put("actived", u.getOrDefault("actived", false));
		d.put("account_type", "YYH_ACCOUNT");
		d.put("account_property", u.getOrDefault("account_property", 0));
		d.put("isForceAuthentication", u.getOrDefault("isForceAuthentication", false));
		if (ticket != null) {
			d.put("ticket", ticket);
		}
		return d;
	}

	static Map<String, Object> ok(Object data) {
		return map("status", OK, "message", "成功", "data", data);
	}

	static Map<String, Object> fail(int status, String message) {
		return map("status", status, "message", message);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Number num(Object o) {
		return o == null ? 0 : (Number) o;
	}

	/** DES (ECB, PKCS5) + Base64, as utils/DesCipher; null when it does not decrypt */
	static String decrypt(String s) {
		if (s == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String sha1(String s) throws Exception {
		return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** minimal JSON: objects to LinkedHashMap, arrays to ArrayList, numbers to Long/Double */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					skip();
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char x = s.charAt(i);
					if (x == '\\') {
						x = s.charAt(++i);
						if (x == 'u') {
							x = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							x = x == 'n' ? '\n' : x == 't' ? '\t' : x;
						}
					}
					b.append(x);
				}
				i++;
				return b.toString();
			}
			int st = i;
			while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(st, i);
			return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null
					: w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static String write(Object o) {
			if (o == null) {
				return "null";
			}
			if (o instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
				}
				return b.append('}').toString();
			}
			if (o instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object x : (List<?>) o) {
					b.append(b.length() > 1 ? "," : "").append(write(x));
				}
				return b.append(']').toString();
			}
			if (o instanceof String) {
				StringBuilder b = new StringBuilder("\"");
				for (char c : ((String) o).toCharArray()) {
					b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return b.append('"').toString();
			}
			return String.valueOf(o);
		}
	}
}
