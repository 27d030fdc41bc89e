package com.prisario.appwall.util;

import android.content.Context;
import android.text.Html;

/** Text helpers of the gift screen. */
public final class GiftTextUtil {

    private GiftTextUtil() {
    }

    /** The description as the server sends it, simple HTML (bold, line breaks); empty for null. */
    public static CharSequence formatDescription(Context context, String description) {
        return description == null ? "" : Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
    }
}
