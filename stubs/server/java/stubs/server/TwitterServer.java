// Stand-in for the Twitter REST API that TwitterHelper reads: GET /1.1/followers/list.json?user_id=<id> answers the
// user's followers from stubs/server/data/twitter/followers/<id>.json ({"users":[{"id_str","name","profile_image_url"}]}),
// 404 for a user it doesn't know. The system property twitter.api.url points the app at it.
package stubs.server;

import java.io.IOException;

public class TwitterServer extends LocalServer {

	public TwitterServer() throws IOException {
		super("twitter");
		route("/1.1/followers/list.json", r -> {
			String user = parseForm(r.query).getOrDefault("user_id", "");
			return user.matches("\\d+") ? file("/followers/" + user + ".json") : Response.text(404, "no such user");
		});
	}
}
