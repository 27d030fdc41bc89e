/*
 * Saves two pages through the main screen's more panel, then opens the offline pages screen and
 * walks one list through sorting, search, rename, share, delete and open. A real browser activity
 * drives every step. Because the test web view writes no file, the EventBus subscriber creates
 * each saved file itself and records it in a shared list. That list is the test's own view of what
 * was saved, and tearDown deletes everything in it. Each helper clicks a view and then idles the
 * main looper, so the work the click posts has run before the next assertion.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OfflineWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.FileViewHolder;
import app.browser.ui.AppState;
import app.event.FileSavedEvent;
import app.res.value.StringRes;
import app.download.DownloadTestSupport;
import app.resids.ViewIds;
import net.fast.web.browser.R;

/** Pages saved from the more panel, then handled in the offline pages screen the main menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OfflineFilesFragmentTest {
    /**
     * Files created by onSaved, in save order, plus the renamed file, so tearDown can remove all
     * of them. Index 0 is the first page saved (zulu) and index 1 the second (alpha).
     */
    private final List<File> saved = new ArrayList<>();
    private MainActivity main;
    private OfflineWebActivity offline;

    @Before
    public void setUp() {
        // Saving writes to external storage, so the permission is granted before any activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering here means onSaved receives the FileSavedEvent for every page saved during
        // the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Activities are closed before the files are deleted. A file that appears after the last
        // save is still removed by the loop below.
        DownloadTestSupport.closeAll();
        EventBus.getDefault().unregister(this);
        for (File file : saved) {
            file.delete();
        }
    }

    /** Robolectric's web view writes no archive, so the page is written where it was told to save it. */
    @Subscribe
    public void onSaved(FileSavedEvent event) throws Exception {
        File file = new File(event.path);
        // The first save gets 300 bytes and the later ones 100. The two files therefore differ in
        // size as well as in time, so a change of sort order shows up as a change in the list.
        Files.write(file.toPath(), new byte[saved.isEmpty() ? 300 : 100]);
        // The first file (zulu) gets the older time, 1,000,000 ms, and alpha gets 3,000,000,000
        // ms.
        file.setLastModified(saved.isEmpty() ? 1_000_000L : 3_000_000_000L);
        saved.add(file);
    }

    /**
     * Opens the dialog behind the toolbar's tabs button and clicks one of its items, found by view
     * id.
     */
    private void menu(int item) {
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void savePage(String url) {
        // The URL decides the saved file's name, which the later assertions match, such as
        // alpha.example.mht.
        AppState.getInstance().getCurrentWebView().loadUrl(url);
        menu(ViewIds.moreItem);
        // The latest dialog is now the more panel that menu just opened.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.offlinePage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // The adapter's list is read directly, so the assertions see its current filtered and
        // sorted order without any layout.
        for (Object file : fragment().getAdapter().getFiles()) {
            names.add(((File) file).getName());
        }
        return names;
    }

    private OfflineFilesFragment fragment() {
        // The fragment is looked up by the tag the offline screen registers it under. A different
        // tag would make this return null.
        return (OfflineFilesFragment) offline.getSupportFragmentManager().findFragmentByTag("OfflineWebStyleAFragment");
    }

    private FileViewHolder row(String name) {
        RecyclerView list = offline.findViewById(R.id.recycler_view);
        // A RecyclerView creates no child rows until it is measured and laid out. The 480 by 2000
        // size leaves room for every row these few files need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            FileViewHolder holder = (FileViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (name.equals(holder.file.getName())) {
                return holder;
            }
        }
        // Only rows that are laid out can be matched, so a missing name fails here rather than
        // returning null.
        throw new AssertionError("no row " + name);
    }

    /**
     * Opens a row's overflow popup and clicks its item with the given tag. This test uses 3 for
     * rename, 4 for share and 5 for delete.
     */
    private void rowMenu(String name, int index) {
        row(name).itemView.findViewById(R.id.itemMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toolbarMenu(int item, int popupIndex) {
        offline.findViewById(item).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(popupIndex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(Dialog dialog, String text) {
        // The button is found by its label because the search goes through the dialog's whole view
        // tree.
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text, button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first TextView, button or otherwise, whose text
        // equals the given string exactly. It returns null when nothing matches.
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
    public void savedPagesAreListedSortedSearchedRenamedSharedDeletedAndOpened() throws Exception {
        // Opening a URL at launch gives the main screen a current web view for savePage to load
        // into.
        main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://alpha.example/")));
        // Idling for one second lets the start-up work the launch posted finish before the first
        // save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        savePage("https://zulu.example/");
        savePage("https://alpha.example/");
        assertEquals(2, saved.size());

        menu(ViewIds.offlineItem);
        // The offline screen is launched from the intent the menu item started, because
        // Robolectric does not start it by itself.
        offline = DownloadTestSupport.launch(OfflineWebActivity.class, shadowOf(main).getNextStartedActivity());
        // The initial order puts alpha, the newer and smaller file, before zulu.
        assertEquals(Arrays.asList("alpha.example.mht", "zulu.example.mht"), shownNames());

        toolbarMenu(R.id.menu_more, 1);
        // Clicks the item tagged 1 in whatever popup is latest after the first choice. That second
        // choice reverses the order.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(1).performClick();
        assertEquals(Arrays.asList("zulu.example.mht", "alpha.example.mht"), shownNames());

        offline.findViewById(R.id.menu_search).performClick();
        ((EditText) offline.findViewById(ViewIds.searchInput)).setText("ALPHA");
        assertEquals(Arrays.asList("alpha.example.mht"), shownNames());
        ((EditText) offline.findViewById(ViewIds.searchInput)).setText("");

        rowMenu("alpha.example.mht", 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ViewIds.FILE_NAME_INPUT)).setText("kept");
        confirm(rename, offline.getString(StringRes.CONFIRM));
        // The rename keeps the folder and adds the .mht extension to the typed name kept.
        File kept = new File(saved.get(1).getParentFile(), "kept.mht");
        // Added to saved only so that tearDown deletes the renamed file.
        saved.add(kept);
        assertTrue(kept.exists());
        assertTrue(shownNames().contains("kept.mht"));

        rowMenu("kept.mht", 4);
        Intent share = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Even a single file is shared with ACTION_SEND_MULTIPLE, carrying one stream.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        rowMenu("zulu.example.mht", 5);
        confirm(ShadowDialog.getLatestDialog(), offline.getString(StringRes.CONFIRM));
        // saved.get(0) is zulu, the first page saved, so the delete removed the file on disk as
        // well as the row.
        assertFalse(saved.get(0).exists());
        assertEquals(Arrays.asList("kept.mht"), shownNames());

        row("kept.mht").itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a saved page closes the offline screen and loads the file's URI into the
        // browser's current web view.
        assertTrue(offline.isFinishing());
        assertEquals(Uri.fromFile(kept).toString(), shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());
    }
}
