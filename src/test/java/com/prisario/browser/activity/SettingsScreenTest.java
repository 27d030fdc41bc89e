/*
 * Tests the settings screen under Robolectric, opening it as a user does from a page in
 * MainActivity, then driving rows, switches, dialogs and sub-screens and checking the effect on
 * the main screen, the current web view or the stores. Robolectric does not launch started
 * activities itself; openSettings, follow and the request-code checks take each intent the code
 * fired and build the next activity from it, and backToMain hands the settings result back to
 * main. Helpers tap views with the pressed state set, pick popup rows by index, press a dialog's
 * last plain button and poll background work. After each test, singleton instances are nulled by
 * reflection so the next test builds its own.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.browser.ui.AppState;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;

/** Settings as the main menu opens it: each row or switch changes what the browser does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingsScreenTest {

    /**
     * Set by openSettings and used afterwards to check what the settings did to the main screen;
     * each test calls openSettings once.
     */
    private MainActivity main;
    /**
     * The intent main used to start settings; backToMain needs it to deliver the result as the
     * answer to that same request.
     */
    private Intent settingsIntent;

    /** Drops the singletons holding this test's preferences and databases, so later tests start clean. */
    @org.junit.After
    public void dropSingletons() throws Exception {
        // Each class must declare a static field named "instance"; getDeclaredField throws
        // otherwise and teardown fails. Nulling it drops the object this test used.
        for (Class<?> type : new Class<?>[]{app.browser.AppPreferences.class, BookmarkDatabase.class, app.data.BrowserDatabase.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second; used after each step that posts work
        // back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the app on a page, then main menu, Settings. */
    private SettingActivity openSettings() {
        // The app opens on a page, so settings are reached while a web view is current.
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        start.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        // Opens the main menu; its Settings item is taken from the newest dialog, so no other
        // dialog may appear between these lines.
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.settingItem).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Settings must be started for a result under request code 200; backToMain answers that
        // request.
        assertEquals(200, started.requestCode);
        settingsIntent = started.intent;
        return Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
    }

    /** Leaves the settings the way Back does and hands the result to the main screen. */
    private void backToMain(SettingActivity settings) {
        // Back finishes the screen (a robolectric root activity would only move its task back).
        settings.finish();
        // Passes the result code and data the settings screen set before finishing back under the
        // original intent, as the system would.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    /** Builds the screen the activity asked for, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if nothing was started, then if the started screen is of another class.
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A user's tap: the view is pressed while it is clicked. */
    private static void tap(View view) {
        // Pressed only around the click, so an isPressed() check inside the listener reads true as
        // for a finger tap, and the view ends unpressed.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static void pickFromPopup(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Expects the popup's content to be a ViewGroup whose first child holds the rows in order;
        // index 2 is the third row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(index).performClick();
        idle();
    }

    /** The last button of a dialog built by DialogHelper is its positive one. */
    private static void confirm(Dialog dialog) {
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // Takes the last plain button in depth-first order; a dialog with none throws
        // IndexOutOfBoundsException.
        buttons.get(buttons.size() - 1).performClick();
        idle();
    }

    private static void collectButtons(View view, java.util.List<View> buttons) {
        // CompoundButton extends Button, so check boxes and switches are left out and only push
        // buttons count.
        if (view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton)) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /**
     * Runs in a French locale so the locale checks below can tell whether a switch changes the
     * configuration's language.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void switchesChangeHowPagesLoad() {
        SettingActivity settings = openSettings();
        android.widget.CompoundButton sideSlip = settings.findViewById(ViewIds.sideSlipSwitch);
        tap(sideSlip);
        // The side-slip tap leaves the French locale in place.
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap(settings.findViewById(ViewIds.nightModeSwitch));
        // After the night-mode switch the configuration's first locale is expected to be English.
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap(settings.findViewById(ViewIds.jsSwitch));
        tap(settings.findViewById(ViewIds.webZoomSwitch));
        tap(settings.findViewById(ViewIds.windowSwitch));
        tap(settings.findViewById(ViewIds.savePasswordSwitch));
        tap(settings.findViewById(ViewIds.cookiesSwitch));
        // Made visible by hand so that turning flip-top off can be seen hiding it.
        main.findViewById(ViewIds.top_list_flip).setVisibility(View.VISIBLE);
        android.widget.CompoundButton flipTop = settings.findViewById(ViewIds.flipTopSwitch);
        // Turned on first if off, so the next tap always turns it off.
        if (!flipTop.isChecked()) {
            tap(flipTop);
        }
        tap(flipTop);
        idle();
        assertEquals(View.GONE, main.findViewById(ViewIds.top_list_flip).getVisibility());
        backToMain(settings);

        WebSettings page = AppState.getInstance().getCurrentWebView().getSettings();
        // Expected web view and cookie settings after these taps and the return to main.
        assertFalse(page.getJavaScriptEnabled());
        assertFalse(page.supportZoom());
        assertTrue(page.supportMultipleWindows());
        assertFalse(page.getSaveFormData());
        assertFalse(CookieManager.getInstance().acceptCookie());

        // A sideways fling goes back only while side-slip is on.
        org.robolectric.shadows.ShadowWebView shadowPage = shadowOf(AppState.getInstance().getCurrentWebView());
        shadowPage.pushEntryToHistory("https://example.com/a");
        shadowPage.pushEntryToHistory("https://example.com/b");
        shadowPage.setCanGoBack(true);
        // Down at (100, 300), up at (500, 310): 400 px right and 10 px down in 100 ms, flung at
        // 2000 px/s horizontally.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 500, 310, 0);
        new app.browser.SideSlipGestureListener(main).onFling(down, up, 2000, 0);
        // Side-slip's final state is read rather than assumed: one goBack when on, none when off.
        assertEquals(sideSlip.isChecked() ? 1 : 0, shadowPage.getGoBackInvocations());
    }

    @Test
    public void toolbarHidingAndScrollBarModesReachTheMainScreen() {
        SettingActivity settings = openSettings();
        // Picking the third scroll-bar mode is expected to hide fab2 on main.
        settings.findViewById(ViewIds.scrollBarItem).performClick();
        pickFromPopup(2);
        assertEquals(View.GONE, main.findViewById(ViewIds.fab2).getVisibility());

        settings.findViewById(ViewIds.hideToolBarItem).performClick();
        pickFromPopup(2);
        com.google.android.material.appbar.AppBarLayout.LayoutParams bar =
                (com.google.android.material.appbar.AppBarLayout.LayoutParams)
                        ((ViewGroup) main.findViewById(ViewIds.appbar)).getChildAt(0).getLayoutParams();
        // Zero scroll flags on the app bar's first child mean it no longer scrolls away with the
        // page.
        assertEquals(0, bar.getScrollFlags());
    }

    @Test
    public void quickFlipIsTurnedOnWithTheChosenMode() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.quickFlipItem).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The quick-flip screen is request 400; the test builds it, finishes it and delivers
        // RESULT_OK itself.
        assertEquals(400, started.requestCode);
        QuickFlipSettingActivity flip = Robolectric.buildActivity(QuickFlipSettingActivity.class, started.intent).setup().get();
        android.widget.CompoundButton enable = flip.findViewById(ViewIds.quickFlipSwitch);
        // Turned on only if off, so this tap cannot turn it off.
        if (!enable.isChecked()) {
            tap(enable);
        }
        flip.findViewById(ViewIds.quickFlipOptionThree).performClick();
        flip.finish();
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Option three is expected to show label index 3 on the settings row once the result is
        // back.
        assertEquals(settings.getString(QuickFlipSettingActivity.flipLabelIds[3]),
                ((android.widget.TextView) settings.findViewById(ViewIds.quickFlipText)).getText().toString());
        backToMain(settings);
        // Reads main's private adBannerController, a PageFlipController, and its private
        // buttonBar, expected visible once quick flip is on.
        java.lang.reflect.Field controller = MainActivity.class.getDeclaredField("adBannerController");
        controller.setAccessible(true);
        java.lang.reflect.Field bar = controls.PageFlipController.class.getDeclaredField("buttonBar");
        bar.setAccessible(true);
        assertEquals(View.VISIBLE, ((View) bar.get(controller.get(main))).getVisibility());
    }

    @Test
    public void nightScheduleReachesTheMainScreen() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.nightModeItem).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The night-mode screen is request 2000; its switches reach main without any result being
        // returned.
        assertEquals(2000, started.requestCode);
        NightModeActivity night = Robolectric.buildActivity(NightModeActivity.class, started.intent).setup().get();
        tap(night.findViewById(ViewIds.nightModeSwitch));
        idle();

        // Main's private nightModeScheduled flag, expected set by the schedule switch.
        java.lang.reflect.Field scheduled = MainActivity.class.getDeclaredField("nightModeScheduled");
        scheduled.setAccessible(true);
        assertTrue(scheduled.getBoolean(main));

        tap(night.findViewById(ViewIds.followSystemSwitch));
        idle();
        assertTrue(app.settings.ThemeManager.getInstance().isFollowingSystem());

        // The brightness row: an own level, taken by the main screen when it has focus again.
        settings.findViewById(ViewIds.brightnessItem).performClick();
        Dialog brightness = ShadowDialog.getLatestDialog();
        android.widget.CompoundButton followSystem = brightness.findViewById(ViewIds.followSystemCheckBox);
        // Unchecks following the system, so the seek bar's own level is used.
        if (followSystem.isChecked()) {
            followSystem.performClick();
        }
        ((android.widget.SeekBar) brightness.findViewById(ViewIds.brightnessSeekBar)).setProgress(51);
        // Progress 51 is expected to come out as a window brightness of 0.2 (51/255), within 0.01.
        confirm(brightness);
        // The level is taken when main regains window focus, so focus is dispatched by hand.
        main.findViewById(ViewIds.main_container).dispatchWindowFocusChanged(true);
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void clearDataNowClearsTheCheckedKinds() {
        BookmarkDatabase.getInstance().insertHistoryEntry(UserHistoryItem.create("A", "https://example.com/a"));
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        SettingActivity settings = openSettings();
        CustomWebView page = AppState.getInstance().getCurrentWebView();
        settings.findViewById(ViewIds.clearDataItem).performClick();
        ClearDataActivity clear = follow(settings, ClearDataActivity.class);
        // History is unticked, so it stays; tabs and cookies are ticked by default.
        clear.findViewById(ViewIds.userHistoryLayout).performClick();
        clear.findViewById(ViewIds.clearButton).performClick();
        // Clearing asks first; confirm presses the dialog's last button.
        confirm(ShadowDialog.getLatestDialog());

        assertFalse(BookmarkDatabase.getInstance().getHistory().isEmpty());
        assertTrue(CookieManager.getInstance().getCookie("https://example.com") == null);
        // At most one tab is left, and the current web view is a new object, not the page opened
        // earlier.
        assertTrue(AppState.getInstance().getTabCount() <= 1);
        assertTrue(page != AppState.getInstance().getCurrentWebView());
    }

    @Test
    public void clearOnExitClearsHistoryWhenTheAppCloses() {
        BookmarkDatabase.getInstance().insertHistoryEntry(UserHistoryItem.create("A", "https://example.com/a"));
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.clearOnExitItem).performClick();
        idle();
        // The clear-on-exit row shows a dialog fragment tagged "ClearDataDialog"; the idle above
        // lets its transaction run so findFragmentByTag returns it.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ClearDataDialog");
        View content = dialog.getView();
        content.findViewById(ViewIds.userHistoryItem).performClick();
        content.findViewById(ViewIds.confirmButton).performClick();
        idle();
        assertTrue(((android.widget.CompoundButton) settings.findViewById(ViewIds.clearOnExitSwitch)).isChecked());
        backToMain(settings);

        // Confirming the choice clears nothing yet; history should go only when the app closes.
        assertFalse(BookmarkDatabase.getInstance().getHistory().isEmpty());
        // Back from home asks whether to exit; its positive button closes the app and the history
        // is then expected to be empty.
        AppState.getInstance().goHome();
        idle();
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BookmarkDatabase.getInstance().getHistory().isEmpty());
    }

    @Test
    public void ignoredSslErrorsAreTheOnesThePageSkips() {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.ignoreSslItem).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement row is checked before confirming, after which the option screen opens.
        agreement.findViewById(ViewIds.ignoreSslAgreeRow).performClick();
        confirm(agreement);
        IgnoreSSLErrorActivity ssl = follow(settings, IgnoreSSLErrorActivity.class);
        // With option 2 chosen, an expired-certificate error on the page should be passed.
        ssl.findViewById(ViewIds.ssl_option2_item).performClick();
        ssl.finish();

        CustomWebView page = AppState.getInstance().getCurrentWebView();
        boolean[] proceeded = new boolean[1];
        // Records proceed(); cancel() does nothing, so proceeded stays false unless the page's
        // client proceeds.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        };
        // Calls the web view client directly with an SSL_EXPIRED error and no certificate.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://example.com/a"));
        assertTrue(proceeded[0]);
    }

    @Test
    public void notificationSearchBarIsShownInItsStyle() {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.notificationItem).performClick();
        NotificationActivity screen = follow(settings, NotificationActivity.class);
        android.widget.CompoundButton on = screen.findViewById(ViewIds.notificationSwitch);
        // Turned off first if on, so the next tap always turns it on.
        if (on.isChecked()) {
            tap(on);
        }
        tap(on);
        // After the alternate style is chosen, a notification is expected to be posted.
        screen.findViewById(ViewIds.notificationTypeAlternate).performClick();
        idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Runs background tasks and the main looper until check holds (at most 5 s). */
    private static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Checks once before sleeping, so a condition already true costs no wait; then up to 250
        // polls of 20 ms, 5 s in all, failing if still false.
        boolean done = check.getAsBoolean();
        for (int i = 0; i < 250 && !done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            done = check.getAsBoolean();
        }
        assertTrue(done);
    }

    @Test
    public void defaultBrowserPromptFallsBackToTheHelperScreen() {
        SettingActivity settings = openSettings();
        // Makes the browser role available so tapping the row starts the system role prompt,
        // request 301.
        shadowOf(settings.getSystemService(android.app.role.RoleManager.class)).addAvailableRole("android.app.role.BROWSER");
        settings.findViewById(ViewIds.defaultBrowserItem).performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(301, prompt.requestCode);
        // Dismissed at once, as when the system does not show the prompt.
        shadowOf(settings).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);

        // After the cancelled prompt, the helper screen is started, and its button starts another
        // activity for a result.
        DefaultBrowserActivity helper = follow(settings, DefaultBrowserActivity.class);
        helper.findViewById(ViewIds.default_browser_button).performClick();
        assertNotNull(shadowOf(helper).getNextStartedActivityForResult());
    }

    @Test
    public void appChosenForLinksIsStored() {
        // Installs an enabled package labelled "Chrome" so the app chooser has a row for it.
        android.content.pm.PackageInfo chrome = new android.content.pm.PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new android.content.pm.ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        chrome.applicationInfo.enabled = true;
        chrome.applicationInfo.nonLocalizedLabel = "Chrome";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chrome);

        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.defaultAppItem).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The row tagged 1 is expected to be that package's; the stored package and the row's
        // label confirm the pick.
        View chromeRow = chooser.getWindow().getDecorView().findViewWithTag(1);
        chromeRow.performClick();
        confirm(chooser);

        assertEquals("com.android.chrome", app.store.PrefsManager.getInstance().getDefaultBrowserPackage());
        assertEquals("Chrome", ((android.widget.TextView) settings.findViewById(ViewIds.defaultAppText)).getText().toString());
    }

    @Test
    public void pickedStorageFolderBecomesTheDownloadFolder() {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.storagePathItem).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(401, picker.requestCode);
        // A document tree URI as the folder picker (request 401) would return; it is expected to
        // be stored unchanged, compared as a string.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMyDownloads");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(tree.toString(), app.config.DownloadConfig.getInstance().getFolderUri());
    }

    /**
     * Runs action with the background executor's work done on this thread: robolectric gives
     * threads other than its main one no display.
     */
    private static void onMainThread(Runnable action) throws Exception {
        // Swaps the BackgroundExecutor singleton's private executor for one that runs each command
        // at once on the calling thread; its other methods are inert stubs.
        java.lang.reflect.Field field = executor.BackgroundExecutor.class.getDeclaredField("executor");
        field.setAccessible(true);
        Object pool = field.get(executor.BackgroundExecutor.getInstance());
        field.set(executor.BackgroundExecutor.getInstance(), new java.util.concurrent.AbstractExecutorService() {
            public void execute(Runnable command) { command.run(); }
            public void shutdown() { }
            public java.util.List<Runnable> shutdownNow() { return java.util.Collections.emptyList(); }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, java.util.concurrent.TimeUnit unit) { return true; }
        });
        // The original pool is restored in finally, so a failing action does not leave later tests
        // running inline.
        try {
            action.run();
        } finally {
            field.set(executor.BackgroundExecutor.getInstance(), pool);
        }
    }

    @Test
    public void feedbackIsSentAsAnEmail() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.feedbackItem).performClick();
        ActivityFeedback feedback = follow(settings, ActivityFeedback.class);
        ((ViewGroup) feedback.findViewById(net.fast.web.browser.R.id.flow_feedback_tags)).getChildAt(0).performClick();
        View submit = feedback.findViewById(net.fast.web.browser.R.id.submit_btn);
        android.widget.EditText text = feedback.findViewById(net.fast.web.browser.R.id.edit_text);
        text.setText("slow");
        // "slow" leaves submit disabled, while the longer text below enables it.
        assertFalse(submit.isEnabled());
        text.setText("Pages load slowly");
        assertTrue(submit.isEnabled());
        // A photo: the add slot opens the picker, and the picked image is attached.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        // Three arbitrary bytes: only the file's name is checked, once it comes back attached.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        androidx.recyclerview.widget.RecyclerView photos = feedback.findViewById(net.fast.web.browser.R.id.feedback_list);
        // A RecyclerView creates no child views until measured and laid out, so getChildAt(0), the
        // add slot, would be null without these lines.
        photos.measure(1000, 1000);
        photos.layout(0, 0, 1000, 1000);
        photos.getChildAt(0).findViewById(app.res.value.IdRes.photoAdd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        // The image picker is request 12309; its result is delivered inside onMainThread so the
        // attach work runs on the test's thread.
        assertEquals(12309, picker.requestCode);
        onMainThread(() -> shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
        idle();

        Intent[] sent = new Intent[1];
        // Submit's background work also runs inline; the chooser is then polled for.
        onMainThread(() -> submit.performClick());
        waitFor(() -> {
            // Each call takes the next started intent, so intents other than the chooser are
            // passed over while polling.
            Intent next = shadowOf(feedback).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                sent[0] = next;
            }
            return sent[0] != null;
        });
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pages load slowly"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Category : "));
        java.util.ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.get(0).toString().endsWith("shot.png"));

        // Back from the mail app, the finish dialog shows.
        shadowOf(feedback).receiveResult(sent[0], Activity.RESULT_OK, null);
        idle();
        boolean finishShown = false;
        // The finish dialog is found among the feedback screen's fragments by type.
        for (androidx.fragment.app.Fragment fragment : feedback.getSupportFragmentManager().getFragments()) {
            finishShown |= fragment instanceof app.dialog2.FinishActivityDialog;
        }
        assertTrue(finishShown);
    }

    @Test
    public void privacyPolicyHelpAndShareOpen() {
        SettingActivity settings = openSettings();
        settings.findViewById(ViewIds.privacyPolicyItem).performClick();
        // follow asserts the privacy policy screen was started.
        follow(settings, QQPrivacyPolicyActivity.class);

        settings.findViewById(ViewIds.helpItem).performClick();
        // Help shows a dialog, not a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        settings.findViewById(ViewIds.shareItem).performClick();
        // The share row starts a chooser whose wrapped intent's text contains the app's package
        // name.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));
    }
}
