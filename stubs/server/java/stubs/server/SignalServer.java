// Stand-in for the Signal SDK's server (com.aldavio.sdk). Apps are known by the API keys listed in
// data/signal/apikeys.txt; a device registers (POST /register) and gets an id; registered devices
// get the configuration with its activation rules from data/signal/config.json (GET /config/...)
// and may post user data (/userData) and events (/event), which the server keeps. It serves the
// content pages under data/signal/content/ too.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignalServer extends LocalServer {
	private static final String HEADER_API_KEY = "X-Signal-Api-Key";
	private static final Pattern DEVICE_GUID = Pattern.compile("\"deviceguid\"\\s*:\\s*\"([^\"]*)\"");

	private final Set<String> devices = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	public SignalServer() throws IOException {
		super("signal");
		route("/register", this::register);
		route("/config/", request -> {
			Response refused = refuse(request, request.form().get("id"), true);
			if (refused != null) {
				return refused;
			}
			Response config = file("/config.json"); // its content pages are this server's (${base})
			return new Response(200, config.contentType, new String(config.body, StandardCharsets.UTF_8)
					.replace("${base}", url()).getBytes(StandardCharsets.UTF_8));
		});
		route("/userData", this::keep);
		route("/event", this::keep);
	}

	private Response register(Request request) throws IOException {
		Response refused = refuse(request, null, false);
		if (refused != null) {
			return refused;
		}
		String id = "device-" + (devices.size() + 1);
		devices.add(id);
		return new Response(200, "application/json", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	private Response keep(Request request) throws IOException {
		Matcher guid = DEVICE_GUID.matcher(request.bodyText());
		Response refused = refuse(request, guid.find() ? guid.group(1) : null, true);
		if (refused != null) {
			return refused;
		}
		posted.add(request.path + " " + request.bodyText());
		return new Response(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
	}

	/** 403 for an unknown API key, 401 for a device that isn't registered when one must be. */
	private Response refuse(Request request, String deviceId, boolean registered) throws IOException {
		List<String> keys = request.headers.get(HEADER_API_KEY);
		if (keys == null || !Files.readAllLines(dataDir.resolve("apikeys.txt")).contains(keys.get(0))) {
			return Response.text(403, "unknown API key");
		}
		if (registered && !devices.contains(deviceId)) {
			return Response.text(401, "unknown device");
		}
		return null;
	}

	/** What devices posted, each as "path body", oldest first. */
	public List<String> posted() {
		synchronized (posted) {
			return new ArrayList<>(posted);
		}
	}

	public Set<String> devices() {
		synchronized (devices) {
			return new LinkedHashSet<>(devices);
		}
	}
}
