// Replacement for the Places "find place" web service (maps/api/place/findplacefromtext/json): the
// places are the named positions of PlacesService.list (src/main/places-served/places.csv, lines of
// "name,latitude,longitude" under a header), read at request time. A place is found when its name
// holds every word of the input, ignoring case; the answer is in the service's JSON shape
// (candidates -> name, geometry.location), in the list's order.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesService {
    /** The named places searched. */
    public static File list = new File("src/main/places-served/places.csv");

    public static void install() {
        LocalServer.route("/maps/api/place/findplacefromtext/json", PlacesService::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String input = "";
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("input=")) {
                input = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            }
        }
        List<String> candidates = new ArrayList<>();
        List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] place = line.split(",");
            boolean found = true;
            for (String word : input.split("\\s+")) {
                found &= place[0].toLowerCase(Locale.ROOT).contains(word);
            }
            if (found) {
                candidates.add("{\"name\":\"" + place[0] + "\",\"geometry\":{\"location\":{\"lat\":"
                        + place[1] + ",\"lng\":" + place[2] + "}}}");
            }
        }
        String json = "{\"candidates\":[" + String.join(",", candidates) + "]}";
        LocalServer.reply(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
