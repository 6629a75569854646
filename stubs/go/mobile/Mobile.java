package go.mobile;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Go backend, a gomobile library that can't be had here. startServer refuses a
 * missing database file and serves GET /server/ok with 200 on host:port, once per process.
 */
public final class Mobile {
    private static HttpServer server;

    public static synchronized String startServer(String host, String port, String dbPath) throws Exception {
        if (!new File(dbPath).isFile()) {
            throw new Exception("database file not found: " + dbPath);
        }
        if (server == null) {
            HttpServer created = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(port)), 0);
            created.createContext("/server/ok", exchange -> {
                byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
                boolean get = "GET".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(get ? 200 : 405, get ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (get) out.write(body);
                }
            });
            created.start();
            server = created;
        }
        return "ok: serving " + host + ":" + port;
    }
}
