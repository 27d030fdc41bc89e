package util;

import java.io.Closeable;

public final class StreamCloser {

    private StreamCloser() {
    }

    /** Closes the stream, ignoring null and any exception from close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
