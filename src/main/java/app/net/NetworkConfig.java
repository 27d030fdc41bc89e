/*
 * Holds the connect and read timeouts in milliseconds. Callers set them on a Builder, and build
 * copies them into an instance that cannot change afterwards. Setters take any TimeUnit and
 * convert it once, so getters always return milliseconds.
 */
package app.net;

import java.util.concurrent.TimeUnit;

/** Timeouts for the app's HTTP connections. */
public final class NetworkConfig {

    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;

    private NetworkConfig(Builder builder) {
        connectTimeoutMillis = builder.connectTimeoutMillis;
        readTimeoutMillis = builder.readTimeoutMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    /** Both timeouts are 10 seconds unless set. */
    public static class Builder {
        private long connectTimeoutMillis = 10000L;
        private long readTimeoutMillis = 10000L;

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // unit.toMillis caps at Long.MAX_VALUE instead of overflowing, so 30 SECONDS is stored
            // as 30000, and an enormous day count becomes Long.MAX_VALUE.
            connectTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}
