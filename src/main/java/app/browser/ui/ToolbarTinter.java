/*
 * Colours the main activity's bottom toolbar, toolbar icon, refresh and stop buttons, search text,
 * menu button and tab count. The dark mode flag of TabIdProvider takes precedence and gives one
 * shared colour, then ThemeManager's night mode gives another, and otherwise each element gets its
 * day colour. reset uses the fixed day colours, and setLight can swap them for white on a
 * page-coloured bar. Clicking the search text opens SearchActivity, so the view with the toolbar
 * text id must exist when the constructor runs.
 */
package app.browser.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.resids.ViewIds;
import app.settings.ThemeManager;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;

import app.tabmode.TabIdProvider;

public class ToolbarTinter {

    private final MainActivity activity;

    private final AppCompatImageView iconView;
    private final TextView searchText;

    public ToolbarTinter(final MainActivity activity) {
        this.activity = activity;

        this.iconView = activity.findViewById(ViewIds.toolbarIcon);

        this.searchText = activity.findViewById(ViewIds.toolbarText);
        this.searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(activity);
            }
        });
    }

    public void setHintText(String hintText) {
        // BrowserWebClient.onReceivedTitle passes each page title here.
        this.searchText.setText(hintText);
    }

    public void reset() {
        final boolean darkIncognito = TabIdProvider.getInstance().isDarkMode();
        // The background is filled only in dark mode; otherwise it is 0, a fully transparent
        // colour.
        int bgColor = darkIncognito ? -13420223 : 0;
        activity.bottomToolbar.setBackgroundColor(bgColor);

        boolean isNightMode = TabIdProvider.getInstance().isDarkMode();
        int iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -6710887;
        // SRC_IN replaces the drawable's colours with the tint while keeping its alpha shape.
        this.iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -6710887;
        activity.refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -6710887;
        activity.stopLoadingButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        // The search text, and the menu button and tab count below, use day colours of their own
        // rather than the icon colour.
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -13421773;
        this.searchText.setTextColor(iconColor);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -9408400;
        activity.menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : -9408400;
        activity.tabCountText.setTextColor(iconColor);
    }

    /**
     * Same as reset, for a bar coloured by the page: in day mode on a dark colour (isLight false)
     * every element gets -1 (white) instead of its usual day value. The dark and night values
     * ignore isLight.
     */
    public void setLight(boolean isLight) {
        final boolean darkIncognito = TabIdProvider.getInstance().isDarkMode();
        // The background does not depend on isLight and matches reset.
        int bgColor = darkIncognito ? -13420223 : 0;
        activity.bottomToolbar.setBackgroundColor(bgColor);

        boolean isNightMode = TabIdProvider.getInstance().isDarkMode();
        int iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -6710887 : -1;
        this.iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -6710887 : -1;
        activity.refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -6710887 : -1;
        activity.stopLoadingButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -13421773 : -1;
        // With isLight true every element gets the same colour reset would give it.
        this.searchText.setTextColor(iconColor);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -9408400 : -1;
        activity.menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        isNightMode = TabIdProvider.getInstance().isDarkMode();
        iconColor = isNightMode ? -5066062 : ThemeManager.getInstance().isNightMode() ? -11775396 : isLight ? -9408400 : -1;
        activity.tabCountText.setTextColor(iconColor);
    }
}
