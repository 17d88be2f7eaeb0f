// Replacement for the pack download server: GET /packs/<name>.zip answers a zip made, at request
// time, of the files in the folder <name> under PackService.root (src/main/packs-served), with
// their paths inside that folder (an audio pack holds audios/..., an image pack images/...).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackService {
    /** Folder that holds one folder per pack. */
    public static File root = new File("src/main/packs-served");

    public static void install() {
        LocalServer.route("/packs/", PackService::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/packs/".length());
        File folder = new File(root, name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name);
        if (!name.endsWith(".zip") || name.contains("/") || name.startsWith(".") || !folder.isDirectory()) {
            LocalServer.reply(exchange, 404, "text/plain", ("no pack " + name).getBytes());
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, "");
        }
        LocalServer.reply(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
