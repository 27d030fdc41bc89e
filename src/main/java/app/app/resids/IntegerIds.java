package app.app.resids;

import net.fast.web.browser.R;

/**
 * Ids of integer resources, read from the generated R.
 */
public abstract class IntegerIds {
    /** The most characters a suggestion row shows before it is cut. */
    public static int maxTextLength = R.integer.max_text_length;
}
