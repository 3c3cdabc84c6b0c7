// Stand-in for the application server that the rich client talks to (logins, user data, help, client update, a second web app);
// a plain socket loop, so response header names go out exactly as written (the client matches them case-sensitively).
package stubs.appserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each accepted connection gets its own daemon thread, which reads one request and dispatches on
 * the method plus path to fixed handlers; an unmatched route gets a 404, and a runtime exception
 * in a handler gets a 500 with the exception text. Logins check the users.properties resource and
 * keep in-memory sessions keyed by a random JSESSIONID, which later requests must send back for
 * the same context.
 */
public final class AppServerStub {
	private static final String HTML = "text/html; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";
	private static final String EMPTY_PAGE = "<html><body></body></html>";
	private static final Pattern JSESSIONID = Pattern.compile("JSESSIONID=([^;\\s]+)");
	private static final Properties USERS = new Properties();
	/** Session id -> session; csrf is null for sessions without a CSRF token. */
	private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

	private record Session(String context, String user, String csrf) {
	}

	/** A request (header names lower-cased) and the response header lines gathered for it. */
	private record Exchange(Map<String, List<String>> headers, String body, StringBuilder response, OutputStream out) {
		void add(String name, String value) {
			response.append(name).append(": ").append(value).append("\r\n");
		}
	}

