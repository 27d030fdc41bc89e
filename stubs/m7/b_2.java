// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package m7;

/** Cache modes; these requests ask for none. */
public enum b_2 {
    NO_CACHE
}
