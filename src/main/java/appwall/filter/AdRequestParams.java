package appwall.filter;

import filter.GiftFilter;

/**
 * The gift asked for in place of an ad at the place placeKey. Every place gets the same pick as
 * the gift filter (one gift when single): the wall has no per-place rules.
 */
public class AdRequestParams extends GiftFilter {

    public AdRequestParams(boolean single, String placeKey) {
        super(single);
    }
}
