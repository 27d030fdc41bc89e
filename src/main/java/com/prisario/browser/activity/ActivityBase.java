/*
 * Base for browser screens that sets the theme, redirects to ActivityWelcome until the application
 * is started, and prepares status bar and window flags before inflating the subclass layout.
 * onCreate runs in a fixed order: setTheme, super.onCreate, the onPrepare hook, the welcome check,
 * window flags, observer registration, layout inflation, then setupViews. Subclasses supply
 * getLayoutId and setupViews and may override shouldSkipWelcome. onResume reapplies brightness and
 * orientation from BrowserSettings on every resume.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.analytics.session.SessionTracker;
import com.android.theme.ThemeManager;
import com.android.theme.ThemeObserver;
import com.prisario.browser.util.BrightnessUtil;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.BrowserUtil;
import com.prisario.browser.util.OrientationUtil;
import com.lb.library.ApplicationState;
import com.lb.library.ScreenUtil;

import net.fast.web.browser.R;

public abstract class ActivityBase extends AppCompatActivity implements ThemeObserver {
	/**
	 * Both setContentView overloads keep this in step with the shown root, so applyTheme always
	 * themes the current view tree.
	 */
	public View contentView;

	static {
		android.support.v7.app.q.l();
	}

	/**
	 * Runs when ThemeManager notifies its observers, and redoes the theme, the status bar and the
	 * view styling.
	 */
	@Override
	public void applyTheme() {
		setTheme(BrowserUtil.getThemeResId());
		resetUiVisibility();
		ThemeManager.getInstance().applyTheme(this.contentView);
	}

	protected abstract void setupViews(Bundle bundle);

	/**
	 * Below API 19 nothing changes. On 19 to 22, a light theme with enable false also leaves the
	 * visibility untouched.
	 */
	public final void updateStatusBar(boolean enable) {
		if (VERSION.SDK_INT >= 19) {
			View decorView = getWindow().getDecorView();
			if (ThemeManager.getInstance().isDarkTheme() || enable) {
				decorView.setSystemUiVisibility(1024);
			} else if (VERSION.SDK_INT >= 23) {
				// Layout fullscreen with dark status bar icons
				decorView.setSystemUiVisibility(9216);
			}
		}
	}

	protected void resetUiVisibility() {
		updateStatusBar(false);
	}

	public void onPrepare() {
	}

	protected abstract int getLayoutId();

	public final void adjustActionBar() {
		setActionBarHeight(findViewById(android.R.id.content));
	}

	protected boolean shouldSkipWelcome() {
		return false;
	}

	protected void applyPreferences() {
		OrientationUtil.setOrientation(this, BrowserSettings.getInstance().getScreenOrientation());
	}

	protected void onCreate(Bundle savedInstanceState) {
		boolean z = false;
		// The theme must be set before super.onCreate so the window is built with it.
		setTheme(BrowserUtil.getThemeResId());
		super.onCreate(savedInstanceState);
		onPrepare();
		if (!shouldSkipWelcome()) {
			if (!ApplicationState.getInstance().isStarted()) {
				z = true;
			}
		}
		// The redirect copies the Intent data so the welcome screen receives it. The redirect then
		// finishes and returns before any layout or observer setup.
		if (z) {
			Intent intent = new Intent(this, ActivityWelcome.class);
			intent.setFlags(268435456);
			if (getIntent() != null) {
				intent.setData(getIntent().getData());
			}
			startActivity(intent);
			finish();
			return;
		}
		if (VERSION.SDK_INT >= 19) {
			// Translucent status bar
			getWindow().addFlags(67108864);
			// On API 23 and above the translucent flag is cleared again and the status bar colour
			// is set to 0, fully transparent.
			if (VERSION.SDK_INT >= 23) {
				Window window = getWindow();
				window.addFlags(Integer.MIN_VALUE);
				window.clearFlags(67108864);
				window.setStatusBarColor(0);
			}
		}
		resetUiVisibility();
		if (BrowserSettings.getInstance().isFullScreen()) {
			getWindow().setFlags(1024, 1024);
		}
		ThemeManager.getInstance().addObserver((ThemeObserver) this);
		// -1 means no layout is inflated here; a subclass may then set its own view in setupViews,
		// which still updates contentView.
		if (getLayoutId() != -1) {
			this.contentView = getLayoutInflater().inflate(getLayoutId(), null);
			setContentView(this.contentView);
			ThemeManager.getInstance().applyTheme(this.contentView);
		}
		setupViews(savedInstanceState);
	}

	protected void onDestroy() {
		ThemeManager.getInstance().removeObserver((ThemeObserver) this);
		super.onDestroy();
	}

	protected void onPause() {
		SessionTracker.onPause((Context) this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		SessionTracker.onResume((Context) this);
		// Automatic brightness passes -1.0f; otherwise the stored level is used.
		BrightnessUtil.setBrightness((Activity) this, BrowserSettings.getInstance().isAutoBrightness()
				? -1.0f : BrowserSettings.getInstance().getBrightness());
		applyPreferences();
	}

	/**
	 * Sizes the optional action_bar_margin_top spacer to the status bar height, or 0 in full
	 * screen, so content clears the bar. If the spacer has no params, new match-parent,
	 * zero-height params are made.
	 */
	public void setActionBarHeight(View root) {
		if (VERSION.SDK_INT >= 19) {
			View actionBarMarginTop = root.findViewById(R.id.action_bar_margin_top);
			if (actionBarMarginTop != null) {
				LayoutParams layoutParams = actionBarMarginTop.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LayoutParams(-1, 0);
				}
				layoutParams.height = BrowserSettings.getInstance().isFullScreen() ? 0 : ScreenUtil.getStatusBarHeight(this);
				actionBarMarginTop.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Routed through the View overload so contentView is updated too.
	 */
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setContentView(View view) {
		this.contentView = view;
		super.setContentView(view);
	}
}
