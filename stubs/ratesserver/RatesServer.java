/*
 * Stand-in for the currency rates web server that CurrencyConverter's "update rates" reads (the
 * real one can't be had here). A tiny HTTP server: GET /tools/cconv/currencyRates.txt answers 200
 * with the text of the rates file (lines "CCC rate", '#' comments, the date last); anything else
 * answers 404. The file is read on every request, so edits show at the next update.
 *
 * Run: java stubs/ratesserver/RatesServer.java [port] [rates file]
 *      from /work/main (defaults: 8014 and stubs/ratesserver/currencyRates.txt; suite.jad's
 *      Rates-URL points here)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RatesServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8014;
        final File file = new File(args.length > 1 ? args[1] : "stubs/ratesserver/currencyRates.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status;
            if ("GET".equals(exchange.getRequestMethod())
                    && "/tools/cconv/currencyRates.txt".equals(exchange.getRequestURI().getPath())) {
                body = Files.readAllBytes(file.toPath());
                status = 200;
            } else {
                body = "not found\n".getBytes("UTF-8");
                status = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        });
        server.start();
        System.out.println("rates server on http://localhost:" + port + "/tools/cconv/currencyRates.txt serving " + file);
    }
}
