/*
 * Stand-in for the game's score server, which is not rebuilt here. It keeps in memory the scores
 * it is sent and answers selectPag.php, detpaginacion.php and insertScore.php from them, as
 * TareaAsyncSQL and GameView read the answers. Run: java stubs/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves three JSON endpoints on the loopback address from a list of scores kept in memory; each
 * handler is synchronized on the class, so inserts and reads do not interleave. Each request's
 * query and form body are merged into one parameter map. insertScore keeps a score only when its
 * check value matches. selectPag returns one page of ten scores, best first, closed by a totals
 * entry with id -2, or a lone id -1 when nothing matches. detpaginacion returns only the totals.
 */
public class ScoreServer {
	private static final int SCORES_PER_PAGE = 10;

	/** A kept score; its id is its place in the order of arrival, 0 and up. */
	private record Score(int id, int gamecode, int gamemode, int difficulty, int level, String user,
			int score) {
	}

	private static final List<Score> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/selectPag.php", exchange -> answer(exchange, selectPag(params(exchange))));
		server.createContext("/detpaginacion.php",
				exchange -> answer(exchange, detPaginacion(params(exchange))));
		server.createContext("/insertScore.php",
				exchange -> answer(exchange, insertScore(params(exchange))));
		server.start();
		System.out.println("ScoreServer listening on port " + port);
	}

	private static synchronized String selectPag(Map<String, String> params) {
		List<Score> list = select(params);
		if (list.isEmpty()) {
			return "[{\"id\": -1}]";
		}
		int pages = (list.size() + SCORES_PER_PAGE - 1) / SCORES_PER_PAGE;
		int page = Math.max(1, Integer.parseInt(params.getOrDefault("pagina", "1")));
		StringBuilder json = new StringBuilder("[");
		for (int i = (page - 1) * SCORES_PER_PAGE; i < Math.min(list.size(), page * SCORES_PER_PAGE); i++) {
			Score score = list.get(i);
			json.append("{\"id\": ").append(score.id()).append(", \"level\": ").append(score.level())
					.append(", \"user\": ").append(quote(score.user())).append(", \"score\": ")
					.append(score.score()).append("}, ");
		}
		return json.append("{\"id\": -2, \"total_regs\": ").append(list.size())
				.append(", \"total_pags\": ").append(pages).append("}]").toString();
	}

	private static synchronized String detPaginacion(Map<String, String> params) {
		int count = select(params).size();
		return "{\"total_pags\": " + (count + SCORES_PER_PAGE - 1) / SCORES_PER_PAGE
				+ ", \"total_regs\": " + count + "}";
	}

	private static synchronized String insertScore(Map<String, String> params) {
		int level = Integer.parseInt(params.get("level"));
		int gamemode = Integer.parseInt(params.get("gamemode"));
		int difficulty = Integer.parseInt(params.get("difficulty"));
		int score = Integer.parseInt(params.get("score"));
		// The check the app computes, in the same 32-bit integer arithmetic.
		int check = (score + level * 2) * ((level + 1) * 2 + (difficulty + 1) * 2 + (gamemode + 1) * 2);
		if (!String.valueOf(check).equals(params.get("check"))) {
			return "{\"msg\": \"Wrong check: score refused\"}";
		}
		scores.add(new Score(scores.size(), Integer.parseInt(params.get("gamecode")), gamemode,
				difficulty, level, params.get("user"), score));
		return "{\"msg\": " + quote("Score saved for " + params.get("user")) + "}";
	}

	/** The scores of the asked game, mode and difficulty, best first. */
	private static List<Score> select(Map<String, String> params) {
		List<Score> list = new ArrayList<>();
		for (Score score : scores) {
			if (String.valueOf(score.gamecode()).equals(params.get("gamecode"))
					&& String.valueOf(score.gamemode()).equals(params.get("gamemode"))
					&& String.valueOf(score.difficulty()).equals(params.get("difficulty"))) {
				list.add(score);
			}
		}
		list.sort((a, b) -> Integer.compare(b.score(), a.score()));
		return list;
	}

	/** The query's parameters and, for a form post, the body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int equals = part.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** A JSON string; all but printable ASCII is escaped, whatever charset the reader takes. */
	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
