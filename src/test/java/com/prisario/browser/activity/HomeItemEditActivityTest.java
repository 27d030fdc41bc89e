/*
 * Exercises the home-card edit screen on its own. It renames the first card through its edit
 * dialog and then deletes the first card. It then checks the stored home pages, the list and the
 * screen's result code. waitFor polls the main looper, layout forces a measure and layout pass so
 * the list has child views to click, and confirm taps a dialog's last button.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fast.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.BrowserDatabase;
import homepage.HomePageItem;

/** The home-card edit screen (a card's long-press menu, Edit): rename a card and delete one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeItemEditActivityTest {

    /**
     * Polls up to 100 times, each round a 20 ms sleep and a main-looper idle, about 2 seconds in
     * all, then asserts once more so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures the window at a fixed 1080 by 1920 and lays it out, so the list creates child
        // views that getChildAt(0) can return.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The dialog's last button, its positive one. */
    private static void confirm(Dialog dialog) {
        List<View> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // Buttons are gathered depth first, visible or not; the last one is taken as the positive
        // button, and an empty list would throw here.
        buttons.get(buttons.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectButtons(View view, List<View> out) {
        if (view instanceof Button) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * True when any stored home page has exactly this title.
     */
    private static boolean stored(String title) {
        for (Object item : BrowserDatabase.getInstance().getHomePages()) {
            if (title.equals(((HomePageItem) item).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCardIsRenamedAndAnotherDeleted() throws Exception {
        // Card count before any change; the delete step expects one fewer.
        int cards = BrowserDatabase.getInstance().getHomePages().size();
        HomeItemEditActivity screen = Robolectric.buildActivity(HomeItemEditActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == cards);
        layout(screen);

        list.getChildAt(0).findViewById(R.id.home_item_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.home_item_title_edit)).setText("Renamed");
        confirm(edit);
        assertFalse(edit.isShowing());
        assertTrue(stored("Renamed"));

        // Laid out again so the list's children reflect the rename before the next click.
        layout(screen);
        // The first card is the renamed one, so after deleting it no stored page is titled
        // Renamed.
        list.getChildAt(0).findViewById(R.id.home_item_delete).performClick();
        confirm(ShadowDialog.getLatestDialog());
        waitFor(() -> BrowserDatabase.getInstance().getHomePages().size() == cards - 1);
        assertEquals(cards - 1, list.getAdapter().getItemCount());
        assertFalse(stored("Renamed"));
        // After its edits the screen leaves RESULT_OK for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
