// Stand-in for the app's server, which can't be had here: a small working replacement on
// 127.0.0.1 that stores the messages the app posts and answers its queries, and keeps each
// user's places, followers and follow requests. The app's model classes are the wire format: GET requests carry their JSON in
// the "json" parameter, POST requests in the body. It asks the sign-in stand-in (tokeninfo, then
// userinfo) whose an access token is.
package com.talterel.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talterel.config.OAuthConfig;
import com.talterel.mpression.model.follow.FollowAction;
import com.talterel.mpression.model.follow.FollowStatus;
import com.talterel.mpression.model.message.GeoSegment;
import com.talterel.mpression.place.Place;
import com.talterel.mpression.place.PlaceAction;
import com.talterel.mpression.place.PlaceStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppServerStandIn {
	private final HttpServer server;
	private final Gson gson = new Gson();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private long lastMsgId = 0;
	private final Map<String, List<Place>> places = new HashMap<String, List<Place>>();
	/** The users met so far by id; each user's followers and the users asking to follow them. */
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Set<String>> followers = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> pending = new HashMap<String, Set<String>>();

	/** Serves on 127.0.0.1 at the given port (0 for any free one). */
	public AppServerStandIn(int port) throws IOException {
		server = GoogleSignInStandIn.serve(port, "app server stand-in");
		server.createContext("/mpression_server", this::messages);
		server.createContext("/heatmap", this::heatMap);
		server.createContext("/places", this::places);
		server.createContext("/friend", this::friends);
		server.start();
	}

	/** The base URL to give ServerConfig.SERVER_URL_PROPERTY. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void messages(HttpExchange x) throws IOException {
		if (x.getRequestMethod().equals("POST")) {
			JsonObject msg = body(x);
			JsonObject author = whoIs(msg.remove("accessToken"));
			if (author == null) {
				GoogleSignInStandIn.reply(x, 401, "{\"error\": \"unknown access token\"}");
				return;
			}
			msg.addProperty("msgId", ++lastMsgId);
			msg.remove("userInfo");
			// privacy mode 1 shows the author, mode 0 keeps the message anonymous
			if (msg.has("privacyMode") && msg.get("privacyMode").getAsInt() == 1) {
				msg.add("userInfo", author);
			}
			messages.add(msg);
			GoogleSignInStandIn.reply(x, 200, msg.toString());
			return;
		}
		JsonObject query = query(x);
		JsonArray batch = new JsonArray();
		// a user's messages go to the user and the followers they allowed
		boolean allowed = !query.has("targetUif") || mayRead(whoIs(query.get("accessToken")), query);
		for (JsonObject msg : messages) {
			if (allowed && inTime(msg, query) && (query.has("targetUif") ? byUser(msg, query) : inArea(msg, query))) {
				batch.add(msg);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("messages", batch);
		GoogleSignInStandIn.reply(x, 200, reply.toString());
	}

	/** Counts the messages of the area and time range in each GeoSegment square. */
	private synchronized void heatMap(HttpExchange x) throws IOException {
		JsonObject query = query(x);
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		for (JsonObject msg : messages) {
			if (inTime(msg, query) && inArea(msg, query)) {
				long lat = Math.floorDiv(latitude(msg.get("location")), GeoSegment.QUANT_ANGLE);
				long lon = Math.floorDiv(longitude(msg.get("location")), GeoSegment.QUANT_ANGLE);
				counts.computeIfAbsent(lat + "," + lon, k -> new long[] { lat, lon, 0 })[2]++;
			}
		}
		JsonArray segments = new JsonArray();
		for (long[] count : counts.values()) {
			JsonObject geoSeg = new JsonObject();
			geoSeg.add("top_left", location((count[0] + 1) * GeoSegment.QUANT_ANGLE, count[1] * GeoSegment.QUANT_ANGLE));
			geoSeg.add("bottom_right", location(count[0] * GeoSegment.QUANT_ANGLE, (count[1] + 1) * GeoSegment.QUANT_ANGLE));
			JsonObject messageCount = new JsonObject();
			messageCount.addProperty("messageCount", count[2]);
			messageCount.add("geoSeg", geoSeg);
			segments.add(messageCount);
		}
		JsonObject reply = new JsonObject();
		reply.add("messages", segments);
		GoogleSignInStandIn.reply(x, 200, reply.toString());
	}

	/** Each user's own places: listed, added and removed, a name counting once whatever its case. */
	private synchronized void places(HttpExchange x) throws IOException {
		JsonObject request = x.getRequestMethod().equals("POST") ? body(x) : query(x);
		JsonObject user = whoIs(request.get("accessToken"));
		JsonObject reply = new JsonObject();
		if (user == null) {
			reply.addProperty("status", PlaceStatus.NOT_ALLOWED.name());
			GoogleSignInStandIn.reply(x, 200, reply.toString());
			return;
		}
		List<Place> own = places.computeIfAbsent(user.get("id").getAsString(), k -> new ArrayList<Place>());
		PlaceAction action = gson.fromJson(request.get("action"), PlaceAction.class);
		Place place = request.has("descriptor") ? Place.fromJson(request.get("descriptor")) : null;
		PlaceStatus status = PlaceStatus.SUCCESS;
		if (action == PlaceAction.ADD_PLACE && place != null) {
			own.remove(place);
			own.add(place);
		} else if (action == PlaceAction.REMOVE_PLACE && place != null) {
			status = own.remove(place) ? PlaceStatus.SUCCESS : PlaceStatus.FAILURE;
		} else if (action != PlaceAction.QUERY_ALL_PLACES) {
			status = PlaceStatus.FAILURE;
		}
		JsonArray list = new JsonArray();
		for (Place each : own) {
			list.add(each.toJson());
		}
		reply.addProperty("status", status.name());
		reply.add("place_list", list);
		GoogleSignInStandIn.reply(x, 200, reply.toString());
	}

	/** Follow requests, followers and user search; replies are FollowResponses. */
	private synchronized void friends(HttpExchange x) throws IOException {
		JsonObject request = x.getRequestMethod().equals("POST") ? body(x) : query(x);
		JsonObject user = whoIs(request.get("accessToken"));
		FollowAction action = gson.fromJson(request.get("friendship_req"), FollowAction.class);
		JsonObject target = request.getAsJsonObject("friend_target");
		String other = target == null || !target.has("id") ? null : target.get("id").getAsString();
		FollowStatus status = FollowStatus.SUCCESS;
		List<String> listed = null;
		if (user == null || action == null) {
			status = FollowStatus.FAILURE;
		} else {
			String me = user.get("id").getAsString();
			switch (action) {
			case QUERY_ALL_FOLLOWERS:
				listed = new ArrayList<String>(of(followers, me));
				break;
			case QUERY_ALL_PENDING_FOLLOWERS:
				listed = new ArrayList<String>(of(pending, me));
				break;
			case QUERY_ALL_SUBSCRIPTIONS:
				listed = new ArrayList<String>();
				for (String id : users.keySet()) {
					if (of(followers, id).contains(me)) {
						listed.add(id);
					}
				}
				break;
			case SEARCH:
				listed = new ArrayList<String>();
				String search = request.has("search_string") ? request.get("search_string").getAsString().toLowerCase() : "";
				for (JsonObject each : users.values()) {
					if (each.get("name").getAsString().toLowerCase().contains(search)
							|| each.get("email").getAsString().toLowerCase().contains(search)) {
						listed.add(each.get("id").getAsString());
					}
				}
				break;
			default:
				if (other == null || !users.containsKey(other)) {
					status = FollowStatus.NO_SUCH_USER;
				} else if (action == FollowAction.REQUEST_SUBSCRIPTION) {
					of(pending, other).add(me);
				} else if (action == FollowAction.ALLOW_FOLLOWER) {
					status = of(pending, me).remove(other) && of(followers, me).add(other) ? status : FollowStatus.FAILURE;
				} else if (action == FollowAction.DELETE_FOLLOWER) {
					status = of(followers, me).remove(other) | of(pending, me).remove(other) ? status : FollowStatus.FAILURE;
				} else if (action == FollowAction.DELETE_FOLLOWING) {
					status = of(followers, other).remove(me) ? status : FollowStatus.FAILURE;
				} else {
					status = FollowStatus.FAILURE;
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status.name());
		if (listed != null) {
			JsonArray list = new JsonArray();
			for (String id : listed) {
				list.add(users.get(id));
			}
			reply.add("uif_list", list);
		}
		GoogleSignInStandIn.reply(x, 200, reply.toString());
	}

	private boolean mayRead(JsonObject viewer, JsonObject query) {
		String target = query.getAsJsonObject("targetUif").get("id").getAsString();
		return viewer != null && (viewer.get("id").getAsString().equals(target)
				|| of(followers, target).contains(viewer.get("id").getAsString()));
	}

	private static Set<String> of(Map<String, Set<String>> relation, String id) {
		return relation.computeIfAbsent(id, k -> new LinkedHashSet<String>());
	}

	private boolean inTime(JsonObject msg, JsonObject query) {
		Date at = gson.fromJson(msg.get("dateTime"), Date.class);
		Date from = gson.fromJson(query.get("from"), Date.class);
		Date till = gson.fromJson(query.get("till"), Date.class);
		return at != null && (from == null || !at.before(from)) && (till == null || !at.after(till));
	}

	private static boolean inArea(JsonObject msg, JsonObject query) {
		JsonElement at = msg.get("location");
		JsonElement topLeft = query.get("top_left");
		JsonElement bottomRight = query.get("bottom_right");
		return at != null && topLeft != null && bottomRight != null
				&& latitude(at) <= latitude(topLeft) && latitude(at) >= latitude(bottomRight)
				&& longitude(at) >= longitude(topLeft) && longitude(at) <= longitude(bottomRight);
	}

	private static boolean byUser(JsonObject msg, JsonObject query) {
		return msg.has("userInfo") && msg.getAsJsonObject("userInfo").get("id")
				.equals(query.getAsJsonObject("targetUif").get("id"));
	}

	private static long latitude(JsonElement location) {
		return location.getAsJsonObject().get("latitude").getAsLong();
	}

	private static long longitude(JsonElement location) {
		return location.getAsJsonObject().get("longitude").getAsLong();
	}

	private static JsonObject location(long latitude, long longitude) {
		JsonObject location = new JsonObject();
		location.addProperty("latitude", latitude);
		location.addProperty("longitude", longitude);
		return location;
	}

	/**
	 * The user info of the access token's owner, or null for a token the sign-in service doesn't
	 * know. The users met here are the ones a search finds.
	 */
	JsonObject whoIs(JsonElement accessToken) throws IOException {
		if (accessToken == null || accessToken.isJsonNull()) {
			return null;
		}
		String token = accessToken.getAsString();
		HttpURLConnection check = (HttpURLConnection) new URL(OAuthConfig.validateTokenEndptUrl
				+ URLEncoder.encode(token, StandardCharsets.UTF_8)).openConnection();
		if (check.getResponseCode() != 200) {
			return null;
		}
		HttpURLConnection info = (HttpURLConnection) new URL(OAuthConfig.userInfoUrl).openConnection();
		info.setRequestProperty("Authorization", "Bearer " + token);
		try (InputStream in = info.getInputStream()) {
			JsonObject user = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			users.put(user.get("id").getAsString(), user);
			return user;
		}
	}

	static JsonObject query(HttpExchange x) {
		return JsonParser.parseString(GoogleSignInStandIn.params(x.getRequestURI().getRawQuery()).get("json"))
				.getAsJsonObject();
	}

	static JsonObject body(HttpExchange x) throws IOException {
		return JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}
}
