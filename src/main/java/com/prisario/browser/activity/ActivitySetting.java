/*
 * Builds the browser's settings screen. setupViews looks up every row, sends row clicks to onClick
 * and switch flips to onCheckedChanged, then fills each control from BrowserSettings or
 * BrowserPreferences. Switch flips are written straight back to those stores. The orientation,
 * page-flip and toolbar-hiding rows open single-choice dialogs whose check and confirm listeners
 * share one AtomicInteger index. preferenceChanged collects edits the caller must react to and is
 * returned by finish() as a result extra, while the resumed flag, kept by onPause and onResume,
 * gates the automatic brightness prompt in onThemeChanged.
 */
package com.prisario.browser.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.ijoysoftlib.event.EventMessage;
import com.android.theme.ThemeManager;
import com.android.webviewlib.CookieUtil;
import com.android.webviewlib.preference.BrowserPreferences;
import com.prisario.browser.dialog.BrightnessDialog;
import com.prisario.browser.dialog.PrivacyPolicyDialog;
import com.prisario.browser.dialog.TimeSettingDialog;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.BrowserUtil;
import app.util.ToastUtil;
import com.lb.library.dialog.DialogParams;

import java.util.concurrent.atomic.AtomicInteger;

import net.fast.web.browser.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 *
 */
