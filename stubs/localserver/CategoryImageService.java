// Replacement for the image server's category folder: GET /category/<name> answers the file <name>
// of CategoryImageService.root (src/main/images-served/category), 404 when there is none.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CategoryImageService {
    /** Folder that holds the category and app icons and the entries' images. */
    public static File root = new File("src/main/images-served/category");

    public static void install() {
        LocalServer.route("/category/", CategoryImageService::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/category/".length());
        File file = new File(root, name);
        if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
            LocalServer.reply(exchange, 404, "text/plain", ("no image " + name).getBytes());
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        LocalServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
