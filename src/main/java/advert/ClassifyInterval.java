package advert;

/**
 * Ad settings for one product id: the main and extra show intervals, the interstitial flags and the
 * banner ids (digits separated by any non-digit text, e.g. "3,7").
 */
public class ClassifyInterval {
    private final String id;
    private final int mainInterval;
    private final int extraInterval;
    private final int flags;
    private final String bannerIds;

    public ClassifyInterval(String id, int mainInterval, int extraInterval, int flags, String bannerIds) {
        this.id = id;
        this.mainInterval = mainInterval;
        this.extraInterval = extraInterval;
        this.flags = flags;
        this.bannerIds = bannerIds;
    }

    public String getId() {
        return id;
    }

    public int getMainInterval() {
        return mainInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public int getFlags() {
        return flags;
    }

    public String getBannerIds() {
        return bannerIds;
    }

    @Override
    public String toString() {
        return "ClassifyInterval{" +
                "id='" + id + '\'' +
                ", mainInterval=" + mainInterval +
                ", extraInterval=" + extraInterval +
                ", flags=" + flags +
                ", bannerIds='" + bannerIds + '\'' +
                '}';
    }
}
