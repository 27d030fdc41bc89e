// STAND-IN for the search suggestion service the app asks (google.com/complete/search in its
// "toolbar" XML form), which can't be had here: a small HTTP server on 127.0.0.1 that answers
// /complete/search?output=toolbar&q=<text> with the words of its list below that start with the
// text, as <toplevel><CompleteSuggestion><suggestion data="..."/></CompleteSuggestion>...</toplevel>.
// The app sends its suggestion requests here when the preference "suggest_server" holds getUrl()
// (AppPreferences.getInstance().putString2("suggest_server", url)).
package suggest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class SuggestServer {

    /** The words it suggests from. */
    private static final String[] WORDS = {
            "weather", "weather today", "weather tomorrow", "web browser", "wikipedia", "world news",
            "news", "news today", "maps", "music", "movies", "paris", "paris weather", "python",
            "recipes", "translate", "train times", "football scores",
    };

    /** At most this many words are given, as the real service does. */
    private static final int MAX_WORDS = 10;

    private final HttpServer server;

    private SuggestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/complete/search", exchange -> {
            String text = "";
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.startsWith("q=")) {
                        text = URLDecoder.decode(pair.substring(2), "UTF-8");
                    }
                }
            }
            byte[] bytes = answer(text).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static SuggestServer start() throws IOException {
        SuggestServer suggestServer = new SuggestServer();
        suggestServer.server.start();
        return suggestServer;
    }

    /** Scheme, host and port, the value the "suggest_server" preference takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The toolbar XML with the words that start with text (any case); none for empty text. */
    static String answer(String text) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        String prefix = text.trim().toLowerCase(Locale.ROOT);
        int count = 0;
        for (String word : WORDS) {
            if (!prefix.isEmpty() && word.startsWith(prefix) && count < MAX_WORDS) {
                xml.append("<CompleteSuggestion><suggestion data=\"")
                        .append(word.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                        .append("\"/></CompleteSuggestion>");
                count++;
            }
        }
        return xml.append("</toplevel>").toString();
    }
}
