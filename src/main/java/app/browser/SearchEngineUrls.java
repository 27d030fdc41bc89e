/*
 * Builds search URLs for several public sites by appending the query text, as given, to a fixed
 * prefix. Also picks an address-bar flag from a URL's scheme.
 */
package app.browser;

import android.text.TextUtils;

/**
 * 构建各搜索引擎的 URL。
 */
public abstract class SearchEngineUrls {

    public static String buildGoogleImageUrl(String query) {
        return "https://www.google.com/search?tbm=isch&q=" + query;
    }

    public static String buildAmazonUrl(String query) {
        return "http://www.amazon.com/s?k=" + query;
    }

    public static String buildYoutubeUrl(String query) {
        return "https://m.youtube.com/results?search_query=" + query;
    }

    public static String buildWikipediaUrl(String query) {
        return "https://en.m.wikipedia.org/wiki/" + query;
    }

    public static String buildGoogleNewsUrl(String query) {
        return "https://www.google.com/search?tbm=nws&q=" + query;
    }

    /**
     * 地址非空且不以 http:// 或 https:// 开头时返回 0，否则返回 8。
     */
    public static int getAddressBarFlag(String url) {
        return TextUtils.isEmpty(url)
            || url.toUpperCase().startsWith("HTTPS://")
            || url.toUpperCase().startsWith("HTTP://")
            ? 8
            : 0;
    }
}
