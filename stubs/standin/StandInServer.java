package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in, on this machine, for the two servers the app talks to and that can't be had here: the
 * gym's content server (screens2.php and the video files) and the PubNub network (the calls of the
 * 3.7.10 client: time, subscribe long polls, presence joins and leaves, heartbeat, setState and
 * publish). It answers as an HTTP proxy, routing by path whatever the host: point the JVM's
 * http.proxyHost and http.proxyPort at it. Start: java -cp target/classes standin.StandInServer
 * PORT VIDEOS_DIR, where VIDEOS_DIR holds one folder of video files per gym ID.
 */
public class StandInServer {

	/** How long an idle subscribe poll is held before it is answered empty. */
	static final long POLL_MILLIS = 1500;

	private final HttpServer server;
	private final File videos;
	private final List<String[]> messages = new ArrayList<String[]>(); // {timetoken, channel, JSON}
	private final Map<String, Set<String>> occupants = new HashMap<String, Set<String>>();
	private final Map<String, String> states = new HashMap<String, String>();
	private long timetoken = System.currentTimeMillis() * 10000;

	public StandInServer(int port, File videos) throws IOException {
		this.videos = videos;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				route(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", new byte[0]);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in listening as a proxy on 127.0.0.1:" + s.port());
	}

	private void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] p = path.split("/", 8);
		if (path.endsWith("/screens2.php")) {
			videoList(exchange, query.get("gymid"));
		} else if (path.startsWith("/videos/")) {
			videoFile(exchange, new File(videos, path.substring("/videos/".length())));
		} else if (path.startsWith("/time/")) {
			json(exchange, "[" + now() + "]");
		} else if (path.startsWith("/v2/subscribe/") && p.length >= 5) {
			subscribe(exchange, p[4].split(","), query.get("uuid"), query.get("tt"));
		} else if (path.startsWith("/publish/") && p.length == 8) {
			json(exchange, "[1,\"Sent\",\"" + publish(p[5], p[7]) + "\"]");
		} else if (path.startsWith("/v2/presence/") && p.length == 8) {
			presence(exchange, p[6], p[7].split("/"), query);
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Lists the gym's files, sorted by name, as URLs on the host the app asked. */
	private void videoList(HttpExchange exchange, String gym) throws IOException {
		String[] names = new File(videos, String.valueOf(gym)).list();
		if (names == null)
			names = new String[0];
		Arrays.sort(names);
		String host = exchange.getRequestHeaders().getFirst("Host");
		StringBuilder list = new StringBuilder();
		for (String name : names)
			list.append(list.length() == 0 ? "" : ",").append(quote("http://" + host + "/videos/" + gym + "/" + name));
		json(exchange, "{\"videos\":[" + list + "]}");
	}

	private void videoFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "video/mp4");
		exchange.sendResponseHeaders(200, file.length());
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.transferTo(out);
		}
	}

	/**
	 * Answers at once for timetoken 0 (and announces a new uuid on each channel), else holds the
	 * poll until a message newer than tt arrives on one of the channels, or POLL_MILLIS pass.
	 */
	private void subscribe(HttpExchange exchange, String[] channels, String uuid, String tt) throws Exception {
		List<String> wanted = Arrays.asList(channels);
		StringBuilder found = new StringBuilder(), names = new StringBuilder();
		String next;
		synchronized (this) {
			if (tt == null || tt.equals("0")) {
				next = String.valueOf(timetoken);
				for (String channel : channels)
					if (!channel.endsWith("-pnpres") && uuid != null && occupants(channel).add(uuid))
						presenceEvent(channel, "join", uuid);
			} else {
				long since = Long.parseLong(tt), until = System.currentTimeMillis() + POLL_MILLIS;
				while (newer(since, wanted).isEmpty()) {
					long left = until - System.currentTimeMillis();
					if (left <= 0)
						break;
					wait(left);
				}
				for (String[] m : newer(since, wanted)) {
					found.append(found.length() == 0 ? "" : ",").append(m[2]);
					names.append(names.length() == 0 ? "" : ",").append(m[1]);
				}
				next = found.length() == 0 ? tt : String.valueOf(timetoken);
			}
		}
		json(exchange, "[[" + found + "],\"" + next + "\"" + (channels.length > 1 && found.length() > 0 ? ",\"" + names + "\"" : "") + "]");
	}

	/** channel/CH/ followed by uuid/UUID/data (setState), heartbeat or leave. */
	private void presence(HttpExchange exchange, String channel, String[] rest, Map<String, String> query) throws IOException {
		String uuid = query.get("uuid");
		String ok = "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"";
		if (rest.length == 3 && rest[0].equals("uuid") && rest[2].equals("data")) {
			String state = query.get("state") == null ? "{}" : query.get("state");
			synchronized (this) {
				states.put(channel + "/" + rest[1], state);
				presenceEvent(channel, "state-change", rest[1]);
			}
			json(exchange, ok + ",\"payload\":" + state + "}");
		} else if (rest[0].equals("leave")) {
			synchronized (this) {
				for (String ch : channel.split(","))
					if (uuid != null && occupants(ch).remove(uuid))
						presenceEvent(ch, "leave", uuid);
			}
			json(exchange, ok + ",\"action\":\"leave\"}");
		} else if (rest[0].equals("heartbeat")) {
			json(exchange, ok + "}");
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** Appends a message to a channel and wakes the polls that wait for it. */
	private synchronized long publish(String channel, String json) {
		timetoken = Math.max(timetoken + 1, System.currentTimeMillis() * 10000);
		messages.add(new String[] { String.valueOf(timetoken), channel, json });
		notifyAll();
		return timetoken;
	}

	private void presenceEvent(String channel, String action, String uuid) {
		String state = states.get(channel + "/" + uuid);
		publish(channel + "-pnpres", "{\"action\":\"" + action + "\",\"uuid\":" + quote(uuid) + ",\"timestamp\":"
				+ System.currentTimeMillis() / 1000 + ",\"occupancy\":" + occupants(channel).size()
				+ (state == null ? "" : ",\"data\":" + state) + "}");
	}

	private List<String[]> newer(long since, List<String> channels) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] m : messages)
			if (Long.parseLong(m[0]) > since && channels.contains(m[1]))
				found.add(m);
		return found;
	}

	private Set<String> occupants(String channel) {
		return occupants.computeIfAbsent(channel, c -> new HashSet<String>());
	}

	private synchronized long now() {
		return Math.max(timetoken, System.currentTimeMillis() * 10000);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
