/*
 * Turns address-bar text into something to load. Text with a recognized scheme is kept with its
 * scheme lower-cased, and a bare web address gets a scheme from URLUtil.guessUrl. Any other text
 * becomes a search URL for the engine index stored in preferences.
 */
package app.web.util;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.store.PrefsManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import config.BrowserConfig;

public abstract class SearchUrlUtils {
    /**
     * Group 1 is a scheme with ://, a colon-only scheme such as about:, or text up to an @ that
     * follows a colon; group 2 is the rest. (?i) ignores case.
     */
    private static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file|content|market)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    /**
     * The index is the one SearchEngineMenu stores: 0 Google, 1 Baidu, 2 Bing, 3 DuckDuckGo,
     * 4 Yahoo, 5 Sina, 6 Sohu, 7 Google (new tab), 8 Wikipedia. Other indexes fall back to Google.
     */
    private static String searchEngineUrl(int engineIndex) {
        if (engineIndex == 0) {
            return "https://www.google.com/search?q=";
        }
        if (engineIndex == 1) {
            return "http://www.baidu.com/s?wd=";
        }
        if (engineIndex == 2) {
            return "http://www.bing.com/search?q=";
        }
        if (engineIndex == 3) {
            return "https://duckduckgo.com/?q=";
        }
        if (engineIndex == 4) {
            return "http://search.yahoo.com/search?p=";
        }
        if (engineIndex == 5) {
            return "https://search.sina.com.cn/?q=";
        }
        if (engineIndex == 6) {
            return "https://www.sogou.com/web?query=";
        }
        if (engineIndex == 7) {
            return "https://www.google.com/search?q=";
        }
        return engineIndex == 8 ? "https://en.m.wikipedia.org/wiki/Special:Search?search=" : "https://www.google.com/search?q=";
    }

    public static boolean isWebUrl(String inputText) {
        return Patterns.WEB_URL.matcher(inputText).matches();
    }

    public static String toSearchOrUrl(String inputText) {
        return toLoadableUrl(inputText, true);
    }

    public static String toLoadableUrl(String userInput, boolean search) {
        // userInput must not be null. The 32 below is the space character.
        String queryToCheck = userInput.trim();
        boolean hasSpace = queryToCheck.indexOf(32) != -1;
        Matcher matcher = urlPattern.matcher(queryToCheck);
        if (matcher.matches()) {
            String surlMatched = matcher.group(1);
            String scheme = surlMatched.toLowerCase();
            if (!scheme.equals(surlMatched)) {
                queryToCheck = scheme + matcher.group(2);
            }
            // Spaces become %20 only when the text, spaces included, still matches WEB_URL.
            // Otherwise it is returned as typed.
            return (!hasSpace || !Patterns.WEB_URL.matcher(queryToCheck).matches()) ? queryToCheck : queryToCheck.replace(" ", "%20");
        }
        if (!hasSpace && Patterns.WEB_URL.matcher(queryToCheck).matches()) {
            return URLUtil.guessUrl(queryToCheck);
        }
        // With search off, text that is neither a scheme URL nor a web address is returned
        // trimmed.
        if (!search) {
            return queryToCheck;
        }
        String searchEngine = searchEngineUrl(PrefsManager.getInstance().getInt("prisario_search_engine", BrowserConfig.getInstance().getDefaults().defaultSearchEngine));
        return searchEngine + Uri.encode(queryToCheck);
    }
}
