// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package x7;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/** Builds a URL with query parameters. */
public class b_2 {

    public static String c(String url, Map<String, List<String>> params) {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                builder.append(builder.indexOf("?") < 0 ? '?' : '&')
                        .append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
            }
        }
        return builder.toString();
    }
}
