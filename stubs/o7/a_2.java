// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package o7;

import java.io.IOException;

/**
 * A request's callback: f converts the response (on the request's thread); then, on the main
 * thread, b gets the result of a successful response and a the result of a failed one (null when
 * nothing came back). g is for results from the cache, which these requests don't use.
 */
public abstract class a_2 implements p7.a_2 {

    @Override
    public abstract Object f(d9.b0_2 response) throws IOException;

    public void a(u7.d_2 response) {
    }

    public void b(u7.d_2 response) {
    }

    public void g(u7.d_2 response) {
    }
}
