// Stand-in for the proximity service's server (com.rennetec.library): serves each application's data
// (apps/<application id>/appdata.json and geofences.json under stubs/server/data/proximity/) to requests
// authorized with that application's key and secret (credentials.properties: <application id>=<key>:<secret>),
// and keeps what is posted (visits, tracking events, area scans).
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

public class ProximityServer extends LocalServer {

	public ProximityServer() throws IOException {
		super("proximity");
		route("/apps/", new Route() {
			@Override
			public Response answer(Request request) throws IOException {
				String[] parts = request.path.split("/");
				if (parts.length < 4 || !authorized(parts[2], request)) {
					return Response.text(401, "unauthorized");
				}
				// a post is kept by LocalServer; a get falls through to the data files
				return "POST".equals(request.method) ? new Response(200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8)) : null;
			}
		});
	}

	private boolean authorized(String appId, Request request) throws IOException {
		Properties credentials = new Properties();
		try (InputStream in = Files.newInputStream(dataDir.resolve("credentials.properties"))) {
			credentials.load(in);
		}
		List<String> header = request.headers.get("Authorization");
		String expected = credentials.getProperty(appId);
		return expected != null && header != null && header.contains(
				"Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)));
	}
}
