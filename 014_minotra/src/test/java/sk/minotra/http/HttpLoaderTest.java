/*
 * Checks that HttpLoader reads a body the server sends in two parts 300 ms apart. The declared
 * length 18 equals the bytes written: 10 for the first line, 7 for the second and 1 for the
 * newline. readBody is expected to return both lines with the final newline dropped.
 */
package sk.minotra.http;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sk.minotra.EmulatorBoot;

public class HttpLoaderTest {

    @Test
    public void bodySentInPartsIsReadWhole() throws Exception {
        EmulatorBoot.boot();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 18);
            OutputStream out = exchange.getResponseBody();
            out.write("USD 1.420\n".getBytes("UTF-8"));
            // The flush sends the first line before the pause, so the loader first sees only part
            // of the body.
            out.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            out.write("GBP 0.9".getBytes("UTF-8"));
            out.write('\n');
            out.close();
        });
        server.start();
        try {
            HttpLoader loader = new HttpLoader();
            loader.open("http://localhost:" + server.getAddress().getPort() + "/rates.txt");
            assertEquals("USD 1.420\nGBP 0.9", loader.readBody());
            loader.close();
        } finally {
            server.stop(0);
        }
    }
}