public class ActivitySetting extends ActivityBase
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Label tables map a stored index to its string resource. Their order must match the checkbox
	 * id order in the matching dialog, because setupViews indexes them with the same stored value,
	 * taken modulo the table length.
	 */
	static final int screenOrientationLabels[] = new int[] { R.string.setting_screen_auto, R.string.setting_screen_portrait,
                R.string.setting_screen_landscape };
	static final int quickFlipLabels[] = new int[] { R.string.setting_quick_close, R.string.setting_quick_volume,
			R.string.setting_quick_left, R.string.setting_quick_right };
	static final int hideToolBarLabels[] = new int[] { R.string.hide_tool_bar_only_address, R.string.hide_tool_bar_when_scroll,
			R.string.hide_tool_bar_never};
	/**
	 * Created on first use and reused afterwards, so onThemeChanged can check whether it is
	 * already showing.
	 */
	private BrightnessDialog brightnessDialog;
	private PrivacyPolicyDialog privacyPolicyDialog;
	float toolBarHeight;
	private TimeSettingDialog nightTimeDialog;
	private TimeSettingDialog dayTimeDialog;
	private Toolbar settingsToolbar;
	private View defaultBrowserLayout;
	private View defaultBrowserLine;
	private SwitchCompat nightModeSwitch;
	private SwitchCompat savePasswordSwitch;
	private SwitchCompat exitClearSwitch;
	private SwitchCompat restoreLastSwitch;
	private SwitchCompat restoreLastPrivateSwitch;
	private SwitchCompat enableJsSwitch;
	private SwitchCompat enableCookiesSwitch;
	private SwitchCompat enableWindowSwitch;
	private SwitchCompat deleteApkSwitch;
	/**
	 * Set only by the zoom, flash and new-window switches; finish() reports it to the caller under
	 * "PreferenceChanged".
	 */
	private boolean preferenceChanged = false;
	/**
	 * Starts true and is cleared in onPause, so a theme change delivered while the screen is in
	 * the background does not open the brightness dialog.
	 */
	private boolean resumed = true;
	/**
	 * Row holding the night and day times; it is visible only while automatic night mode is stored
	 * as on.
	 */
	View nightTimeLayout;
	TextView orientationText;
	TextView quickFlipText;
	TextView hideToolBarModeText;
	TextView nightTimeText;
	TextView dayTimeText;
	private SwitchCompat defaultBrowserSwitch;
	private SwitchCompat controlZoomSwitch;
	private SwitchCompat flipTopSwitch;

	/**
	 * Reads the stored "prisario_auto_night_on_off" flag rather than the switch, so the same call
	 * works at setup and after onCheckedChanged has saved the new value.
	 */
	private void updateNightTimeLayout(boolean animation)
	{
		boolean checked = BrowserSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
		// Returns early when the row already matches the flag, so a repeated call does not start
		// another animation.
		if ((checked && nightTimeLayout.getVisibility() == View.VISIBLE)
				|| (!checked && nightTimeLayout.getVisibility() == View.GONE))
		{
			return;
		}
		if (animation)
		{
			// Animates from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms. Both
			// listeners receive the activity, and the animator listener is also given the target
			// state.
			ValueAnimator animator = ValueAnimator.ofFloat((checked ? new float[] { 0f, 1f } : new float[] { 1f, 0f }));
			animator.setDuration(300);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(new NightLayoutUpdateListener(this));
			animator.addListener(new NightLayoutAnimatorListener(this, checked));
			animator.start();
		} else
		{
			// Without animation the row jumps straight to its final visibility.
			nightTimeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Static and given the activity explicitly. It removes every cookie through the WebView
	 * CookieManager and then shows a success toast; any exception is only printed, so no toast
	 * appears in that case.
	 */
	static void clearCookies(ActivitySetting activity)
	{
		try
		{
			CookieManager cookieManager = CookieManager.getInstance();
			// The sync manager is created first because older WebView versions need it to exist
			// before CookieManager is used.
			CookieSyncManager.createInstance(activity);
			cookieManager.removeAllCookie();
			ToastUtil.showToast(activity, R.string.clear_data_succeed);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void applyToolbarTheme()
	{
		ThemeManager.getInstance().tintToolbar(settingsToolbar);
	}

	/**
	 * Creates the dialog once and shows the same instance on every later request.
	 */
	private void showBrightnessDialog()
	{
		if (brightnessDialog == null)
		{
			brightnessDialog = new BrightnessDialog(this);
		}
		brightnessDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showScreenOrientationDialog()
	{
		// Each option dialog builds fresh DialogParams around an inflated checkbox layout. One
		// listener, sharing checkIndex and the boxes array, makes the checkboxes behave as a
		// single-choice group.
		DialogParams dialog = BrowserUtil.createDialogParams(this);
		dialog.title = getString(R.string.setting_screen_orientation);
		dialog.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_screen_orientation, null);
		dialog.negativeText = getString(R.string.cancel);
		dialog.positiveText = getString(R.string.confirm);
		final ViewGroup content = (ViewGroup) dialog.contentView;
		final int[] labels = new int[] { R.id.setting_screen_auto, R.id.setting_screen_portrait, R.id.setting_screen_landscape };
		// The start index is the stored orientation. If it lies outside 0..2, no box starts
		// checked, because the loop checks a box only when i == checkIndex.
		int init = BrowserSettings.getInstance().getScreenOrientation();
		final AtomicInteger checkIndex = new AtomicInteger(init);
		final AppCompatCheckBox[] boxes = new AppCompatCheckBox[labels.length];
		OnCheckedChangeListener listener = new OrientationCheckListener(this, labels, checkIndex, boxes);
		for (int i = 0; i < labels.length; i++)
		{
			AppCompatCheckBox box = (AppCompatCheckBox) dialog.contentView.findViewById(labels[i]);
			// setChecked runs before the listener is attached, so setting the initial state does
			// not fire it.
			box.setChecked(i == checkIndex.get());
			box.setOnCheckedChangeListener(listener);
			boxes[i] = box;
		}
		// The confirm listener is handed the same checkIndex the boxes update, together with the
		// starting value init.
		dialog.positiveListener = new OrientationConfirmListener(this, checkIndex, init);
		// Tinting runs after every box is set up and before the dialog is shown, so the content
		// matches the current theme.
		ThemeManager.getInstance().tintViewGroup(content);
		com.lb.library.dialog.DialogUtil.showDialog(this, dialog);
	}

	@SuppressLint("InflateParams")
	private void showQuickPageFlipDialog()
	{
		DialogParams dialog = BrowserUtil.createDialogParams(this);
		dialog.title = getString(R.string.setting_quick_page_flip);
		dialog.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_quick_page_flip, null);
		dialog.negativeText = getString(R.string.cancel);
		dialog.positiveText = getString(R.string.confirm);
		final ViewGroup content = (ViewGroup) dialog.contentView;
		final int[] labels = new int[] { R.id.setting_quick_close, R.id.setting_quick_volume, R.id.setting_quick_left,
				R.id.setting_quick_right };
		// Unlike orientation, this index lives in BrowserPreferences under
		// "prisario_quick_page_flip_index", defaulting to 0. setupViews reads the same key for the
		// row label.
		int init = BrowserPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0);
		final AtomicInteger checkIndex = new AtomicInteger(init);
		final AppCompatCheckBox[] boxes = new AppCompatCheckBox[labels.length];
		OnCheckedChangeListener listener = new QuickFlipCheckListener(this, labels, checkIndex, boxes);
		for (int i = 0; i < labels.length; i++)
		{
			AppCompatCheckBox box = (AppCompatCheckBox) dialog.contentView.findViewById(labels[i]);
			box.setChecked(i == checkIndex.get());
			box.setOnCheckedChangeListener(listener);
			boxes[i] = box;
		}
		dialog.positiveListener = new QuickFlipConfirmListener(this, checkIndex, init);
		ThemeManager.getInstance().tintViewGroup(content);
		com.lb.library.dialog.DialogUtil.showDialog(this, dialog);
	}

	/**
	 * Same pattern as the orientation dialog, with three generic option ids and the value stored
	 * under "prisario_hide_tool_bar_mode".
	 */
	@SuppressLint("InflateParams")
	private void showHideToolBarModeDialog()
	{
		DialogParams dialog = BrowserUtil.createDialogParams(this);
		dialog.title = getString(R.string.hide_tool_bar_mode);
		dialog.contentView = getLayoutInflater().inflate(R.layout.dialog_hide_tool_bar_mode, null);
		dialog.negativeText = getString(R.string.cancel);
		dialog.positiveText = getString(R.string.confirm);
		final ViewGroup content = (ViewGroup) dialog.contentView;
		final int[] labels = new int[] { R.id.option_0, R.id.option_1, R.id.option_2 };
		// Read from BrowserSettings, the same store setupViews uses for hideToolBarModeText.
		int init = BrowserSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
		final AtomicInteger checkIndex = new AtomicInteger(init);
		final AppCompatCheckBox[] boxes = new AppCompatCheckBox[labels.length];
		OnCheckedChangeListener listener = new HideToolBarCheckListener(this, labels, checkIndex, boxes);
		for (int i = 0; i < labels.length; i++)
		{
			AppCompatCheckBox box = (AppCompatCheckBox) dialog.contentView.findViewById(labels[i]);
			box.setChecked(i == checkIndex.get());
			box.setOnCheckedChangeListener(listener);
			boxes[i] = box;
		}
		dialog.positiveListener = new HideToolBarConfirmListener(this, checkIndex, init);
		ThemeManager.getInstance().tintViewGroup(content);
		com.lb.library.dialog.DialogUtil.showDialog(this, dialog);
	}

	@Override
	public final void onThemeChanged()
	{
		super.onThemeChanged();
		applyToolbarTheme();
		if (resumed && ThemeManager.getInstance().isNightMode() && BrowserSettings.getInstance().needShowBrightnessDialog())
		{
			if (brightnessDialog == null || !brightnessDialog.isShowing())
			{
				showBrightnessDialog();
			}
			BrowserSettings.getInstance().markBrightnessDialogShown();
		}
	}

	@Override
	protected final void setupViews(Bundle savedInstanceState)
	{
		// 153 dp converted to pixels for the current screen density.
		toolBarHeight = com.lb.library.DensityUtil.dp2px(this, 153f);
		settingsToolbar = (Toolbar) findViewById(R.id.settings_toolbar);
		settingsToolbar.a(new SettingBackListener(this));
		findViewById(R.id.setting_brightness).setOnClickListener(this);
		findViewById(R.id.setting_screen_orientation).setOnClickListener(this);
		findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
		findViewById(R.id.hide_tool_bar_mode).setOnClickListener(this);
		findViewById(R.id.auto_on_night_layout).setOnClickListener(this);
		findViewById(R.id.auto_on_day_layout).setOnClickListener(this);
		findViewById(R.id.setting_clear_cookies).setOnClickListener(this);
		findViewById(R.id.setting_clear_data).setOnClickListener(this);
		findViewById(R.id.notification_search_bar).setOnClickListener(this);
		findViewById(R.id.privacy_policy).setOnClickListener(this);
		defaultBrowserLayout = findViewById(R.id.setting_default_browser_layout);
		defaultBrowserLayout.setOnClickListener(this);
		defaultBrowserLine = findViewById(R.id.setting_default_browser_line);
		nightTimeLayout = findViewById(R.id.auto_on_off_night_time_layout);
		orientationText = (TextView) findViewById(R.id.setting_screen_orientation_text);
		quickFlipText = (TextView) findViewById(R.id.setting_quick_page_flip_text);
		hideToolBarModeText = (TextView) findViewById(R.id.hide_tool_bar_mode_text);
		nightTimeText = (TextView) findViewById(R.id.auto_on_night_time);
		dayTimeText = (TextView) findViewById(R.id.auto_on_day_time);
		defaultBrowserSwitch = (SwitchCompat) findViewById(R.id.setting_default_browser);
		controlZoomSwitch = (SwitchCompat) findViewById(R.id.control_zoom);
		controlZoomSwitch.setOnCheckedChangeListener(this);
		flipTopSwitch = (SwitchCompat) findViewById(R.id.flip_top_on_off);
		flipTopSwitch.setOnCheckedChangeListener(this);
		nightModeSwitch = (SwitchCompat) findViewById(R.id.auto_on_off_night_mode);
		nightModeSwitch.setOnCheckedChangeListener(this);
		savePasswordSwitch = (SwitchCompat) findViewById(R.id.setting_save_password);
		savePasswordSwitch.setOnCheckedChangeListener(this);
		exitClearSwitch = (SwitchCompat) findViewById(R.id.setting_exit_clear);
		exitClearSwitch.setOnCheckedChangeListener(this);
		restoreLastSwitch = (SwitchCompat) findViewById(R.id.setting_restore_last);
		restoreLastSwitch.setOnCheckedChangeListener(this);
		restoreLastPrivateSwitch = (SwitchCompat) findViewById(R.id.setting_restore_last_private);
		restoreLastPrivateSwitch.setOnCheckedChangeListener(this);
		enableJsSwitch = (SwitchCompat) findViewById(R.id.setting_enable_js);
		enableJsSwitch.setOnCheckedChangeListener(this);
		enableCookiesSwitch = (SwitchCompat) findViewById(R.id.setting_enable_cookies);
		enableCookiesSwitch.setOnCheckedChangeListener(this);
		enableWindowSwitch = (SwitchCompat) findViewById(R.id.setting_enable_window);
		enableWindowSwitch.setOnCheckedChangeListener(this);
		deleteApkSwitch = (SwitchCompat) findViewById(R.id.delete_apk_after_installed);
		deleteApkSwitch.setOnCheckedChangeListener(this);

		// Values are loaded after the listeners are attached. onCheckedChanged ignores these calls
		// because the switches are not pressed, so nothing is written back.
		controlZoomSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_web_support_zoom", true));
		flipTopSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true));
		// The modulo keeps a stored value from indexing past the table. For example, a stored
		// orientation of 4 gives 4 % 3 = 1 and shows the portrait label.
		orientationText.setText(screenOrientationLabels[BrowserSettings.getInstance().getScreenOrientation() % screenOrientationLabels.length]);
		quickFlipText.setText(quickFlipLabels[BrowserPreferences.getInstance()
				.getInt("prisario_quick_page_flip_index", 0) % quickFlipLabels.length]);
		hideToolBarModeText.setText(hideToolBarLabels[BrowserSettings.getInstance()
				.getInt("prisario_hide_tool_bar_mode", 0) % hideToolBarLabels.length]);
		nightModeSwitch.setChecked(BrowserSettings.getInstance().getBoolean("prisario_auto_night_on_off", false));
		// Default times are 19 * 60 = 1140 and 7 * 60 = 420. onClick seeds the time dialogs with
		// the same defaults, so both places must change together.
		nightTimeText.setText(BrowserUtil.formatTime(BrowserSettings.getInstance().getLong("prisario_night_on_time", 19 * 60L)));
		dayTimeText.setText(BrowserUtil.formatTime(BrowserSettings.getInstance().getLong("prisario_day_on_time", 7 * 60L)));
		savePasswordSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_save_password", true));
		exitClearSwitch.setChecked(BrowserSettings.getInstance().isExitClear());
		restoreLastSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_restore_trace_web", false));
		restoreLastPrivateSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_restore_no_trace_web", false));
		enableJsSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_js_enable", true));
		enableCookiesSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_cookies_enable", true));
		enableWindowSwitch.setChecked(BrowserPreferences.getInstance().getBoolean("prisario_window_enable", false));
		deleteApkSwitch.setChecked(BrowserSettings.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
		// On API 17 and above, the flash row and its divider are hidden and the switch gets no
		// listener; only older devices can toggle it.
		if (android.os.Build.VERSION.SDK_INT >= 17)
		{
			findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
			findViewById(R.id.flash_line).setVisibility(View.GONE);
		} else
		{
			((SwitchCompat) findViewById(R.id.setting_flash)).setOnCheckedChangeListener(this);
		}
		// Setup uses no animation, so the row simply takes the stored state.
		updateNightTimeLayout(false);
		adjustActionBar();
		applyToolbarTheme();
	}

	@Override
	public void finish()
	{
		Intent data = new Intent();
		data.putExtra("PreferenceChanged", preferenceChanged);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected final int getLayoutId()
	{
		return R.layout.activity_setting;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only user taps count. setChecked calls made in setupViews leave the switch unpressed, so
		// they are ignored here.
		if (!buttonView.isPressed())
		{
			return;
		}
		switch (buttonView.getId())
		{
		case R.id.auto_on_off_night_mode:
			// The flag is saved before updateNightTimeLayout runs, because that method reads the
			// stored value, not the switch.
			BrowserSettings.getInstance().putBoolean("prisario_auto_night_on_off", isChecked);
			updateNightTimeLayout(true);
			// The EventBus message goes out only after the flag has been saved.
			EventBus.getDefault().post(new EventMessage(108));
			break;
		case R.id.flip_top_on_off:
			BrowserPreferences.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
			// An event is posted only when the option is turned off; turning it on just stores the
			// flag.
			if (!isChecked)
			{
				EventMessage eventMessage = new EventMessage();
				eventMessage.setMessage(Integer.valueOf(8), 1202);
				EventBus.getDefault().post(eventMessage);
			}
			break;
		case R.id.control_zoom:
			BrowserPreferences.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
			preferenceChanged = true;
			break;
		case R.id.setting_flash:
			// Turning flash on while BrowserUtil.checkPackage reports the named package shows a
			// warning dialog and stores nothing. Turning it off, or turning it on when the check
			// fails, saves the value and sets preferenceChanged.
			if (isChecked && BrowserUtil.checkPackage(this, "com.adobe.flashplayer"))
			{
				DialogParams dialog = BrowserUtil.createDialogParams(this);
				dialog.title = getString(R.string.setting_flash);
				dialog.message = getString(R.string.setting_flash_warning);
				dialog.positiveText = getString(R.string.confirm);
				com.lb.library.dialog.DialogUtil.showDialog(this, dialog);
			} else
			{
				BrowserPreferences.getInstance().putBoolean("prisario_web_flash", isChecked);
				preferenceChanged = true;
			}
			break;
		case R.id.setting_save_password:
			BrowserPreferences.getInstance().putBoolean("prisario_save_password", isChecked);
			break;
		case R.id.setting_exit_clear:
			BrowserSettings.getInstance().setExitClear(isChecked);
			break;
		case R.id.setting_restore_last:
			BrowserPreferences.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
			break;
		case R.id.setting_restore_last_private:
			BrowserPreferences.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
			break;
		case R.id.setting_enable_js:
			BrowserPreferences.getInstance().putBoolean("prisario_js_enable", isChecked);
			break;
		case R.id.setting_enable_cookies:
			BrowserPreferences.getInstance().putBoolean("prisario_cookies_enable", isChecked);
			CookieUtil.setCookiesEnabled(this, isChecked);
			break;
		case R.id.setting_enable_window:
			BrowserPreferences.getInstance().putBoolean("prisario_window_enable", isChecked);
			preferenceChanged = true;
			break;
		case R.id.delete_apk_after_installed:
			BrowserSettings.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.setting_brightness:
			showBrightnessDialog();
			break;
		case R.id.notification_search_bar:
			Intent intent = new Intent(this, NotificationActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_screen_orientation:
			showScreenOrientationDialog();
			break;
		case R.id.setting_quick_page_flip:
			showQuickPageFlipDialog();
			break;
		case R.id.hide_tool_bar_mode:
			showHideToolBarModeDialog();
			break;
		case R.id.auto_on_night_layout:
			if (nightTimeDialog == null)
			{
				nightTimeDialog = new TimeSettingDialog(this);
			}
			// Time dialogs are built once and reused, but the time is reread from storage and a
			// new listener is set on every open. Each showing therefore starts from the stored
			// value, not from the last edit.
			nightTimeDialog.setTime(BrowserSettings.getInstance().getLong("prisario_night_on_time", 19 * 60L));
			nightTimeDialog.setOnTimeSetListener(new NightTimeSetListener(this));
			nightTimeDialog.show();
			break;
		case R.id.auto_on_day_layout:
			if (dayTimeDialog == null)
			{
				dayTimeDialog = new TimeSettingDialog(this);
			}
			dayTimeDialog.setTime(BrowserSettings.getInstance().getLong("prisario_day_on_time", 7 * 60L));
			dayTimeDialog.setOnTimeSetListener(new DayTimeSetListener(this));
			dayTimeDialog.show();
			break;
		case R.id.setting_clear_cookies:
			DialogParams dialog3 = BrowserUtil.createDialogParams(this);
			dialog3.title = getString(R.string.delete);
			dialog3.message = getString(R.string.clear_data_cookies) + getString(R.string.question_mark);
			dialog3.negativeText = getString(R.string.cancel);
			dialog3.positiveText = getString(R.string.confirm);
			dialog3.positiveListener = new ClearCookiesListener(this);
			com.lb.library.dialog.DialogUtil.showDialog(this, dialog3);
			break;
		case R.id.setting_clear_data:
			DialogParams dialog2 = BrowserUtil.createDialogParams(this);
			dialog2.title = getString(R.string.delete);
			dialog2.message = getString(R.string.clear_data_cache) + getString(R.string.question_mark);
			dialog2.negativeText = getString(R.string.cancel);
			dialog2.positiveText = getString(R.string.confirm);
			dialog2.positiveListener = new ClearDataListener(this);
			com.lb.library.dialog.DialogUtil.showDialog(this, dialog2);
			break;
		case R.id.setting_default_browser_layout:
			startActivity(new Intent(this, DefaultBrowserActivity.class));
			break;
		case R.id.privacy_policy:
			if (privacyPolicyDialog == null)
			{
				privacyPolicyDialog = new PrivacyPolicyDialog(this);
			}
			privacyPolicyDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (privacyPolicyDialog != null && privacyPolicyDialog.isShowing())
		{
			privacyPolicyDialog.onConfigurationChanged(newConfig);
		}
		if (nightTimeDialog != null && nightTimeDialog.isShowing())
		{
			nightTimeDialog.onConfigurationChanged(newConfig);
		}
		if (dayTimeDialog != null && dayTimeDialog.isShowing())
		{
			dayTimeDialog.onConfigurationChanged(newConfig);
		}
	};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume()
	{
		// Runs on every return to the screen, so the default-browser switch reflects any change
		// made in DefaultBrowserActivity or in system settings.
		super.onResume();
		resumed = true;
		boolean showDefault = true;
		// From API 24 the default-browser row is always shown. Below that, the choice depends on
		// the uppercased manufacturer and brand, matched either exactly or as a substring of a
		// fixed list of names.
		if (!com.lb.library.SdkUtil.isAtLeast(24))
		{
			String model = Build.MANUFACTURER.toUpperCase();
			String brand = Build.BRAND.toUpperCase();
			if ("HUAWEI".equalsIgnoreCase(model) || "HUAWEI".equalsIgnoreCase(brand))
			{
				// For this manufacturer, the row appears only when BrowserUtil.getEmuiVersion()
				// returns more than 4.
				showDefault = BrowserUtil.getEmuiVersion() > 4;
			} else if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(model)
					|| "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand))
			{
				// Devices matching the fixed list keep the row; every other manufacturer hides it.
				showDefault = true;
			} else if ("OPPO".equalsIgnoreCase(model) || "OPPO".equalsIgnoreCase(brand))
			{
				showDefault = false;
			} else
			{
				showDefault = false;
			}
		}
		if (showDefault)
		{
			defaultBrowserLayout.setVisibility(View.VISIBLE);
			defaultBrowserLine.setVisibility(View.VISIBLE);
			String defaultBrowser = BrowserUtil.getDefaultBrowser(this);
			// Checked when the default browser's package equals this app's package name. The
			// switch has no change listener, so tapping the row is the only way to act on it.
			defaultBrowserSwitch.setChecked(getPackageName().equals(defaultBrowser));
		} else
		{
			defaultBrowserLayout.setVisibility(View.GONE);
			defaultBrowserLine.setVisibility(View.GONE);
		}
	}
}
