/*
 * Drives the in-page find bar for the current WebView. Showing it hides the toolbar and bottom
 * bar, focuses the input and registers a find listener. Each text edit then starts an asynchronous
 * find, and the result callback updates the match count, the previous/next buttons and a "no
 * result" overlay. The overlay is a TextView added directly to the WindowManager just below the
 * app bar, and a global-layout listener on the input keeps its height matched to the space above
 * the keyboard. The searching flag makes repeated showSearch and hideSearch calls no-ops, and
 * overlayAdded must mirror whether the overlay is attached, since every add and remove checks it.
 */
package app.browser.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.MainActivity;

import app.util.ColorStateUtil;
import app.util.KeyboardUtils;

import app.tabmode.TabIdProvider;

import app.browser.BrowserUtils2;
import app.resids.DimenIds;
import app.resids.ViewIds;
import app.res.value.StringRes;
import app.settings.ThemeManager;

public class FindInPageController implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    private MainActivity activity;
    private LinearLayout searchLayout;
    private View contentView;
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private TextView matchCountView;
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;
    /**
     * Guards showSearch and hideSearch so their setup and teardown each run once per session.
     */
    private boolean searching = false;

    private WindowManager windowManager;
    private TextView overlayView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True exactly while overlayView is attached to windowManager; every add and
     * removeViewImmediate call checks it, so the view is never added twice or removed while
     * detached.
     */
    private boolean overlayAdded = false;
    /**
     * Space from below the app bar down to the bottom of the visible frame (the top of the
     * keyboard when it is open), set in onGlobalLayout and used as the overlay height.
     */
    private int keyboardHeight;

    public FindInPageController(MainActivity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        initViews();
        // Registered after initViews because searchEditText is only assigned there;
        // removeLayoutListener detaches it again.
        searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void initViews() {
        searchLayout = activity.findViewById(ViewIds.search_bar);
        contentView = activity.findViewById(ViewIds.search_box);
        activity.findViewById(ViewIds.search_close).setOnClickListener(this);
        searchEditText = activity.findViewById(ViewIds.search_input);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String etStr = s.toString();
                // The WebView is looked up on every edit so the current tab is used; with no
                // WebView the edit changes nothing, not even the clear button.
                WebView webView = AppState.getInstance().getCurrentWebView();
                if (webView == null) {
                    return;
                }
                if (!TextUtils.isEmpty(etStr)) {
                    // Results arrive later through the FindListener set in showSearch; if that
                    // listener was never set, the count and buttons stay as they are.
                    webView.findAllAsync(etStr);
                    clearButton.setVisibility(View.VISIBLE);
                    matchCountView.setVisibility(View.VISIBLE);
                    return;
                }
                // Empty text undoes everything a find may have set: highlights, count, overlay and
                // both buttons, then recolors because the enabled state changed.
                webView.clearMatches();
                clearButton.setVisibility(View.GONE);
                matchCountView.setVisibility(View.GONE);
                if (overlayAdded) {
                    windowManager.removeViewImmediate(overlayView);
                    overlayAdded = false;
                }
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                updateColors();
            }
        });
        // Bound after the watcher is attached; the watcher only reads clearButton on a text
        // change, which comes after construction.
        clearButton = activity.findViewById(ViewIds.search_clear);
        clearButton.setOnClickListener(this);
        matchCountView = activity.findViewById(ViewIds.search_count);

        prevButton = activity.findViewById(ViewIds.search_previous);
        prevButton.setOnClickListener(this);
        nextButton = activity.findViewById(ViewIds.search_next);
        nextButton.setOnClickListener(this);

    }

    /**
     * Enabled icons keep the full color; disabled ones keep the RGB but their alpha is ANDed down
     * to at most 0x4D. Example: 0xFF202020 disabled gives 0xFF202020 & 0x4DFFFFFF = 0x4D202020. A
     * dark overlay swaps the theme's major text color for a fixed one.
     */
    private void tintButton(AppCompatImageView button, boolean enabled) {
        int textColor = TabIdProvider.getInstance().isOverlayDark() ? -0x4d4d4e : ThemeManager.getInstance().getMajorTextColor();
        int s = enabled ? (0xFF << 24 | 0xFFFFFF) : (0x4D << 24 | 0xFFFFFF);
        // The list has a single state set, so the chosen color is used regardless of view state;
        // enabled-ness is baked in here, which is why updateColors has to run after each
        // setEnabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{ColorStateUtil.stateSets},
                new int[]{textColor & s}
        );
        ImageViewCompat.setImageTintList(button, colorStateList);
    }

    /**
     * Recomputes all colors from the current theme and the buttons' current enabled flags.
     */
    private void updateColors() {
        matchCountView.setTextColor(TabIdProvider.getInstance().isOverlayDark() ? -0x4d4d4e : ThemeManager.getInstance().getMajorTextColor());
        tintButton(prevButton, prevButton.isEnabled());
        tintButton(nextButton, nextButton.isEnabled());
    }


    private void showOverlay() {
        // Params are built once, on the first no-result, with the height known at that moment and
        // y just below the status bar plus app bar; later height changes come only from
        // onGlobalLayout.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    keyboardHeight,
                    0,
                    0,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            // Not focusable and not touch-modal, so the input keeps focus and the keyboard, while
            // touches outside the overlay still reach other windows.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.gravity = Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = BaseActivity.getStatusBarHeight(activity) + activity.appBarLayout.getHeight();
        }
        if (overlayView == null) {
            overlayView = new TextView(activity);
            overlayView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Clickable so taps on the overlay are consumed there instead of acting on the page
            // beneath.
            overlayView.setClickable(true);
            overlayView.setText(StringRes.find_no_result);
            overlayView.setTextSize(16);
            overlayView.setGravity(Gravity.CENTER);
        }
        // Colors are reapplied on every show, so a night-mode change since the last display takes
        // effect even though the view is reused.
        overlayView.setTextColor(ThemeManager.getInstance().isNightMode() ? -1 : 0xff333333);
        overlayView.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xd9333333 : 0xd9ffffff);
        // Guarded because repeated zero-match results call this again, and WindowManager throws
        // when the same view is added twice.
        if (!overlayAdded) {
            windowManager.addView(overlayView, layoutParams);
            overlayAdded = true;
        }
    }

    /**
     * Layout changes, keyboard and scroll locking happen before the WebView check, so the bar
     * still opens with no page, but no find results will arrive in that case.
     */
    public void showSearch() {
        if (searching) {
            return;
        }
        searching = true;
        activity.findViewById(ViewIds.toolbar_content).setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        activity.bottomContainer.setVisibility(View.GONE);
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(searchEditText, activity);
        activity.setScrollEnabled(false);
        updateColors();
        WebView webView = AppState.getInstance().getCurrentWebView();
        if (webView == null) {
            return;
        }
        // Replaces any earlier find listener on this WebView. Only final counts (isDoneCounting)
        // are acted on, so intermediate callbacks never touch the UI.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (!isDoneCounting) {
                    return;
                }
                // No matches: show the overlay and format the count with (0, 0); if the buttons
                // are already disabled, the method returns before updateColors because their tint
                // is already right.
                if (numberOfMatches == 0) {
                    showOverlay();
                    matchCountView.setText(String.format(activity.getString(StringRes.find_count_format), 0, 0));
                    if (!prevButton.isEnabled()) {
                        return;
                    }
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                } else {
                    if (overlayAdded) {
                        windowManager.removeViewImmediate(overlayView);
                        overlayAdded = false;
                    }
                    // activeMatchOrdinal is zero-based, so the first of 5 matches is formatted as
                    // (1, 5).
                    matchCountView.setText(String.format(activity.getString(StringRes.find_count_format), activeMatchOrdinal + 1, numberOfMatches));
                    // Buttons and tint change only when the enabled state flips; stepping between
                    // matches only updates the text.
                    if (prevButton.isEnabled()) {
                        return;
                    }
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                }
                updateColors();
            }
        });
    }

    public void hideSearch() {
        if (!searching) {
            return;
        }
        searching = false;
        // resetSearch clears the input, which fires the watcher and normally removes the overlay;
        // the explicit removal below also covers the case where the watcher returned early for
        // lack of a WebView.
        resetSearch();
        if (overlayAdded) {
            windowManager.removeViewImmediate(overlayView);
            overlayAdded = false;
        }
        KeyboardUtils.hideKeyboard(searchEditText, activity);
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.search_close) {
            hideSearch();
        } else if (id == ViewIds.search_clear) {
            // Setting empty text goes through the watcher, which clears highlights, the count and
            // the overlay.
            this.searchEditText.setText("");
        } else if (id == ViewIds.search_previous) {
            // Hides the keyboard, then asks AppState to step to the previous match (false) or,
            // below, the next one (true).
            KeyboardUtils.hideKeyboard(this.searchEditText, this.activity);
            AppState.getInstance().findMatch(false);
        } else if (id == ViewIds.search_next) {
            KeyboardUtils.hideKeyboard(this.searchEditText, this.activity);
            AppState.getInstance().findMatch(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // Any listed IME action, or a hardware Enter (keyEvent is null for IME-only actions), just
        // hides the keyboard and consumes the event, because the search already runs on each text
        // change. Anything else returns false for default handling.
        if (i != EditorInfo.IME_ACTION_NEXT
                && i != EditorInfo.IME_ACTION_DONE
                && i != EditorInfo.IME_ACTION_GO
                && i != EditorInfo.IME_ACTION_SEARCH
                && i != EditorInfo.IME_ACTION_SEND
                && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        KeyboardUtils.hideKeyboard(searchEditText, activity);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Height left for the overlay between the app bar and the keyboard
        Rect rootViewRect = new Rect();
        searchEditText.getWindowVisibleDisplayFrame(rootViewRect);
        // Example: visible frame bottom 1200, status bar 60, app bar 140 gives 1000 px, the span
        // the overlay covers starting just below the app bar.
        int diff = rootViewRect.bottom - BaseActivity.getStatusBarHeight(activity) - activity.appBarLayout.getHeight();
        keyboardHeight = diff;
        // The new height is applied live only while the overlay is attached; otherwise it is only
        // stored, for showOverlay to use when it first builds layoutParams.
        if (overlayAdded && overlayView != null) {
            if (layoutParams != null) {
                layoutParams.height = keyboardHeight;
                windowManager.updateViewLayout(overlayView, layoutParams);
            }
        }
    }


    /**
     * Without this call the view tree observer keeps referencing the controller and keeps invoking
     * onGlobalLayout.
     */
    public void removeLayoutListener() {
        if (searchEditText != null) {
            searchEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void updateBackground() {
        // Rebuilds the search box background, using the search_box_radius dimension as the corner
        // radius.
        contentView.setBackgroundDrawable(BrowserUtils2.createDefaultBackground(this.activity.getResources().getDimensionPixelSize(DimenIds.search_box_radius)));
    }


    /**
     * Puts the toolbar and bottom bar back and empties the search. Clearing the text also fires
     * the watcher, but the count and buttons are reset here explicitly because the watcher skips
     * that when no WebView exists.
     */
    public void resetSearch() {
        activity.findViewById(ViewIds.toolbar_content).setVisibility(View.VISIBLE);
        searchEditText.setText("");
        matchCountView.setText(String.format(activity.getString(StringRes.find_count_format), 0, 0));
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        searchLayout.setVisibility(View.GONE);
        activity.bottomContainer.setVisibility(View.VISIBLE);
        activity.updateTopBarScroll();
        updateColors();
    }

}
