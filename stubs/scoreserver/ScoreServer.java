/*
 * Stand-in for the online high-score server of SolitaireOnline (part 046; the real one can't be had
 * here). A tiny HTTP server keeping results in memory, per game type:
 *   GET /solitaire/scores?type=T&hours=H               -> the best 20, one "rank name score" a line
 *                                                         (hours 0: all time, else the last H hours)
 *   GET /solitaire/scores?type=T&name=N&score=S&...    -> stores the result, answers its all-time rank
 * Anything else answers 404.
 *
 * Run: java stubs/scoreserver/ScoreServer.java [port]   (default 8046; suite.jad's Scores-URL points here)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every posted result in one in-memory list that all requests share under a lock, and serves
 * it over HTTP: on the /solitaire/scores path with a type, a request that has a name stores a
 * result and answers its all-time rank, while one without lists the best 20 for that type, from
 * all time or from the last given hours.
 */
public class ScoreServer {
    record Result(int type, String name, int score, long time) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8046;
        final List<Result> results = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> q = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            StringBuilder body = new StringBuilder();
            int status = 200;
            if (!"/solitaire/scores".equals(exchange.getRequestURI().getPath()) || !q.containsKey("type")) {
                body.append("not found\n");
                status = 404;
            } else {
                int type = Integer.parseInt(q.get("type"));
                synchronized (results) {
                    if (q.containsKey("name")) {
                        Result r = new Result(type, q.get("name"), Integer.parseInt(q.get("score")), System.currentTimeMillis());
                        results.add(r);
                        body.append(best(results, type, 0).indexOf(r) + 1).append('\n');
                    } else {
                        List<Result> list = best(results, type, Integer.parseInt(q.getOrDefault("hours", "0")));
                        for (int i = 0; i < list.size() && i < 20; i++) {
                            body.append(i + 1).append(' ').append(list.get(i).name()).append(' ').append(list.get(i).score()).append('\n');
                        }
                    }
                }
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        });
        server.start();
        System.out.println("score server on http://localhost:" + port + "/solitaire/scores");
    }

    static List<Result> best(List<Result> results, int type, int hours) {
        long since = hours == 0 ? 0 : System.currentTimeMillis() - hours * 3600000L;
        List<Result> list = new ArrayList<>();
        for (Result r : results) {
            if (r.type() == type && r.time() >= since) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.score() - a.score());
        return list;
    }
}
