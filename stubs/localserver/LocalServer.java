// Replacement for the web services the app calls (Directions API, news feed, images, packs, place
// search): one small HTTP server on this machine's loopback, started by the app's runs and tests.
// Each service is a handler in this folder; runs point the app's URL settings at baseUrl().
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LocalServer {
    private static HttpServer server;
    /**
     * The public port. Clients send characters in request paths that web servers take but the JDK
     * server refuses with 400 (the Directions API's "waypoints=a|b"); the relay escapes them in the
     * request line and passes each connection on to the server.
     */
    private static ServerSocket relay;

    /** Starts the server once, on a free loopback port, with every service of this folder. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
            relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(LocalServer::acceptConnections);
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + relay.getLocalPort() + "/";
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "local-server-relay");
        thread.setDaemon(true);
        thread.start();
    }

    private static void acceptConnections() {
        while (true) {
            try {
                Socket client = relay.accept();
                daemon(() -> relayConnection(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: the escaped request line, then the rest as it comes. */
    private static void relayConnection(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            OutputStream toServer = inner.getOutputStream();
            toServer.write((escape(line.toString(StandardCharsets.ISO_8859_1).trim()) + "\r\nConnection: close\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> pump(in, toServer));
            pump(inner.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String escape(String requestLine) {
        StringBuilder out = new StringBuilder();
        for (char ch : requestLine.toCharArray()) {
            if ("|^{}`\"<>\\".indexOf(ch) >= 0) {
                out.append(String.format("%%%02X", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    private static void pump(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n = from.read(buffer); n != -1; n = from.read(buffer)) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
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
