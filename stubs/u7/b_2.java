// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package u7;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Query parameters in the order they are added. */
public class b_2 {

    public final LinkedHashMap<String, List<String>> c = new LinkedHashMap<>();

    public void c(String key, String value) {
        List<String> values = c.get(key);
        if (values == null) {
            values = new ArrayList<>();
            c.put(key, values);
        }
        values.add(value);
    }
}
