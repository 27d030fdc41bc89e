/*
 * Derives a slot's display settings from its key: create fills the start index, show count and
 * limit from the three fixed lookups, and the setters can overwrite any of them later.
 */
package gift;

public class GiftConfig {
    private int mStartIndex;
    private int mShowCount;
    private int mLimit;

    private GiftConfig() {
    }

    public static int startIndexFor(String key) {
        if ("banner".equals(key)) return 2;
        else return 0;
    }

    /**
     * Keys are compared with equals on the literal, so a null or unknown key gets the default:
     * "rate" gives 5, "popdialog" 2, "wall" 1000 and anything else 10.
     */
    public static int limitFor(String key) {
        if ("rate".equals(key)) return 5;
        if ("popdialog".equals(key)) return 2;
        if ("wall".equals(key)) return 1000;
        return 10;
    }

    public static int carouselLimitFor(String key) {
        return "carousel".equals(key) ? 10000 : 0;
    }

    public static GiftConfig create(String key) {
        GiftConfig config = new GiftConfig();
        config.mStartIndex = startIndexFor(key);
        // The show count comes from carouselLimitFor, so it is 10000 for "carousel" and 0
        // otherwise; create("banner") gives start 2, show 0, limit 10.
        config.mShowCount = carouselLimitFor(key);
        config.mLimit = limitFor(key);
        return config;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setShowCount(int showCount) {
        mShowCount = showCount;
    }

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    @Override
    public String toString() {
        return "GiftConfig{" +
                "mStartIndex=" + mStartIndex +
                ", mShowCount=" + mShowCount +
                ", mLimit=" + mLimit +
                '}';
    }
}
