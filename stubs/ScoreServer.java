// A plain stand-in for the game's score server, which can't be had here: it keeps the submitted scores
// of each game in memory and answers the two calls the views make, on 127.0.0.1 (stubs/hosts points
// the views' hosts here). Run: java stubs/ScoreServer.java [port], port 80 by default.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	static final Map<String, List<String[]>> scores = new HashMap<>();//game -> {name, score}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 80), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			Map<String, String> q = query(exchange);
			if (q.getOrDefault("score", "").matches("\\d+")) {
				synchronized (scores) {
					scores.computeIfAbsent(q.get("game"), game -> new ArrayList<>()).add(new String[] { q.get("name"), q.get("score") });
				}
				reply(exchange, 200, "OK");
			} else {
				reply(exchange, 400, "no score");
			}
		});
		server.createContext("/backend/globalhighscore1.asp", exchange -> {
			List<String[]> list;
			synchronized (scores) {
				list = new ArrayList<>(scores.getOrDefault(query(exchange).get("game"), new ArrayList<>()));
			}
			list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i < list.size() && i < 10; i++) {
				lines.append(i + 1).append(". ").append(list.get(i)[0]).append(' ').append(list.get(i)[1]).append("~~");
			}
			reply(exchange, 200, lines.toString());
		});
		server.start();
		System.out.println("score server on " + server.getAddress());
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
