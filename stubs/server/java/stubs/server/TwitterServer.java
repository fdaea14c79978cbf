// Stand-in for the Twitter REST API that TwitterHelper reads: GET /1.1/followers/list.json?user_id=<id> answers the
// user's followers from stubs/server/data/twitter/followers/<id>.json ({"users":[{"id_str","name","profile_image_url"}]}),
// 404 for a user it doesn't know. POST /1.1/statuses/update.json keeps the posted status as a new tweet and answers it
// ({"id","id_str","text"}); GET /1.1/statuses/show.json?id=<id> answers a kept tweet, 404 for another id. The system
// property twitter.api.url points the app at it.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwitterServer extends LocalServer {

	private final List<String> tweets = new CopyOnWriteArrayList<>();

	public TwitterServer() throws IOException {
		super("twitter");
		route("/1.1/followers/list.json", r -> {
			String user = parseForm(r.query).getOrDefault("user_id", "");
			return user.matches("\\d+") ? file("/followers/" + user + ".json") : Response.text(404, "no such user");
		});
		// Unlike Twitter, this checks no OAuth credentials and numbers tweets 1, 2, 3, not with
		// snowflake ids.
		route("/1.1/statuses/update.json", r -> {
			synchronized (tweets) {
				tweets.add(r.form().getOrDefault("status", ""));
				return tweet(tweets.size());
			}
		});
		route("/1.1/statuses/show.json", r -> {
			String id = parseForm(r.query).getOrDefault("id", "");
			int n = id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
			return n >= 1 && n <= tweets.size() ? tweet(n) : Response.text(404, "no such tweet");
		});
	}

	private Response tweet(int id) {
		String json = new com.google.gson.JsonPrimitive(tweets.get(id - 1)).toString();
		return new Response(200, "application/json", ("{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + json + "}")
				.getBytes(StandardCharsets.UTF_8));
	}
}
