// Stand-in for the BIS beacon server that com.talnodor.android.beacon.detector reports to:
// GET /beacons/enter and /beacons/exit with the beacon's data as query parameters and an Authorization header.
// It assigns each beacon (by its uniqueId parameter) an id, keeps every enter and exit, and answers
// {"code":200,"data":{"beaconId":"<id>"}}; without an Authorization header it answers code 401.
// Point the detector at it with the system property bis.server.url = url().
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BisServer extends LocalServer {

	public final List<Map<String, String>> enters = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> exits = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> beaconIds = new HashMap<>();

	public BisServer() throws IOException {
		super("bis");
		route("/beacons/", request -> {
			List<String> auth = request.headers.get("Authorization");
			if (auth == null || auth.isEmpty() || auth.get(0).trim().isEmpty()) {
				return json("{\"code\":401,\"message\":\"Authorization required\"}");
			}
			Map<String, String> beacon = request.form();
			if (request.path.equals("/beacons/enter")) {
				enters.add(beacon);
			} else if (request.path.equals("/beacons/exit")) {
				exits.add(beacon);
			} else {
				return null;
			}
			return json("{\"code\":200,\"data\":{\"beaconId\":\"" + beaconId(beacon.get("uniqueId")) + "\"}}");
		});
	}

	private synchronized String beaconId(String uniqueId) {
		String id = beaconIds.get(uniqueId);
		if (id == null) {
			id = "bis-" + (beaconIds.size() + 1);
			beaconIds.put(uniqueId, id);
		}
		return id;
	}

	private static Response json(String text) {
		return new Response(200, "application/json", text.getBytes(StandardCharsets.UTF_8));
	}
}
