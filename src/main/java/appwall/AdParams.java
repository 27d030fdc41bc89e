/*
 * Holds one ad entry that setters fill and getters read back. isValid checks that the fields it
 * needs are present, and getReferrerParam builds a query-string piece from the source and campaign
 * values.
 */
package appwall;

public class AdParams {
    private String title;
    private boolean hot;
    private boolean popular;
    private boolean reported;
    private boolean clickable;
    private String packageName;
    private String url;
    private String iconUrl;
    private String imageUrl;
    private String description;
    private String utmCampaign;
    /**
     * Holds the value given to setUtmSource, not the featured flag; the featured flag is kept in
     * popular.
     */
    private String featured;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    //生成 referrer 参数
    public String getReferrerParam() {
        // Both values must be set, or the result is empty. With source "wall" and campaign
        // "spring" this gives "&referrer=utm_source%3Dwall%26utm_campaign%3Dspring". The inner =
        // and & are percent-encoded, but the two values are appended as given.
        if (featured != null && utmCampaign != null) {
            return "&referrer="+"utm_source%3D" + featured + "%26utm_campaign%3D" + utmCampaign;
        }
        return "";
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * setHot and isHot both use clickable, setPopular and isPopular use hot, and setFeatured and
     * isFeatured use popular, so each pair reads back what it set.
     */
    public boolean isHot() {
        return clickable;
    }

    public boolean isPopular() {
        return hot;
    }

    public boolean isFeatured() {
        return popular;
    }

    public boolean isValid() {
        // url and imageUrl are not required for an entry to count as valid.
        return title != null && packageName != null && iconUrl != null && description != null;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmSource(String utmSource) {
        this.featured = utmSource;
    }

    public void setHot(boolean hot) {
        this.clickable = hot;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setPopular(boolean popular) {
        this.hot = popular;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeatured(boolean featured) {
        this.popular = featured;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
