/*
 * Tests the theme screen opened from the main menu: choosing built-in skins, colours and
 * wallpapers, adding a custom skin through a picker and a crop screen, and switching night mode.
 * Before each test the preference, database and theme singletons are replaced and the app's theme
 * start-up runs again, so each test sees a first launch. The colour actually shown is checked by
 * drawing the whole main screen into a bitmap and reading one pixel of the top bar; results that
 * appear later are polled with waitFor. Several helpers are static and not private, so other tests
 * can reuse the fresh start, launching, picking, cropping and drawing steps.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;


import net.fast.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.browser.AppPreferences;
import app.data.BrowserDatabase;
import app.data.MigrationRunner;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.StoreTestSupport;

/** Skins, colours, wallpapers, custom skins and night mode, from the main menu's theme item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {

    /**
     * Built-in skins, colours and wallpapers are reported by ThemeManager as this prefix followed
     * by the file name.
     */
    private static final String ASSETS = "file:///android_asset/wallpaper/";

    /**
     * The app's start on a fresh install. Robolectric gives each test a new application, but the
     * stores' singletons of earlier tests live on (App.onCreate may have run on them); they are
     * dropped, the preferences emptied, and the theme part of App.onCreate (loading the style, then
     * the migration that marks a first launch) runs again.
     */
    @Before
    public void freshInstall() throws Exception {
        freshStart();
    }

    public static void freshStart() throws Exception {
        // The singletons are dropped first, so the clearing below and initListeners both act on
        // new instances.
        StoreTestSupport.freshSingletons(AppPreferences.class, BrowserDatabase.class, ThemeManager.class);
        // Cleared before initListeners, which loads the style from these preferences.
        AppPreferences.getInstance().getSharedPreferences().edit().clear().commit();
        // initListeners is not public on App, so it is called by reflection on the test's
        // application.
        Method init = App.class.getDeclaredMethod("initListeners");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());
        MigrationRunner.migrate();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms of real time, each running the main-looper work that is due.
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    static MainActivity launchMain() {
        // A plain launcher intent with no url.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static ThemeActivity openThemeScreen(MainActivity main) {
        // The main menu opens as a dialog from the toolbar_tabs button, and the theme item sits
        // inside it.
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.themeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As with the tab screen, Robolectric only records the intent, and the theme screen is
        // built from it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return theme;
    }

    /** A picture as the host's picker hands it back: a content Uri of a PNG of one colour. */
    public static Uri pickedPicture(Activity host, int color) throws Exception {
        // The colour is part of the name, so pictures of different colours do not overwrite each
        // other.
        File picture = new File(host.getFilesDir(), "picked" + color + ".png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless (the quality value does not apply to it), so every pixel keeps the
            // exact colour that isPictureOf later compares.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen receives a content Uri from the app's own FileProvider, the same kind of
        // Uri a real picker returns.
        return FileProvider.getUriForFile(host, "net.fast.web.browser.fileprovider", picture);
    }

    /**
     * Answers the host's image request with the picture, lets the crop screen it then starts (of
     * the given class) crop it with Done and hands its result back; returns the cropped file.
     */
    public static File pickAndCrop(Activity host, Uri picture, Class<? extends CropImageActivity> screen) {
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The host must first ask for content with GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Handing the picture back as the result makes the host start the crop screen for a
        // result.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(screen, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.cropDone).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent goes back to the host as the answer to the crop request,
        // which is how the host gets the cropped image.
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The cropped file is the one named by the crop intent's "output" extra, so the host
        // chooses where the crop writes.
        return new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
    }

    /** Whether the file is a picture of that colour. */
    public static boolean isPictureOf(File file, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Reads only the centre pixel and compares the full ARGB value, alpha included; a file
        // that does not decode gives false.
        return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
    }

    /** The colour the drawn main screen (1080x1920) shows at the top of its top bar, where the skin sits. */
    static int drawnSkin(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Measured and laid out at exactly 1080x1920, so the pixel read does not depend on the
        // emulated display; real pixels need the native graphics mode set on the class.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pixel (540, 4) is the horizontal centre, four pixels below the top edge.
        return bitmap.getPixel(540, 4);
    }

    private static boolean checked(RecyclerView list, int index) {
        // Looks at the check mark of the attached child at that index, so the list must already
        // show that item.
        return list.getChildAt(index).findViewById(ViewIds.check).getVisibility() == View.VISIBLE;
    }

    private static int rootColor(Activity activity) {
        // The first child of the content frame is the layout's root; the cast fails if its
        // background is anything other than a plain colour.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    @Test
    public void pickedSkinColourAndWallpaperRepaintTheMainScreenAndAreKeptAfterARestart() throws Exception {
        MainActivity main = launchMain();
        ThemeActivity theme = openThemeScreen(main);
        RecyclerView skins = theme.findViewById(ViewIds.skinList);
        RecyclerView colors = theme.findViewById(ViewIds.colorList);
        RecyclerView wallpapers = theme.findViewById(ViewIds.wallpaperList);
        // Waits until all three lists are filled: three skins, three colours and two wallpapers.
        waitFor(() -> skins.getChildCount() == 3 && colors.getChildCount() == 3 && wallpapers.getChildCount() == 2);

        skins.getChildAt(1).performClick();
        // The skin path is set as soon as the tap happens; only the repaint and the check mark are
        // waited for.
        assertEquals(ASSETS + "skin_green.png", ThemeManager.getInstance().getSkinPath());
        waitFor(() -> drawnSkin(main) == 0xFF43A047 && checked(skins, 1));

        wallpapers.getChildAt(0).performClick();
        // Choosing a wallpaper also clears the skin's check, so only one selection is marked
        // across the lists.
        waitFor(() -> drawnSkin(main) == 0xFF81D4FA && checked(wallpapers, 0) && !checked(skins, 1));

        colors.getChildAt(2).performClick();
        String teal = ASSETS + "color_teal.png";
        // A colour is stored as a skin path too, which is what the restart check below relies on.
        waitFor(() -> drawnSkin(main) == 0xFF00897B && checked(colors, 2) && !checked(wallpapers, 0));

        // A restart: a new ThemeManager, loaded by the application's start as App.onCreate does.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a new ThemeManager, as a new
        // process would.
        instance.set(null, null);
        Method start = App.class.getDeclaredMethod("initListeners");
        start.setAccessible(true);
        start.invoke(RuntimeEnvironment.getApplication());
        // The new instance gets the teal path back from the saved preferences.
        assertEquals(teal, ThemeManager.getInstance().getSkinPath());
        MainActivity restarted = launchMain();
        waitFor(() -> drawnSkin(restarted) == 0xFF00897B);
    }

    @Test
    public void customSkinIsPickedCroppedAppliedThenAppliedOrDeletedByLongPress() throws Exception {
        MainActivity main = launchMain();
        ThemeActivity theme = openThemeScreen(main);
        RecyclerView skins = theme.findViewById(ViewIds.skinList);
        waitFor(() -> skins.getChildCount() == 3);

        // Adding a skin starts the picker request that pickAndCrop answers.
        theme.findViewById(ViewIds.addSkinButton).performClick();
        File cropped = pickAndCrop(theme, pickedPicture(theme, Color.MAGENTA), CropImageActivity.class);
        assertTrue(isPictureOf(cropped, Color.MAGENTA));
        String skin = cropped.getPath();

        // The cropped file becomes the current skin at once, without a separate apply step.
        assertEquals(skin, ThemeManager.getInstance().getSkinPath());
        // The custom skin appears as a fourth item, checked, and the main screen draws it.
        waitFor(() -> skins.getChildCount() == 4 && checked(skins, 3) && drawnSkin(main) == Color.MAGENTA);

        // Long press on the custom skin: apply it again after another skin was chosen, then delete it.
        skins.getChildAt(0).performClick();
        // A long press opens a dialog of actions; apply makes the custom skin current again.
        skins.getChildAt(3).performLongClick();
        chooseInLatestDialog(theme.getString(R.string.applySkin));
        assertEquals(skin, ThemeManager.getInstance().getSkinPath());

        skins.getChildAt(3).performLongClick();
        // Deleting removes the item from the list and from the database's custom skins.
        chooseInLatestDialog(theme.getString(R.string.deleteSkin));
        waitFor(() -> skins.getChildCount() == 3);
        assertFalse(BrowserDatabase.getInstance().getCustomSkins().contains(skin));
        // Deleting the skin in use goes back to the default built-in skin.
        assertEquals(ASSETS + "skin_blue.png", ThemeManager.getInstance().getSkinPath());
    }

    private static void chooseInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = findText(dialog.getWindow().getDecorView(), text);
        // The label is passed as the message, so a failure names the option that was not found.
        assertNotNull(text, row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog has to close once a choice has been made.
        assertFalse(dialog.isShowing());
    }

    static View findText(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the label, case
        // included; returns null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nightModeFromTheMenuRepaintsEveryOpenScreen() {
        MainActivity main = launchMain();
        ThemeActivity theme = openThemeScreen(main);
        View bottomBar = main.findViewById(ViewIds.bottom_pane_background);
        // By day both the theme screen and the main screen's bottom bar are white.
        assertEquals(Color.WHITE, rootColor(theme));
        assertEquals(Color.WHITE, ((ColorDrawable) bottomBar.getBackground()).getColor());

        // The same menu item runs twice: the first pass turns night mode on, the second turns it
        // off again.
        for (boolean night : new boolean[]{true, false}) {
            // The menu dialog closes after a choice, so it is opened again on each pass.
            main.findViewById(ViewIds.toolbar_tabs).performClick();
            ShadowDialog.getLatestDialog().findViewById(ViewIds.nightItem).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The night background is 0xFF171B21 on every screen.
            int expected = night ? 0xFF171B21 : Color.WHITE;
            assertEquals(night, ThemeManager.getInstance().isNightMode());
            assertEquals(expected, rootColor(theme));
            assertEquals(expected, ((ColorDrawable) bottomBar.getBackground()).getColor());
            // Once the transition is over, the home page paints the night colour over the skin;
            // by day the skin (the default blue) shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // By day the default blue skin, 0xFF1E88E5, shows at the sampled pixel.
            assertEquals(night ? expected : 0xFF1E88E5, drawnSkin(main));
        }
    }
}
