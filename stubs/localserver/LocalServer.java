// Replacement for the web services the app calls (Directions API, news feed, images, packs): one
// small HTTP server on this machine's loopback, started by the app's runs and tests. Each service
// is a handler in this folder; runs point the app's URL settings at baseUrl().
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LocalServer {
    private static HttpServer server;

    /** Starts the server once, on a free loopback port, with every service of this folder. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds a service under a path prefix. */
    public static synchronized void route(String prefix, HttpHandler handler) {
        try {
            server.removeContext(prefix);
        } catch (IllegalArgumentException notThere) {
            // first time this prefix is routed
        }
        server.createContext(prefix, handler);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
