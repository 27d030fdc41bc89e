package support;

import com.prisario.appwall.GiftEntity;

/**
 * Which gifts may be promoted.
 */
public final class GiftRules {

    private GiftRules() {
    }

    /** A gift is available while its app is not installed and it has somewhere to download from. */
    public static boolean isAvailable(GiftEntity gift) {
        return !gift.isInstalled() && gift.getDownloadUrl() != null && !gift.getDownloadUrl().isEmpty();
    }

    /**
     * The badges a gift wears: [0] "new" while it has not been viewed, [1] while viewed but never
     * opened. A holder shows the first that is set.
     */
    public static boolean[] getBadgeFlags(GiftEntity gift) {
        return new boolean[]{!gift.isViewed(), gift.isViewed() && gift.getClickCount() == 0};
    }
}
