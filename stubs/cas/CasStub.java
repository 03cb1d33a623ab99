/*
 * CasStub: a plain stand-in for the CAS sign-in server, used by tests and the example.
 * It is not a real CAS server. It binds 127.0.0.1 only and serves under /cas:
 *   POST /cas/postlogin      form account, password, wechatId, wechatType, service -> JSON with a service ticket
 *   GET  /cas/serviceValidate ticket, service -> CAS 2.0 XML (each ticket is good for one use, for its service)
 * Accounts come from a properties file (account.<account>=<password>, wechat.<type>.<id>=<account>),
 * read again on every sign-in. Run: java stubs/cas/CasStub.java [port] [accountsFile]
 * (or -Dcas.port / -Dcas.accounts); defaults 18080 and stubs/cas/accounts.properties.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CasStub {

	private static final String CAS_NS = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** ticket -> {service, account} */
	private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cas.port", 18080);
		String accounts = args.length > 1 ? args[1] : System.getProperty("cas.accounts", "stubs/cas/accounts.properties");
		start(port, accounts);
		System.out.println("CAS stand-in on http://127.0.0.1:" + port + "/cas, accounts " + accounts);
		Thread.currentThread().join();
	}

	public static HttpServer start(int port, String accountsFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cas/postlogin", ex -> handle(ex, () -> postLogin(ex, accountsFile)));
		server.createContext("/cas/serviceValidate", ex -> handle(ex, () -> serviceValidate(ex)));
		server.start();
		return server;
	}

	private interface Handler {
		void run() throws IOException;
	}

	private static void handle(HttpExchange ex, Handler h) throws IOException {
		try {
			h.run();
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void postLogin(HttpExchange ex, String accountsFile) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only");
			return;
		}
		Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Properties accounts = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
			accounts.load(r);
		}
		String account = form.get("account");
		String password = form.get("password");
		String wechatId = form.get("wechatId");
		String wechatType = form.get("wechatType");
		String user = null;
		if (account != null && password != null && password.equals(accounts.getProperty("account." + account))) {
			user = account;
		} else if (wechatId != null && wechatType != null) {
			String mapped = accounts.getProperty("wechat." + wechatType + "." + wechatId);
			if (mapped != null && accounts.getProperty("account." + mapped) != null) {
				user = mapped;
			}
		}
		if (user == null) {
			send(ex, 200, "application/json", "{\"result\":\"failure\",\"msg\":\"bad credentials\"}");
			return;
		}
		byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		String ticket = "ST-" + HexFormat.of().formatHex(bytes);
		String service = form.getOrDefault("service", "");
		// Tickets here stay valid until validated; CAS service tickets also expire after a short
		// time.
		TICKETS.put(ticket, new String[] { service, user });
		send(ex, 200, "application/json", "{\"result\":\"success\",\"loginname\":\"" + json(user) + "\",\"ticket\":\""
				+ ticket + "\",\"msg\":\"ticket issued for " + json(service) + "\"}");
	}

	/**
	 * Parameters other than ticket and service, such as renew and pgtUrl, are ignored here, so no
	 * proxy-granting ticket is ever issued as CAS does for a pgtUrl.
	 */
	private static void serviceValidate(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String ticket = query.get("ticket");
		String service = query.get("service");
		// A ticket is consumed on its first validation, as in CAS, even if the service does not match.
		String[] issued = ticket == null ? null : TICKETS.remove(ticket);
		String body;
		if (issued != null && issued[0].equals(service)) {
			body = CAS_NS + "<cas:authenticationSuccess><cas:user>" + xml(issued[1])
					+ "</cas:user></cas:authenticationSuccess></cas:serviceResponse>";
		} else {
			// A request without a ticket gets INVALID_TICKET here; CAS answers a missing ticket or
			// service parameter with INVALID_REQUEST.
			String why = issued == null ? "ticket " + ticket + " not recognized" : "ticket " + ticket + " does not match service " + service;
			body = CAS_NS + "<cas:authenticationFailure code='INVALID_TICKET'>" + xml(why)
					+ "</cas:authenticationFailure></cas:serviceResponse>";
		}
		send(ex, 200, "text/xml", body);
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
