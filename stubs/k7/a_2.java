// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package k7;

import java.util.ArrayList;
import java.util.List;

/** The entry point: b(url) makes a GET request; i().a(tag) cancels the requests under a tag. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private final List<v7.a_2> running = new ArrayList<>();

    public static a_2 i() {
        return INSTANCE;
    }

    public static v7.a_2 b(String url) {
        return new v7.a_2(url);
    }

    /** Cancels every request still running under tag: its callback is not called. */
    public synchronized void a(Object tag) {
        for (v7.a_2 request : running) {
            if (tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    public synchronized void add(v7.a_2 request) {
        running.add(request);
    }

    public synchronized void remove(v7.a_2 request) {
        running.remove(request);
    }
}
