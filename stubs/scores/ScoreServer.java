/*
 * Stands in for the game's score server at www.scores.example (phone/post.php and phone/get.php).
 * The app reaches it through an HTTP proxy setting (http.proxyHost/http.proxyPort), so requests
 * arrive with absolute URIs such as http://www.scores.example/phone/post.php and are handled by
 * path. Everything is kept in memory. Not part of the app build.
 *
 * Run: java stubs/scores/ScoreServer.java [port]   (default port 8099)
 * Tests: ScoreServer s = new ScoreServer(port); s.start(); ... s.stop();
 */
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps scores in memory and serves them over HTTP on 127.0.0.1. A POST to /phone/post.php must
 * carry all six FIELDS with integer totals, or it gets 400, and it replaces that deviceID's entry.
 * /phone/get.php ignores its body and returns every entry, most levels first and then most stars,
 * as rank|name|levels|stars joined by '_', e.g. 1|a|12|30_2|b|9|25.
 */
public final class ScoreServer {
	static final String[] FIELDS = {"deviceID", "name", "totalLevels", "totalStars", "width", "height"};

	record Entry(String name, int levels, int stars) {}

	private final HttpServer server;
	private final Map<String, Entry> entries = new LinkedHashMap<>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/phone/post.php", this::post);
		server.createContext("/phone/get.php", this::get);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void post(HttpExchange ex) throws IOException {
		Map<String, String> form = readForm(ex);
		for (String f : FIELDS) {
			if (form.get(f) == null) {
				reply(ex, 400, "missing " + f);
				return;
			}
		}
		int levels, stars;
		try {
			levels = Integer.parseInt(form.get("totalLevels").trim());
			stars = Integer.parseInt(form.get("totalStars").trim());
		} catch (NumberFormatException e) {
			reply(ex, 400, "bad totals");
			return;
		}
		synchronized (entries) {
			entries.remove(form.get("deviceID"));
			entries.put(form.get("deviceID"), new Entry(form.get("name"), levels, stars));
		}
		reply(ex, 200, "OK");
	}

	private void get(HttpExchange ex) throws IOException {
		readForm(ex);
		List<Entry> list;
		synchronized (entries) {
			list = new ArrayList<>(entries.values());
		}
		list.sort(Comparator.comparingInt(Entry::levels).thenComparingInt(Entry::stars).reversed());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			Entry e = list.get(i);
			if (i > 0)
				sb.append('_');
			sb.append(i + 1).append('|').append(e.name()).append('|').append(e.levels()).append('|').append(e.stars());
		}
		reply(ex, 200, sb.toString());
	}

	/** Decodes the urlencoded body; a field sent twice keeps its last value. */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		s.start();
		System.out.println("ScoreServer listening on 127.0.0.1:" + s.port());
	}
}
