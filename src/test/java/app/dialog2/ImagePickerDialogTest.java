/*
 * Checks the skin picker dialog of MainActivity. It shows by itself on a first launch, Save keeps
 * the tapped skin, and it stays hidden on the next launch. A long press of top_bar reopens it, and
 * Cancel puts back the skin in use when it opened. Its pick button hands over to the host's pick
 * and crop flow, and the cropped picture becomes a custom skin stored in BrowserDatabase. Native
 * graphics mode lets the test draw and check pictures by colour. shownPicker identifies the dialog
 * by its pick button, and loadedSkins waits for the skin rows to appear.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.CropImageActivity;
import com.prisario.browser.activity.ThemeActivityTest;
import com.prisario.browser.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.data.BrowserDatabase;
import app.resids.ViewIds;
import app.settings.ThemeManager;

/** The skin picker the main screen shows on the first launch and on a long press of its top bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerDialogTest {

    @Before
    public void freshInstall() throws Exception {
        // Resets to a first install so the picker shows on the next MainActivity launch.
        ThemeActivityTest.freshStart();
    }

    private static Dialog shownPicker() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The picker is the showing dialog that holds a pickButton; dismissed dialogs stay in
            // the shown list and are skipped.
            if (dialog.isShowing() && dialog.findViewById(ViewIds.pickButton) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static RecyclerView loadedSkins(Dialog picker) throws InterruptedException {
        RecyclerView skins = picker.findViewById(ViewIds.skinList);
        // Waits at most 200 rounds of 20 ms, about four seconds, for two rows; the list is
        // returned even if it is still short, and getChildAt then fails the test.
        for (int i = 0; i < 200 && skins.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return skins;
    }

    @Test
    public void firstLaunchOffersTheSkinsAndSaveKeepsTheTappedOne() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The skin path before any tap, to prove that a tap changes the skin at once.
        String before = ThemeManager.getInstance().getSkinPath();

        Dialog picker = shownPicker();
        assertNotNull(picker);
        RecyclerView skins = loadedSkins(picker);
        // Tapping row 1 applies that skin right away, before Save.
        skins.getChildAt(1).performClick();
        String tapped = ThemeManager.getInstance().getSkinPath();
        assertFalse(before.equals(tapped));
        picker.findViewById(ViewIds.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals(tapped, ThemeManager.getInstance().getSkinPath());

        // Not again on the next start; a long press of the top bar opens it, and Cancel reverts.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownPicker());
        main.findViewById(ViewIds.top_bar).performLongClick();
        picker = shownPicker();
        assertNotNull(picker);
        loadedSkins(picker).getChildAt(0).performClick();
        assertFalse(tapped.equals(ThemeManager.getInstance().getSkinPath()));
        // Cancel restores the skin that was saved, tapped, not the row 0 skin just previewed.
        picker.findViewById(ViewIds.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tapped, ThemeManager.getInstance().getSkinPath());
        assertFalse(picker.isShowing());

        // Its pick button hands over to the host's image picker; the cropped picture becomes the skin.
        main.findViewById(ViewIds.top_bar).performLongClick();
        shownPicker().findViewById(ViewIds.pickButton).performClick();
        // The dialog itself runs no picking; the host activity's pick and crop flow produces the
        // yellow picture file.
        File skin = ThemeActivityTest.pickAndCrop(main, ThemeActivityTest.pickedPicture(main, Color.YELLOW), CropImageActivity.class);
        assertTrue(ThemeActivityTest.isPictureOf(skin, Color.YELLOW));
        assertEquals(skin.getPath(), ThemeManager.getInstance().getSkinPath());
        assertTrue(BrowserDatabase.getInstance().getCustomSkins().contains(skin.getPath()));
    }
}
