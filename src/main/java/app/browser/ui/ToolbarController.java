/*
 * Connects the five toolbar buttons to AppState and MainActivity: back, forward, home, a
 * MainMenuDialog from the tabs button, and BookmarkPagerFragment from the menu button. The most
 * recent MainMenuDialog is kept in menuPresenter so that configuration changes and onDestroy can
 * be passed on to it. updateNavigation sets whether back and forward are enabled, and setIconColor
 * gives those two buttons a tint that depends on that state.
 */
package app.browser.ui;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.prisario.browser.activity.MainActivity;

import common.AppSettings;
import app.dialog2.BookmarkPagerFragment;
import app.dialog2.MainMenuDialog;
import app.resids.ViewIds;
import app.util.ColorStateUtil;

public class ToolbarController implements View.OnClickListener, View.OnLongClickListener {

    private final MainActivity activity;

    /**
     * Null until the tabs action first runs; replaced by a new dialog on every later run.
     */
    private MainMenuDialog menuPresenter;
    private AppCompatImageView backButton;
    private AppCompatImageView forwardButton;
    private AppCompatImageView newTabButton;
    private AppCompatImageView homeButton;
    private AppCompatImageView menuButton;

    public ToolbarController(MainActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        backButton = activity.findViewById(ViewIds.toolbar_back);
        backButton.setOnClickListener(this);
        forwardButton = activity.findViewById(ViewIds.toolbar_forward);
        forwardButton.setOnClickListener(this);
        newTabButton = activity.findViewById(ViewIds.toolbar_tabs);
        newTabButton.setOnClickListener(this);
        homeButton = activity.findViewById(ViewIds.toolbar_home);
        homeButton.setOnClickListener(this);
        menuButton = activity.findViewById(ViewIds.toolbar_menu);
        menuButton.setOnClickListener(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (menuPresenter != null) {
            menuPresenter.onConfigChanged(newConfig);
        }
    }

    /**
     * Only the enabled flags change here; the dimmed look comes from the state tint list set in
     * setIconColor.
     */
    public void updateNavigation(boolean backEnabled, boolean forwardEnabled) {
        backButton.setEnabled(backEnabled);
        forwardButton.setEnabled(forwardEnabled);
    }

    public void onDestroy() {
        if (menuPresenter != null) {
            // Calls toggleMenu on the most recently created dialog, if there is one.
            menuPresenter.toggleMenu();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.toolbar_back) {
            AppState.getInstance().goBack();
        } else if (id == ViewIds.toolbar_forward) {
            AppState.getInstance().goForward();
        } else if (id == ViewIds.toolbar_tabs) {
            // The tab and home actions run only if AppSettings.runIfAllowed lets them; the dialog
            // is created inside the callback, so menuPresenter is only set when the action runs.
            AppSettings.runIfAllowed(activity, true, new Runnable() {
                @Override
                public void run() {
                    AppState.getInstance().dismiss();
                    menuPresenter = new MainMenuDialog(activity);
                }
            });
        } else if (id == ViewIds.toolbar_home) {
            // Already on the home page: nothing happens, and the runIfAllowed check is skipped.
            if (AppState.getInstance().isHomePage()) {
                return;
            }
            AppSettings.runIfAllowed(activity, true, new Runnable() {
                @Override
                public void run() {
                    AppState.getInstance().goHome();
                }
            });
        } else if (id == ViewIds.toolbar_menu) {
            // The menu button opens the bookmark pager, tagged with that class's simple name.
            BookmarkPagerFragment.newInstance().show(activity.getSupportFragmentManager(), BookmarkPagerFragment.class.getSimpleName());
        }
    }

    public void setIconColor(int iconColor) {
        // Disabled back/forward icons keep the RGB but their alpha is capped at 0x4D, so iconColor
        // 0xFF000000 gives 0x4D000000. The other three use a plain SRC_IN filter and look the same
        // in every state.
        ImageViewCompat.setImageTintList(backButton, ColorStateUtil.createTintList(iconColor, (0x4D << 24 | 0xFFFFFF) & iconColor));
        ImageViewCompat.setImageTintList(forwardButton, ColorStateUtil.createTintList(iconColor, (0x4D << 24 | 0xFFFFFF) & iconColor));
        newTabButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        homeButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so a long press is not consumed.
        return false;
    }
}
