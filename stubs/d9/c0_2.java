// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package d9;

/** A response body, read whole. */
public class c0_2 {

    private final String text;

    public c0_2(String text) {
        this.text = text;
    }

    public String x() {
        return text;
    }
}
