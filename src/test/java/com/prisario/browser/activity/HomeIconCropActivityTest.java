/*
 * Checks that a home card's change-image action crops a picked picture onto the card and into
 * storage. The test launches the main screen through ThemeActivityTest helpers and finds the first
 * card whose view type is 3. It opens that card's long-press popup and picks the change-image row,
 * then lets pickAndCrop drive HomeIconCropActivity with a cyan picture. Finally it checks the
 * cropped file, the adapter's item at the same position and the stored home page with the same id.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import net.fast.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.data.BrowserDatabase;
import app.resids.ViewIds;
import homepage.HomePageItem;

/** A home card's "change image": pick a picture, crop it in HomeIconCropActivity, see it on the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeIconCropActivityTest {

    @Before
    public void freshInstall() throws Exception {
        // Starts each run from ThemeActivityTest's fresh state.
        ThemeActivityTest.freshStart();
    }

    @Test
    public void changeImageCropsThePictureOntoTheCard() throws Exception {
        MainActivity main = ThemeActivityTest.launchMain();
        RecyclerView cards = main.findViewById(ViewIds.homeRecyclerView);
        // A one-element array lets the polling lambda store the view it finds, since the locals it
        // captures must be effectively final.
        View[] card = new View[1];
        ThemeActivityTest.waitFor(() -> {
            for (int i = 0; i < cards.getChildCount() && card[0] == null; i++) {
                int position = cards.getChildAdapterPosition(cards.getChildAt(i));
                if (position >= 0 && cards.getAdapter().getItemViewType(position) == 3) {
                    card[0] = cards.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        // The adapter position is kept because the same position is read again after the crop to
        // see the new image.
        int position = cards.getChildAdapterPosition(card[0]);
        HomePageItem item = (HomePageItem) main.getTabManagerView().getHomePageView().adapter.getItem(position);

        card[0].performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) ThemeActivityTest.findText(menu.getContentView(), main.getString(R.string.changeImage)).getParent()).performClick();

        File icon = ThemeActivityTest.pickAndCrop(main, ThemeActivityTest.pickedPicture(main, Color.CYAN), HomeIconCropActivity.class);
        assertTrue(ThemeActivityTest.isPictureOf(icon, Color.CYAN));
        assertEquals(icon.getPath(), ((HomePageItem) main.getTabManagerView().getHomePageView().adapter.getItem(position)).getImageUrl());
        boolean stored = false;
        for (Object page : BrowserDatabase.getInstance().getHomePages()) {
            // Scans every stored page; only a page with the card's id and the cropped file's path
            // sets the flag.
            stored |= ((HomePageItem) page).getId() == item.getId() && icon.getPath().equals(((HomePageItem) page).getImageUrl());
        }
        assertTrue(stored);
    }
}
