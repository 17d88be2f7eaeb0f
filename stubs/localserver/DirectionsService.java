// Replacement for the Google Directions web API (maps/api/directions/json): computes a route through
// the request's origin, waypoints and destination as straight segments, with great-circle
// (haversine) distances and a walking-speed duration, and answers with the part of the Directions
// JSON that the app reads (routes -> legs with distance and duration values -> steps with encoded
// polylines). "optimize:true" orders the waypoints nearest-first.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Origin, waypoints and destination must each be "lat,lng" text, since the addresses and place ids
 * that Google's API accepts are not geocoded. A missing origin or destination ends in an exception
 * rather than an error status. Durations assume walking whatever mode is asked for, while Google
 * defaults to driving. Each leg is a single step whose polyline has only its two end points. With
 * optimize:true the reordering is greedy, and the reply has no waypoint_order or status, both of
 * which Google's answer includes, so a caller cannot learn the new order.
 */
public class DirectionsService {

    /** The path the app's Directions URL uses below its host. */
    public static final String PREFIX = "/maps/api/directions/";
    private static final double EARTH_RADIUS_M = 6371009.0;
    private static final double WALKING_SPEED_MPS = 1.4;

    public static void install() {
        LocalServer.route(PREFIX, DirectionsService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String json = route(query(exchange.getRequestURI().getRawQuery()));
        LocalServer.reply(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static double[] point(String text) {
        String[] parts = text.trim().split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static String route(Map<String, String> params) {
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        List<double[]> waypoints = new ArrayList<>();
        boolean optimize = false;
        String wp = params.get("waypoints");
        if (wp != null && !wp.isEmpty()) {
            String[] parts = wp.split("\\|");
            for (int i = 0; i < parts.length; i++) {
                if (i == 0 && parts[i].equals("optimize:true")) {
                    optimize = true;
                } else if (!parts[i].trim().isEmpty()) {
                    waypoints.add(point(parts[i]));
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < waypoints.size(); i++) {
            order.add(i);
        }
        if (optimize) {
            // Nearest-first from the origin: a short walk rather than the best one.
            List<Integer> left = new ArrayList<>(order);
            order.clear();
            double[] at = origin;
            while (!left.isEmpty()) {
                int best = 0;
                for (int i = 1; i < left.size(); i++) {
                    if (distance(at, waypoints.get(left.get(i))) < distance(at, waypoints.get(left.get(best)))) {
                        best = i;
                    }
                }
                at = waypoints.get(left.get(best));
                order.add(left.remove(best));
            }
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(origin);
        for (int index : order) {
            stops.add(waypoints.get(index));
        }
        stops.add(destination);

        StringBuilder legs = new StringBuilder();
        for (int i = 0; i < stops.size() - 1; i++) {
            double[] a = stops.get(i);
            double[] b = stops.get(i + 1);
            long meters = Math.round(distance(a, b));
            long seconds = Math.round(meters / WALKING_SPEED_MPS);
            if (i > 0) {
                legs.append(',');
            }
            legs.append("{\"distance\":{\"value\":").append(meters).append("},\"duration\":{\"value\":").append(seconds)
                    .append("},\"steps\":[{\"polyline\":{\"points\":").append(quote(encode(a, b))).append("}}]}");
        }
        return "{\"routes\":[{\"legs\":[" + legs + "]}]}";
    }

    /** Haversine distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Google's encoded polyline format (1e5 precision, zig-zag, 5-bit chunks). */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : (value << 1);
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}
