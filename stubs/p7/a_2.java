// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package p7;

import java.io.IOException;

/** Turns a response into the result a callback gets. */
public interface a_2 {
    Object f(d9.b0_2 response) throws IOException;
}
