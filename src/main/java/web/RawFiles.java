package web;

import net.fast.web.browser.R;

/**
 * Ids of the raw text files of the web layer, read from the generated R.
 */
public abstract class RawFiles {
    /** Hides the elements of the classes the ad-block table names for a site (PRISARIO_AD_MARK). */
    public static int adBlock = R.raw.ad_block;
    /** Hides the elements matching the app's own selector for a site (PRISARIO_AD_MARK). */
    public static int privateAdBlock = R.raw.private_ad_block;
}
