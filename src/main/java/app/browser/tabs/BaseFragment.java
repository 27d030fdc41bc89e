/*
 * Base for browser tab pages that keeps each page's view in step with the app theme and the
 * full-screen setting. While a view exists, the fragment listens to ThemeManager. Every theme
 * change, like onRefresh, goes through refresh, which reapplies the theme to rootView.
 * onSettingsChanged reads the saved full-screen flag, false when unset. onViewCreated2 is left
 * empty for subclasses.
 */
package app.browser.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.browser.AppPreferences;
import app.settings.ThemeManager;
import fragment.FragmentBase;

public abstract class BaseFragment extends FragmentBase implements ThemeManager.ThemeListener {

    @Override
    public void onThemeChanged() {
        // Any exception from refresh is swallowed, so a theme change never throws out of this
        // callback.
        try {
            refresh();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each new view and removed in onDestroyView, so only fragments with a
        // live view get theme callbacks, a view made again included.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the parent destroys the view, matching the registration in
        // onViewCreated.
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void onRefresh() {
        refresh();
    }

    @Override
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onSettingsChanged() {
        setFullScreen(rootView, AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false));
    }

    public void refresh() {
        ThemeManager.getInstance().applyTheme(rootView);
    }
}
