// Stand-in for the HTTP request library the weather and suggestion requests use (OkGo over OkHttp,
// here under the shrunk names k7, v7, m7, u7, x7, o7, p7 and d9), which is not available: plain GETs
// over HttpURLConnection on background threads, results handed back on the main thread.
package v7;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A GET request: parameters with s, a tag with u, then e runs it with a callback. */
public class a_2 {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final u7.b_2 params = new u7.b_2();
    private Object tag;
    private volatile boolean canceled;

    public a_2(String url) {
        this.url = url;
    }

    public a_2 c(m7.b_2 cacheMode) {
        return this;
    }

    public a_2 s(String key, String value) {
        params.c(key, value);
        return this;
    }

    public a_2 u(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    public void e(final o7.a_2 callback) {
        k7.a_2.i().add(this);
        EXECUTOR.execute(() -> {
            Object result = null;
            boolean ok = false;
            try {
                d9.b0_2 response = get(x7.b_2.c(url, params.c));
                ok = response.getCode() / 100 == 2;
                result = callback.f(response);
            } catch (Exception e) {
                ok = false;
            }
            final Object body = result;
            final boolean success = ok;
            MAIN.post(() -> {
                k7.a_2.i().remove(this);
                if (canceled) {
                    return;
                }
                if (success) {
                    callback.b(new u7.d_2(body));
                } else {
                    callback.a(new u7.d_2(body));
                }
            });
        });
    }

    private static d9.b0_2 get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return new d9.b0_2(code, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new d9.b0_2(code, new d9.c0_2(out.toString("UTF-8")));
        } finally {
            connection.disconnect();
        }
    }
}
