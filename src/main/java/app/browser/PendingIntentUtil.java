package app.browser;

import android.os.Build;
import android.os.SystemClock;

/**
 * PendingIntent / Intent 工具，处理 Android 12+ (API 31) 的 FLAG_MUTABLE。
 */
public abstract class PendingIntentUtil {

    private static int requestCode;

    /**
     * 在 Android 12+ 上追加 FLAG_MUTABLE。
     */
    public static int withMutableFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The bit is added only from API 31. All other bits in flags are kept.
            flags |= 33554432;
        }
        return flags;
    }

    /**
     * 生成下一个 PendingIntent requestCode。
     */
    public static int nextRequestCode() {
        // The first call seeds from uptime truncated to int, which can be negative. Later calls
        // add 1 and wrap on overflow. A value of 0 causes a reseed on the next call.
        if (requestCode == 0) {
            requestCode = (int) SystemClock.elapsedRealtime();
        } else {
            requestCode += 1;
        }
        return requestCode;
    }
}
