// Stand-in for the app's health server (not available here): keeps users, plans and records in memory and answers the endpoints the app calls.
package healthserver;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The JDK's HttpServer on 127.0.0.1: /api/NAME goes to the endpoint routed under NAME; other paths to served pages. */
public final class HealthServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";

	private record Page(String contentType, byte[] body) {
	}

	private final Store store = new Store();
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
	private final Map<String, Page> pages = new ConcurrentHashMap<>();
	private HttpServer http;
	private ExecutorService executor;
	private volatile boolean verbose;

	private HealthServer() {
		// Each part registers its endpoints here, one line each.
		UserEndpoints.register(this);
		PlanEndpoints.register(this);
		SportEndpoints.register(this);
		ReportEndpoints.register(this);
	}

	/** Starts a server on 127.0.0.1 at the port (0: a free port). */
	public static HealthServer start(int port) {
		HealthServer s = new HealthServer();
		try {
			s.bind(port);
		} catch (IOException e) {
			throw new UncheckedIOException("health server: cannot listen on 127.0.0.1:" + port, e);
		}
		return s;
	}

	/** Starts on 127.0.0.1:8010, or the port of args[0], prints the address and keeps running. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8010;
		HealthServer s = start(port);
		s.verbose = true;
		System.out.println("Health server stand-in listening on " + s.baseUrl() + " (endpoints under "
				+ s.baseUrl() + "api/; stop with Ctrl-C)");
		// The HttpServer's dispatcher thread keeps the JVM running.
	}

	private void bind(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "healthserver-worker");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The port it listens on. */
	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Stops listening and ends its threads. */
	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
		}
	}

	/** The in-memory store. */
	public Store store() {
		return store;
	}

	// ---- routes and pages ----

	/** Routes /api/NAME (e.g. name "user/login") to the endpoint; a later route of the same name replaces it. */
	public void route(String name, Endpoint e) {
		routes.put(trimSlashes(name), e);
	}

	/** The endpoint routed under the name, or null. */
	public Endpoint endpoint(String name) {
		return routes.get(trimSlashes(name));
	}

	/** Serves the bytes at the path relative to the base URL (e.g. "download/app.apk"), to any method. */
	public void servePage(String path, String contentType, byte[] body) {
		pages.put("/" + trimSlashes(path), new Page(contentType, body.clone()));
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Reply reply;
		try {
			if (path.startsWith("/api/")) {
				reply = api(ex, method, path);
			} else {
				Page page = pages.get(path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path);
				if (page != null) {
					log(method, path, "200 " + page.contentType() + " (" + page.body().length + " bytes)");
					send(ex, 200, page.contentType(), "HEAD".equals(method) ? new byte[0] : page.body());
					return;
				}
				reply = Reply.error("404", "未知的地址 " + path).httpStatus(404);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error("500", "服务器内部错误: " + e).httpStatus(500);
		}
		log(method, path, reply.toString());
		send(ex, reply.httpStatus(), JSON_TYPE, reply.toJsonString().getBytes(StandardCharsets.UTF_8));
	}

	private Reply api(HttpExchange ex, String method, String path) throws Exception {
		String name = trimSlashes(path.substring("/api/".length()));
		Endpoint e = routes.get(name);
		if (e == null) { // the app is not consistent in the case of its paths
			for (Map.Entry<String, Endpoint> r : routes.entrySet()) {
				if (r.getKey().equalsIgnoreCase(name)) {
					e = r.getValue();
					name = r.getKey();
					break;
				}
			}
		}
		if (e == null) {
			return Reply.error("404", "未知的接口 " + path).httpStatus(404);
		}
		String rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host == null || host.isBlank() ? baseUrl() : "http://" + host.trim() + "/";
		Request req;
		try {
			req = new Request(store, method, path, Request.parseQuery(rawQuery(ex)), rawBody, base);
		} catch (JsonParseException bad) {
			return Reply.error("400", "请求内容不是合法的JSON: " + bad.getMessage()).httpStatus(400);
		}
		if (verbose) {
			System.out.println("  " + req);
		}
		Reply reply = e.handle(req);
		return reply == null ? Reply.error("500", "接口没有返回结果").httpStatus(500) : reply;
	}

	/** The raw query; characters the client sent unencoded (read as ISO-8859-1) are taken back as UTF-8. */
	private static String rawQuery(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) {
			return "";
		}
		boolean wide = false;
		for (int i = 0; i < q.length(); i++) {
			char c = q.charAt(i);
			if (c > 0xFF) {
				return q;
			}
			wide |= c > 0x7F;
		}
		return wide ? new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : q;
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		}
	}

	private void log(String method, String path, String what) {
		if (verbose) {
			System.out.println(method + " " + path + " -> " + what);
		}
	}

	private static String trimSlashes(String s) {
		int start = 0;
		int end = s.length();
		while (start < end && s.charAt(start) == '/') {
			start++;
		}
		while (end > start && s.charAt(end - 1) == '/') {
			end--;
		}
		return s.substring(start, end);
	}
}
