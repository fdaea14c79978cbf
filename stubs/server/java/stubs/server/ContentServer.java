// Stand-in for the app's content server: serves the config and every section's data from stubs/server/data/content/
// and keeps what the app posts in memory, so that the next GET shows it.
//
// Files: /services/<name> is served from services/<name>.plist (or .json, .txt, .html, .png); each further path
// segment and each query value (app_id and device_id aside), in order, picks the file or folder of that name inside it
// where there is one and is passed over where there is none; the deepest file on that way is served:
// news_detail?guid=n1 → services/news_detail/n1.plist, roster/players/95125 → services/roster/players.json,
// dynamic_config/95125/imei/hash → services/dynamic_config/95125.plist, an unknown guid → 404.
// A post is answered the same way (comments_post → services/comments_post.txt), or with an empty 200 where no file is.
// Text files may hold ${base}: it is served as this server's url, so that image and page urls in the data reach it.
package stubs.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ContentServer extends LocalServer {

	private static final String[] EXTENSIONS = {".plist", ".json", ".txt", ".html", ".png", ""};

	/** What the app sent, by kind: each post as the fields it sent, plus the id, date and sender the server gives it. */
	private final Map<String, List<Map<String, String>>> kept = new LinkedHashMap<>();
	private final List<byte[]> uploads = new CopyOnWriteArrayList<>();
	private volatile String config;
	private final List<String> down = new CopyOnWriteArrayList<>();
	private final Map<String, String> variants = new java.util.concurrent.ConcurrentHashMap<>();
	private int lastId = 9000;

	/** Listens on the port the app.baseUrl setting names (the build reserves one), else on a free one. */
	public ContentServer() throws IOException {
		super("content", settingPort());
		route("/services/", this::services);
		// a sized image url (/img/<width>-<height>/<mode>/<file>, as the app's image service takes them) is the file as it
		// is: the stand-in scales nothing
		route("/img/", r -> r.path.matches("/img/\\d+-\\d+/.+") ? file("/img/" + r.path.substring(r.path.lastIndexOf('/') + 1)) : null);
		route("/uploads/", r -> {
			int n = Integer.parseInt(r.path.replaceAll("\\D", ""));
			return n < uploads.size() ? new Response(200, "image/jpeg", uploads.get(n)) : null;
		});
	}

	private static int settingPort() {
		java.util.regex.Matcher url = java.util.regex.Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)").matcher(System.getProperty("app.baseUrl", ""));
		return url.matches() ? Integer.parseInt(url.group(1)) : 0;
	}

	/** From now on the config is services/dynamic_config/<name>.plist whatever the app id; null: the app id's again. */
	public void useConfig(String name) {
		config = name;
	}

	/** Until reset, requests under the path prefix fail with 503, as when that service is down. */
	public void down(String pathPrefix) {
		down.add(pathPrefix);
	}

	/** Until reset, /services/<name> answers services/<name>/<variant>: another shape of that feed (e.g. a donation store). */
	public void useVariant(String name, String variant) {
		variants.put(name, variant);
	}

	/** Forgets what was asked and posted and goes back to the app id's config. */
	public void reset() {
		forgetRequests();
		down.clear();
		variants.clear();
		synchronized (kept) {
			kept.clear();
		}
		uploads.clear();
		config = null;
	}

	/** The posts of a kind the server keeps ("comments", "messages", "going", "photos", "favorites", "likes", ...). */
	public List<Map<String, String>> kept(String kind) {
		synchronized (kept) {
			return new ArrayList<>(kept.getOrDefault(kind, new ArrayList<>()));
		}
	}

	private Response services(Request r) throws IOException {
		for (String prefix : down) {
			if (r.path.startsWith(prefix)) return Response.text(503, "down");
		}
		String[] segments = r.path.substring("/services/".length()).split("/");
		String name = segments[0];
		Map<String, String> q = parseForm(r.query);
		Map<String, String> sent = "POST".equals(r.method) ? fields(r) : q;
		String me = q.getOrDefault("device_id", "");
		String action = q.getOrDefault("action", "");
		if (variants.containsKey(name)) {
			return file(r.path + "/" + variants.get(name), new LinkedHashMap<>());
		}
		if ("dynamic_config".equals(name) && config != null) {
			return file("/services/dynamic_config/" + config + ".plist");
		}
		if ("moro_connect".equals(name)) {
			// the login: the account file named by the email, when the password is the one it holds
			Map<String, String> who = new LinkedHashMap<>();
			who.put("email", sent.getOrDefault("email", ""));
			Response account = file(r.path, who);
			boolean right = account.status == 200 && sent.getOrDefault("password", "").equals(
					String.valueOf(((NSDictionary) parse(account.body)).objectForKey("password")));
			return right ? account : Response.text(401, "wrong email or password");
		}
		switch (name) {
			case "comments_post":
				keep("comments", with(sent, me, "comment_type", q.get("type"), "item_id", q.get("guid"), "parent_id", q.getOrDefault("parent_id", "0"), "replies", "0"));
				break;
			case "comments_delete":
			case "messages_delete":
				keep("deleted", with(q, me, "id", q.get("id")));
				break;
			case "messages_post":
				keep("messages", with(sent, me, "from_device_id", me, "parent_id", q.getOrDefault("parent_id", "0"), "user_id", q.get("user_id"), "reply_count", "0"));
				break;
			case "post_going":
				keep("going", with(q, me, "id", me));
				break;
			case "remove_going":
				drop("going", m -> m.get("show_id").equals(q.get("show_id")) && m.get("device_id").equals(me));
				break;
			case "post_show_photos":
				keep("photos", with(sent, me, "show_id", q.get("show_id"), "caption", sent.get("body")));
				break;
			case "photocards":
				if ("post".equals(action)) keep("photocards", with(sent, me, "photocard_id", q.get("id")));
				break;
			case "favorites":
				if ("add".equals(action)) keep("favorites", with(sent, me, "content_guid", sent.get("guid"), "body", titleOf(sent.get("guid"))));
				if ("remove".equals(action)) drop("favorites", m -> m.get("content_guid").equals(sent.get("guid")) && m.get("device_id").equals(me));
				break;
			case "likes":
				if ("add".equals(action)) keep("likes", with(sent, me));
				if ("unlike".equals(action)) drop("likes", m -> m.get("guid").equals(sent.get("guid")) && m.get("device_id").equals(me));
				if ("index".equals(action)) return likes(q.get("guid"), me);
				break;
			case "friends_add":
			case "friends_delete":
			case "friends_block":
			case "friends_unblock":
				String kind = name.endsWith("block") ? "blocked" : "following";
				keep("friend_actions", with(q, me, "action", name));
				drop(kind, m -> m.get("user_id").equals(q.get("user_id")) && m.get("device_id").equals(me));
				if (name.equals("friends_add") || name.equals("friends_block")) keep(kind, with(q, me));
				break;
			case "profile_update":
			case "profile_social":
			case "status_post":
				keep("profile", with(sent, me));
				break;
			case "mailing_list_post":
				// an address already on the list is refused with the list's code for it
				if (kept(name).stream().anyMatch(m -> m.get("email").equals(sent.get("email")))) {
					return Response.text(200, "{\"errors\":[{\"code\":\"4002\"}]}");
				}
				keep(name, with(sent, me));
				break;
			case "polls_post":
				keep("votes", with(sent, me, "guid", q.get("guid")));
				break;
			default:
				if ("POST".equals(r.method)) keep(name, with(sent, me));
		}
		Response file = file(r.path, q);
		if ("POST".equals(r.method) && file.status == 404) {
			return Response.text(200, "");
		}
		switch (name) {
			case "comments":
				return withParent(q, page(merged(file, "comments", "comments", m -> same(m, "comment_type", q.get("type")) && same(m, "item_id", q.get("guid"))
						&& same(m, "parent_id", q.getOrDefault("parent_id", "0"))), q.get("page")));
			case "my_comments":
				return page(merged(file, "comments", "comments", m -> m.get("device_id").equals(me)), q.get("page"));
			case "messages_get":
				return merged(file, "messages", "messages", m -> same(m, "parent_id", q.getOrDefault("parent_id", "0"))
						|| "0".equals(q.getOrDefault("parent_id", "0")));
			case "tours_going_users":
				return merged(file, "going_users", "going", m -> m.get("show_id").equals(q.get("show_id")));
			case "show_photos":
				return merged(file, "photos", "photos", m -> m.get("show_id").equals(q.get("show_id")));
			case "photocards_gallery":
				return merged(file, "photos", "photocards", m -> true);
			case "favorites":
				return "index".equals(action) ? merged(file, "favorites", "favorites", m -> m.get("device_id").equals(me)) : file;
			case "friends_following":
				return unfriended(merged(file, "friends", "following", m -> m.get("device_id").equals(q.get("user_id"))), q.get("user_id"), "friends_delete");
			case "friends_blocked":
				return unfriended(merged(file, "friends", "blocked", m -> m.get("device_id").equals(q.get("user_id"))), q.get("user_id"), "friends_unblock");
			case "account":
				return following(profile(file), me);
			case "profile":
				return relation(file, me, q.get("user_id"));
			case "foursquare_verify":
				// only a token that the sign-in page gave (services/foursquare_verify/<token>) is verified
				return file.status == 200 ? file : Response.text(401, "");
			case "polls_detail":
				return results(file, q.get("guid"));
			case "search":
				return filtered(file, "search", q.getOrDefault("query", ""));
			case "my_tours":
				return filtered(file("/services/tours", new LinkedHashMap<>()), "shows", q.getOrDefault("ids", ""));
			default:
				return file;
		}
	}

	// ---- files

	/** The deepest file on the way the path and the query values pick (see the top of this file), or 404. */
	private Response file(String path, Map<String, String> query) throws IOException {
		String[] segments = path.replaceFirst("^/+", "").split("/");
		List<String> names = new ArrayList<>(Arrays.asList(segments).subList(2, segments.length));
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (!e.getKey().equals("app_id") && !e.getKey().equals("device_id")) names.add(e.getValue());
		}
		Path at = dataDir.resolve(segments[0]).resolve(segments[1]);
		Path found = existing(at);
		for (String name : names) {
			if (!name.matches("[\\w.@-]+") || name.startsWith(".")) continue;
			Path next = at.resolve(name);
			if (Files.isDirectory(next) || existing(next) != null) {
				at = next;
				if (existing(at) != null) found = existing(at);
			}
		}
		return found == null ? Response.text(404, "not found: " + path) : file("/" + dataDir.relativize(found));
	}

	private static Path existing(Path at) {
		for (String extension : EXTENSIONS) {
			Path file = at.resolveSibling(at.getFileName() + extension);
			if (Files.isRegularFile(file)) return file;
		}
		return null;
	}

	/** A data file, with ${base} served as this server's url. */
	@Override
	protected Response file(String path) throws IOException {
		Response response = super.file(path);
		if (response.status != 200 || response.contentType.startsWith("image") || response.contentType.startsWith("audio")) {
			return response;
		}
		String text = new String(response.body, StandardCharsets.UTF_8).replace("${base}", url());
		return new Response(200, response.contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	// ---- what the app sends

	/** Form fields of a post, urlencoded or multipart; an uploaded image is kept and its url given as "image". */
	private Map<String, String> fields(Request r) {
		String type = String.valueOf(r.headers.get("Content-Type"));
		if (!type.contains("multipart/form-data")) return r.form();
		Map<String, String> fields = new LinkedHashMap<>();
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";\\]]+).*", "$1");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String field = head.replaceAll("(?s)^.*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				uploads.add(value.getBytes(StandardCharsets.ISO_8859_1));
				value = url() + "/uploads/" + (uploads.size() - 1) + ".jpg";
			}
			fields.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The fields sent, with the id, guid, date and sender the server gives a post, then the given pairs. */
	private Map<String, String> with(Map<String, String> sent, String me, String... pairs) {
		Map<String, String> post = new LinkedHashMap<>(sent);
		synchronized (kept) {
			post.put("id", String.valueOf(++lastId));
		}
		post.putIfAbsent("guid", post.get("id"));
		post.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		post.put("device_id", me);
		if (post.containsKey("image")) {
			post.put("thumbnail", post.get("image"));
			post.put("fullsize", post.get("image"));
		}
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) post.put(pairs[i], pairs[i + 1]);
		}
		return post;
	}

	private void keep(String kind, Map<String, String> post) {
		synchronized (kept) {
			kept.computeIfAbsent(kind, k -> new ArrayList<>()).add(post);
		}
	}

	private void drop(String kind, Predicate<Map<String, String>> which) {
		synchronized (kept) {
			kept.getOrDefault(kind, new ArrayList<>()).removeIf(which);
		}
	}

	private static boolean same(Map<String, String> post, String key, String value) {
		return String.valueOf(post.get(key)).equals(String.valueOf(value));
	}

	// ---- what the next GET shows

	/** The file's list with the kept posts of the kind that match added (sender's nickname and picture given), deleted ones left out. */
	private Response merged(Response file, String listKey, String kind, Predicate<Map<String, String>> matches) throws IOException {
		if (file.status != 200) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		List<NSObject> items = new ArrayList<>();
		if (root.objectForKey(listKey) instanceof NSArray) items.addAll(Arrays.asList(((NSArray) root.objectForKey(listKey)).getArray()));
		items.removeIf(item -> deleted(((NSDictionary) item).objectForKey("id")));
		NSDictionary user = account();
		for (Map<String, String> post : kept(kind)) {
			if (!matches.test(post) || deleted(post.get("id"))) continue;
			NSDictionary item = new NSDictionary();
			item.put("nickname", user.objectForKey("nickname"));
			item.put("profile_image", user.objectForKey("profile_image"));
			post.forEach((k, v) -> item.put(k, v));
			if (kind.equals("following") || kind.equals("blocked")) item.putAll(profileOf(post.get("user_id")));
			items.add(item);
		}
		root.put(listKey, new NSArray(items.toArray(new NSObject[0])));
		if (root.containsKey("total")) root.put("total", String.valueOf(items.size()));
		return plist(root);
	}

	/**
	 * Comments newest first; page 1, 2, ... is that page's 42 comments (total still counts them all), page -3 the
	 * comments with a photo, other pages (the map's -1) every comment.
	 */
	private Response page(Response list, String page) throws IOException {
		if (list.status != 200 || page == null || !page.matches("-?\\d+")) return list;
		NSDictionary root = (NSDictionary) parse(list.body);
		List<NSObject> items = new ArrayList<>(Arrays.asList(((NSArray) root.objectForKey("comments")).getArray()));
		items.sort((a, b) -> String.valueOf(((NSDictionary) b).objectForKey("created")).compareTo(String.valueOf(((NSDictionary) a).objectForKey("created"))));
		int n = Integer.parseInt(page);
		if (n >= 1) items = items.subList(Math.min(items.size(), (n - 1) * 42), Math.min(items.size(), n * 42));
		if (n == -3) items.removeIf(item -> !((NSDictionary) item).containsKey("thumbnail"));
		root.put("comments", new NSArray(items.toArray(new NSObject[0])));
		return plist(root);
	}

	/** A reply thread comes with its parent comment ("comment"), as the parent's own thread has it. */
	private Response withParent(Map<String, String> q, Response thread) throws IOException {
		String parent = q.getOrDefault("parent_id", "0");
		if (thread.status != 200 || "0".equals(parent)) return thread;
		NSDictionary root = (NSDictionary) parse(thread.body);
		if (root.containsKey("comment")) return thread;
		StringBuilder top = new StringBuilder();
		q.forEach((k, v) -> top.append(top.length() == 0 ? "" : "&").append(k).append('=')
				.append(java.net.URLEncoder.encode("parent_id".equals(k) ? "0" : "page".equals(k) ? "-1" : v, StandardCharsets.UTF_8)));
		Response parentThread = services(new Request("GET", "/services/comments", top.toString(), new LinkedHashMap<>(), new byte[0]));
		for (NSObject comment : ((NSArray) ((NSDictionary) parse(parentThread.body)).objectForKey("comments")).getArray()) {
			if (parent.equals(id(comment))) root.put("comment", comment);
		}
		return plist(root);
	}

	private boolean deleted(Object id) {
		return id != null && kept("deleted").stream().anyMatch(m -> id.toString().equals(m.get("id")));
	}

	/** The account file with the profile changes the app posted. */
	private Response profile(Response file) throws IOException {
		if (file.status != 200) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		NSDictionary user = (NSDictionary) root.objectForKey("user");
		for (Map<String, String> post : kept("profile")) {
			post.forEach((k, v) -> {
				// settings come as true/false and are kept as the profile's 1/0
				if (!Arrays.asList("id", "guid", "created", "device_id").contains(k)) user.put(k, v.equals("true") ? "1" : v.equals("false") ? "0" : v);
			});
		}
		return plist(root);
	}

	private NSDictionary account() {
		try {
			Response file = profile(file("/services/account", new LinkedHashMap<>()));
			return (NSDictionary) ((NSDictionary) parse(file.body)).objectForKey("user");
		} catch (Exception e) {
			return new NSDictionary();
		}
	}

	/** The device id, nickname and picture of another user, from services/profile/<id>.plist. */
	private NSDictionary profileOf(String userId) {
		NSDictionary who = new NSDictionary();
		try {
			Map<String, String> query = new LinkedHashMap<>();
			query.put("user_id", userId);
			NSDictionary user = (NSDictionary) ((NSDictionary) parse(file("/services/profile", query).body)).objectForKey("user");
			for (String key : new String[]{"device_id", "nickname", "profile_image"}) who.put(key, user.objectForKey(key));
		} catch (Exception e) {
			who.put("device_id", userId);
		}
		return who;
	}

	/** The text the search index (services/search) gives the item, else its guid. */
	private String titleOf(String guid) {
		try {
			for (NSObject item : ((NSArray) ((NSDictionary) parse(file("/services/search", new LinkedHashMap<>()).body)).objectForKey("search")).getArray()) {
				if (String.valueOf(guid).equals(String.valueOf(((NSDictionary) item).objectForKey("guid")))) return String.valueOf(((NSDictionary) item).objectForKey("body"));
			}
		} catch (Exception e) {
			// no index: the guid
		}
		return guid;
	}

	/** The last of the friend actions (add/delete or block/unblock) that a device took on a user, or null. */
	private String lastAction(String who, String userId, String... actions) {
		String last = null;
		for (Map<String, String> m : kept("friend_actions")) {
			if (same(m, "device_id", who) && same(m, "user_id", userId) && Arrays.asList(actions).contains(m.get("action"))) last = m.get("action");
		}
		return last;
	}

	/** The list without the users that the device's last action on them took off it (an unfollow, an unblock). */
	private Response unfriended(Response file, String who, String removal) throws IOException {
		if (file.status != 200) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		List<NSObject> items = new ArrayList<>(Arrays.asList(((NSArray) root.objectForKey("friends")).getArray()));
		items.removeIf(item -> removal.equals(lastAction(who, String.valueOf(((NSDictionary) item).objectForKey("device_id")), removal,
				removal.replace("_delete", "_add").replace("_unblock", "_block"))));
		root.put("friends", new NSArray(items.toArray(new NSObject[0])));
		return plist(root);
	}

	/** The account with "following" and "blocked" counted from the device's lists as the server holds them. */
	private Response following(Response account, String me) throws IOException {
		if (account.status != 200) return account;
		NSDictionary root = (NSDictionary) parse(account.body);
		NSDictionary user = (NSDictionary) root.objectForKey("user");
		for (String kind : new String[]{"following", "blocked"}) {
			Response list = unfriended(merged(file("/services/friends_" + kind, new LinkedHashMap<>()), "friends", kind,
					m -> m.get("device_id").equals(me)), me, kind.equals("following") ? "friends_delete" : "friends_unblock");
			user.put(kind, String.valueOf(((NSArray) ((NSDictionary) parse(list.body)).objectForKey("friends")).count()));
		}
		return plist(root);
	}

	/** Another user's profile with is_friend and is_blocked as this device's last friend actions on them left them. */
	private Response relation(Response file, String me, String userId) throws IOException {
		if (file.status != 200) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		NSDictionary user = (NSDictionary) root.objectForKey("user");
		String follow = lastAction(me, userId, "friends_add", "friends_delete");
		String block = lastAction(me, userId, "friends_block", "friends_unblock");
		if (follow != null) user.put("is_friend", "friends_add".equals(follow) ? "1" : "0");
		if (block != null) user.put("is_blocked", "friends_block".equals(block) ? "1" : "0");
		return plist(root);
	}

	/** likes: how many devices like the item; liked: whether this one does. */
	private Response likes(String guid, String me) throws IOException {
		NSDictionary root = new NSDictionary();
		long likes = kept("likes").stream().filter(m -> same(m, "guid", guid)).count();
		root.put("likes", String.valueOf(likes));
		root.put("liked", kept("likes").stream().anyMatch(m -> same(m, "guid", guid) && m.get("device_id").equals(me)) ? "1" : "0");
		return plist(root);
	}

	/** The poll with each answer's share of the votes kept for it, where it has votes. */
	private Response results(Response file, String guid) throws IOException {
		List<String> votes = new ArrayList<>();
		for (Map<String, String> vote : kept("votes")) {
			if (!same(vote, "guid", guid)) continue;
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"answer_id\"\\s*:\\s*\"?(\\w+)").matcher(String.valueOf(vote.get("questions")));
			while (m.find()) votes.add(m.group(1));
		}
		if (file.status != 200 || votes.isEmpty()) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		for (NSObject poll : ((NSArray) root.objectForKey("polls")).getArray()) {
			for (NSObject question : ((NSArray) ((NSDictionary) poll).objectForKey("questions")).getArray()) {
				NSObject[] answers = ((NSArray) ((NSDictionary) question).objectForKey("answers")).getArray();
				long total = Arrays.stream(answers).filter(a -> votes.contains(id(a))).mapToLong(a -> votes.stream().filter(id(a)::equals).count()).sum();
				for (NSObject answer : answers) {
					long mine = votes.stream().filter(id(answer)::equals).count();
					if (total > 0) ((NSDictionary) answer).put("results_percentage", String.valueOf(Math.round(100.0 * mine / total)));
				}
			}
		}
		return plist(root);
	}

	private static String id(NSObject dict) {
		return String.valueOf(((NSDictionary) dict).objectForKey("id"));
	}

	/** The file's list with only the items whose text holds the query (a search), or whose id is among comma-separated ids. */
	private Response filtered(Response file, String listKey, String query) throws IOException {
		if (file.status != 200) return file;
		NSDictionary root = (NSDictionary) parse(file.body);
		List<String> ids = Arrays.asList(query.split(","));
		List<NSObject> items = new ArrayList<>();
		for (NSObject item : ((NSArray) root.objectForKey(listKey)).getArray()) {
			NSDictionary dict = (NSDictionary) item;
			boolean match = listKey.equals("shows") ? ids.contains(id(dict))
					: dict.values().stream().anyMatch(v -> v.toString().toLowerCase().contains(query.trim().toLowerCase()));
			if (match && !query.trim().isEmpty()) items.add(item);
		}
		root.put(listKey, new NSArray(items.toArray(new NSObject[0])));
		return plist(root);
	}

	private static NSObject parse(byte[] plist) throws IOException {
		try {
			return PropertyListParser.parse(plist);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Response plist(NSDictionary root) {
		return new Response(200, "application/xml", root.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
	}
}
