// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package d9;

/** An HTTP response: its status code and body. */
public class b0_2 {

    private final int code;
    private final c0_2 body;

    public b0_2(int code, c0_2 body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public c0_2 c() {
        return body;
    }
}
