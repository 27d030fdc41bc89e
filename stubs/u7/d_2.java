// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package u7;

/** A request's result: the body as the callback converted it (null when there is none). */
public class d_2 {

    private final Object body;

    public d_2(Object body) {
        this.body = body;
    }

    public Object a() {
        return body;
    }
}
