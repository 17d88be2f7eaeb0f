// Replacement for the news RSS feed: GET /news/rss.xml answers the feed file NewsFeedService.feed
// (src/main/feeds/news.xml), read at request time; the links in it that start with
// "http://127.0.0.1/" are turned into this server's address, and GET /news/<page>.html answers a
// small page that shows the title of the feed item linking to it. Anything else is 404.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsFeedService {
    /** The RSS file served as the feed. */
    public static File feed = new File("src/main/feeds/news.xml");

    private static final Pattern ITEM = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</title>", Pattern.DOTALL);

    public static void install() {
        LocalServer.route("/news/", NewsFeedService::serve);
    }

    private static String feedText() throws IOException {
        return new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1/", LocalServer.baseUrl());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/news/rss.xml") && feed.isFile()) {
            LocalServer.reply(exchange, 200, "application/rss+xml; charset=utf-8", feedText().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".html") && feed.isFile()) {
            String link = LocalServer.baseUrl() + path.substring(1);
            Matcher item = ITEM.matcher(feedText());
            while (item.find()) {
                if (item.group(1).contains("<link>" + link + "</link>")) {
                    Matcher title = TITLE.matcher(item.group(1));
                    String text = title.find() ? title.group(1) : "";
                    String page = "<html><head><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>";
                    LocalServer.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        LocalServer.reply(exchange, 404, "text/plain", ("no news at " + path).getBytes(StandardCharsets.UTF_8));
    }
}
