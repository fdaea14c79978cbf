// Stand-in base for the servers the app and its SDKs talk to: a JDK HttpServer on 127.0.0.1 (a free port).
// It serves files from a data folder under stubs/server/data/ and keeps every request it gets in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

	/** One request as the server received it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** Form fields of an application/x-www-form-urlencoded body, or of the query for a GET. */
		public Map<String, String> form() {
			return parseForm("GET".equals(method) ? query : bodyText());
		}
	}

	/** Answers one request; returns null to fall through to the data files. */
	public interface Route {
		Response answer(Request request) throws IOException;
	}

	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	protected final Path dataDir;
	private final HttpServer server;
	private boolean started;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<>());

	/** @param dataFolder a folder under stubs/server/data, e.g. "content" */
	public LocalServer(String dataFolder) throws IOException {
		this(dataFolder, 0);
	}

	/**
	 * @param port the port to listen on, 0 for a free one. A fixed port that a server of this JVM already holds
	 * (Robolectric loads these classes once per sandbox) is taken over: its requests come to this instance.
	 */
	public LocalServer(String dataFolder, int port) throws IOException {
		dataDir = findData(dataFolder);
		String key = "stubs.server.http." + port;
		Object held = port == 0 ? null : System.getProperties().get(key);
		if (held instanceof HttpServer) {
			server = (HttpServer) held;
			server.removeContext("/");
			started = true;
		} else {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			if (port != 0) {
				System.getProperties().put(key, server);
			}
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public LocalServer start() {
		if (!started) {
			server.start();
			started = true;
		}
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Adds a route for every path that starts with the prefix; the longest matching prefix wins. */
	public void route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Forgets the requests kept so far. */
	public void forgetRequests() {
		requests.clear();
	}

	public List<Request> requests(String method, String pathPrefix) {
		List<Request> found = new ArrayList<>();
		for (Request r : requests()) {
			if (r.method.equals(method) && r.path.startsWith(pathPrefix)) {
				found.add(r);
			}
		}
		return found;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery(),
				exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
		requests.add(request);
		Response response = null;
		try {
			Route route = findRoute(request.path);
			if (route != null) {
				response = route.answer(request);
			}
			if (response == null) {
				response = file(request.path);
			}
		} catch (RuntimeException e) {
			response = Response.text(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private Route findRoute(String path) {
		String best = null;
		synchronized (routes) {
			for (String prefix : routes.keySet()) {
				if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			return best == null ? null : routes.get(best);
		}
	}

	/** The data file at the path, or 404. */
	protected Response file(String path) throws IOException {
		Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
			return Response.text(404, "not found: " + path);
		}
		return new Response(200, contentType(file.toString()), Files.readAllBytes(file));
	}

	protected static String contentType(String name) {
		if (name.endsWith(".plist") || name.endsWith(".xml")) return "application/xml";
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		return "text/plain; charset=utf-8";
	}

	public static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Path findData(String folder) {
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			Path data = dir.resolve("stubs/server/data").resolve(folder);
			if (Files.isDirectory(data)) {
				return data;
			}
		}
		return Paths.get("stubs/server/data").resolve(folder).toAbsolutePath();
	}
}