	static {
		try (InputStream in = resource("users.properties")) {
			USERS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private AppServerStub() {
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server = start(Integer.getInteger("appserver.port", 18080));
		System.out.println("AppServerStub listening on " + server.getLocalPort());
		Thread.sleep(Long.MAX_VALUE); // the server threads are daemons
	}

	/** Starts the server on localhost; port 0 picks a free port (read it from getLocalPort()); close() stops it. */
	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!server.isClosed())
				try {
					Socket s = server.accept();
					if (server.isClosed()) // a blocked accept() can still take a connection right after close()
						s.close();
					else
						daemon(() -> handle(s));
				} catch (IOException e) {
					// closed, or a failed accept
				}
		});
		return server;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "AppServerStub");
		t.setDaemon(true);
		t.start();
	}

	/** One request per connection: request line, headers, Content-Length body. */
	private static void handle(Socket socket) {
		try (socket) {
			socket.setSoTimeout(30_000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, List<String>> headers = new HashMap<>();
			for (String h; !(h = readLine(in)).isEmpty();) {
				int c = h.indexOf(':');
				if (c > 0)
					headers.computeIfAbsent(h.substring(0, c).trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(h.substring(c + 1).trim());
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", List.of("0")).get(0));
			Exchange x = new Exchange(headers, new String(in.readNBytes(length), UTF_8), new StringBuilder(), socket.getOutputStream());
			if (line.length == 3)
				handle(x, line[0], URI.create(line[1]));
		} catch (IOException | RuntimeException e) {
			// broken request or connection: just close it
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				b.write(c);
		return b.toString(ISO_8859_1);
	}

	private static void handle(Exchange x, String method, URI uri) throws IOException {
		try {
			Map<String, String> query = form(uri.getRawQuery());
			switch (method + " " + uri.getPath()) {
				case "POST /yrc/noUILogin" -> connectionLogin(x, "/yrc", "yrc_csrf");
				case "POST /webapp2/noUILogin" -> connectionLogin(x, "/webapp2", "wa2_csrf");
				case "GET /yrc/noUILogin" -> send(x, 200, HTML, EMPTY_PAGE);
				case "GET /webapp2/noUILogin" -> {
					if ("Y".equals(query.get("yfsDummyHTMLRequired")))
						send(x, 200, HTML, EMPTY_PAGE);
					else
						webApp2Home(x);
				}
				case "GET /webapp2/home" -> webApp2Home(x);
				case "GET /yrc/login" -> send(x, 200, HTML, loginPage(""));
				case "POST /yrc/login" -> browserLogin(x);
				case "GET /yrc/userData" -> userData(x);
				case "GET /yrc/help" -> send(x, 200, HTML, page("Online Help", "<h1>Online Help</h1>\n"
						+ "<p>viewID=" + esc(query.get("viewID")) + "</p>\n"
						+ "<p>ApplicationName=" + esc(query.get("ApplicationName")) + "</p>\n"
						+ "<p>UserLocale=" + esc(query.get("UserLocale")) + "</p>\n"));
				case "GET /yrc/clientVersion" -> send(x, 200, TEXT, clientVersion());
				case "GET /yrc/clientUpdate" -> send(x, 200, "application/octet-stream", "client update " + clientVersion() + "\n");
				default -> send(x, 404, TEXT, "Not found");
			}
		} catch (RuntimeException e) {
			x.response().setLength(0);
			send(x, 500, TEXT, String.valueOf(e));
		}
	}

	private static void connectionLogin(Exchange x, String context, String csrfName) throws IOException {
		Map<String, String> f = form(x.body());
		String user = f.get("UserId");
		if (!passwordMatches(user, f.get("Password"))) {
			send(x, 401, TEXT, "Invalid login");
			return;
		}
		String id = newId(), csrf = newId();
		SESSIONS.put(id, new Session(context, user, csrf));
		x.add("Set-Cookie", "JSESSIONID=" + id + "; Path=" + context);
		if (context.equals("/webapp2"))
			x.add("Set-Cookie", "WA2PREF=compact; Path=/webapp2; secure");
		x.add("sc_csrf_token_name", csrfName);
		x.add("sc_csrf_token_value", csrf);
		if (context.equals("/yrc"))
			x.add("yrc_tokenID", newId());
		send(x, 200, TEXT, "OK");
	}

	private static void browserLogin(Exchange x) throws IOException {
		Map<String, String> f = form(x.body());
		String user = f.getOrDefault("UserId", "");
		if (!passwordMatches(user, f.get("Password"))) {
			x.add("Set-Cookie", "LOGINERROR=yrc_Invalid_Login:::Password_does_not_match_for_"
					+ user.replaceAll("[^A-Za-z0-9_.-]", "_") + "; Path=/");
			send(x, 200, HTML, loginPage("<p>Invalid login</p>\n"));
			return;
		}
		String id = newId();
		SESSIONS.put(id, new Session("/yrc", user, null));
		x.add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		x.add("Set-Cookie", "LOGINERROR=; Max-Age=0; Path=/");
		send(x, 200, HTML, page("Logged in", "<p>Logged in as " + esc(user) + "</p>"));
	}

	private static void userData(Exchange x) throws IOException {
		Session s = session(x, "/yrc");
		if (s == null) {
			send(x, 401, TEXT, "No session");
			return;
		}
		if (s.csrf() != null && !s.csrf().equals(x.headers().getOrDefault("yrc_csrf", List.of("")).get(0))) {
			send(x, 403, TEXT, "CSRF token mismatch");
			return;
		}
		String locale = userField(s.user(), 1);
		String[] lc = (locale + "_").split("_", 3);
		String menu;
		try (InputStream in = resource("menus/" + s.user() + ".xml")) {
			menu = in == null ? "<Menu MenuDescription=\"Root\" Active=\"Y\"><SubMenu/></Menu>" : new String(in.readAllBytes(), UTF_8);
		}
		send(x, 200, "application/xml; charset=UTF-8", "<User UserId=\"" + esc(s.user()) + "\" Localecode=\"" + esc(locale)
				+ "\" Language=\"" + esc(lc[0]) + "\" Country=\"" + esc(lc[1]) + "\">\n" + menu.trim() + "\n</User>\n");
	}

	private static void webApp2Home(Exchange x) throws IOException {
		Session s = session(x, "/webapp2");
		String state = s == null ? "Not logged in" : "Logged in as " + s.user();
		send(x, 200, HTML, page("WebApp2 - " + state, "<p>" + esc(state) + "</p>"));
	}

	/** Finds a session for the context among all JSESSIONID values in all Cookie header lines. */
	private static Session session(Exchange x, String context) {
		for (String cookie : x.headers().getOrDefault("cookie", List.of())) {
			Matcher m = JSESSIONID.matcher(cookie);
			while (m.find()) {
				Session s = SESSIONS.get(m.group(1));
				if (s != null && s.context().equals(context))
					return s;
			}
		}
		return null;
	}

	private static boolean passwordMatches(String user, String password) {
		return user != null && USERS.containsKey(user) && userField(user, 0).equals(password);
	}

	/** Field 0 (password) or 1 (locale code) of a users.properties entry. */
	private static String userField(String user, int i) {
		String[] f = (USERS.getProperty(user) + ",en_US").split(",");
		return f[i].trim();
	}

	private static String loginPage(String message) {
		return page("Login", message + "<form method=\"POST\" action=\"/yrc/login\">\n"
				+ "<input name=\"UserId\" type=\"text\">\n<input name=\"Password\" type=\"password\">\n"
				+ "<input type=\"submit\" value=\"Login\">\n</form>");
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + esc(title) + "</title></head><body>\n" + body + "\n</body></html>\n";
	}

	private static String clientVersion() {
		return System.getProperty("appserver.client.version", "1.0.0");
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		return map;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static InputStream resource(String name) {
		return AppServerStub.class.getResourceAsStream("/appserver/" + name);
	}

	private static void send(Exchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		String reason = code == 200 ? "OK" : code == 401 ? "Unauthorized" : code == 403 ? "Forbidden" : code == 404 ? "Not Found" : "Error";
		x.add("Content-Type", type);
		x.add("Content-Length", String.valueOf(b.length));
		x.add("Connection", "close");
		x.out().write(("HTTP/1.1 " + code + " " + reason + "\r\n" + x.response() + "\r\n").getBytes(ISO_8859_1));
		x.out().write(b);
		x.out().flush();
	}
}
