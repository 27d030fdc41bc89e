package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okserver.model.ProgressExtra1;
import com.prisario.browser.activity.App;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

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

import app.adapter.DownloadViewHolder;
import app.browser.AppPreferences;
import app.config.DownloadConfig;
import app.download.DownloadDao;
import app.download.DownloadManager2;
import app.download.DownloadTestSupport;
import app.download.queue.DownloadQueue;
import app.model.DownloadRecord;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.store.StoreTestSupport;

/** The downloads list as the main menu opens it, over finished downloads stored in the task table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DownloadListFragmentTest {
    private File folder;
    private DownloadActivity activity;

    @After
    public void tearDown() {
        DownloadTestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshSingletons(AppPreferences.class);
        DownloadTestSupport.freshStart();
        folder = new File(DownloadConfig.getInstance().getFolder());
        // c.apk is a real (empty) app package, org.example.installed.
        byte[] apk = Files.readAllBytes(new File(getClass().getResource("installed.apk").toURI()).toPath());
        DownloadDao.saveTasks(Arrays.asList(finished("a.png", "image/png", new byte[600], 1000),
                finished("b.txt", "text/plain", new byte[700], 3000), finished("c.apk", "application/vnd.android.package-archive", apk, 2000)));
        // As at the app's start: the stored tasks are handed to the download queue.
        DownloadManager2.getInstance().resumeTasks();
        waitFor(() -> DownloadQueue.getInstance().findByTag("http://127.0.0.1/c.apk_2000") != null);
    }

    private DownloadRecord finished(String name, String mime, byte[] bytes, long date) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), bytes);
        DownloadRecord record = new DownloadRecord();
        record.tag = "http://127.0.0.1/" + name + "_" + date;
        record.url = "http://127.0.0.1/" + name;
        record.folder = folder.getPath();
        record.fileName = name;
        record.filePath = file.getPath();
        record.totalSize = bytes.length;
        record.downloadedSize = bytes.length;
        record.progress = 1f;
        record.status = 5;
        record.date = date;
        ProgressExtra1 extra = new ProgressExtra1(record.tag);
        extra.mMimeType = mime;
        record.extra = extra;
        return record;
    }

    private DownloadListFragment openDownloads() throws Exception {
        MainActivity main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.downloadItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = DownloadTestSupport.launch(DownloadActivity.class, shadowOf(main).getNextStartedActivity());
        DownloadListFragment fragment = (DownloadListFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadStyleAFragment");
        waitFor(() -> fragment.getDownloadAdapter().getTaskCount() == 3);
        return fragment;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> shownNames(DownloadListFragment fragment) {
        List<String> names = new ArrayList<>();
        for (Object task : fragment.getDownloadAdapter().getAllTasks()) {
            names.add(((DownloadRecord) task).fileName);
        }
        return names;
    }

    private DownloadViewHolder row(String name) {
        RecyclerView list = activity.findViewById(ViewIds.downloadList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof DownloadViewHolder && name.equals(((DownloadViewHolder) holder).task.fileName)) {
                return (DownloadViewHolder) holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row at index in the popup menu shown last. */
    private static void choosePopupItem(int index) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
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
    public void aNameLongerThanTheRenameBoxOpensCut() throws Exception {
        DownloadRecord longName = finished("n".repeat(90) + ".txt", "text/plain", new byte[10], 3000);
        longName.tag = "http://127.0.0.1/b.txt_3000";
        DownloadDao.update(longName);
        openDownloads();

        row(longName.fileName).itemView.findViewById(ViewIds.itemMore).performClick();
        choosePopupItem(2);
        assertEquals("n".repeat(80), ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.FILE_NAME_INPUT)).getText().toString());
    }

    @Test
    public void categoryChipsFilterAndEachSortModeOrdersTheList() throws Exception {
        DownloadListFragment fragment = openDownloads();
        RecyclerView chips = activity.findViewById(ViewIds.categoryList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chips.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 2000, 200);
        assertEquals(3, chips.getChildCount());
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (findText(chips.getChildAt(i), activity.getString(StringRes.fileTypeImage)) != null) {
                chips.getChildAt(i).findViewById(app.res.value.IdRes.fileTypeCard).performClick();
            }
        }
        assertEquals(Arrays.asList("a.png"), shownNames(fragment));

        activity.findViewById(ViewIds.actionReset).performClick();
        String[][] orders = {{"a.png", "b.txt", "c.apk"}, {"b.txt", "a.png", "c.apk"}, {"b.txt", "c.apk", "a.png"}, {"a.png", "c.apk", "b.txt"}};
        for (int mode = 0; mode < 4; mode++) {
            activity.findViewById(ViewIds.actionMore).performClick();
            choosePopupItem(1);
            choosePopupItem(mode);
            List<String> expected = Arrays.asList(orders[mode]);
            waitFor(() -> shownNames(fragment).equals(expected));
        }
        assertEquals("type", AppPreferences.getInstance().getString("prisario_download_sort_by", "date"));
    }

    @Test
    public void rowMenuRenamesAndSharesAnInstalledApkIsDeletedAndSelectedRowsAreDeletedWithTheirFiles() throws Exception {
        DownloadListFragment fragment = openDownloads();

        row("b.txt").itemView.findViewById(ViewIds.itemMore).performClick();
        choosePopupItem(2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ViewIds.FILE_NAME_INPUT)).setText("notes");
        clickText(rename.getWindow().getDecorView(), activity.getString(StringRes.CONFIRM));
        waitFor(() -> shownNames(fragment).contains("notes.txt"));
        assertTrue(new File(folder, "notes.txt").exists());
        assertFalse(new File(folder, "b.txt").exists());

        row("notes.txt").itemView.findViewById(ViewIds.itemMore).performClick();
        choosePopupItem(3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("notes.txt"));

        // Opening an APK with auto-delete on: once that package is installed, the file goes.
        AppPreferences.getInstance().putBoolean2("prisario_auto_delete_apk_after_installed", true);
        row("c.apk").itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("c.apk"));
        // Another app whose package name only begins with the same words leaves the file alone.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.installed.pro")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(folder, "c.apk").exists());
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.installed")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "c.apk").exists());
        assertEquals(Arrays.asList("notes.txt", "a.png"), shownNames(fragment));

        activity.findViewById(ViewIds.actionMore).performClick();
        choosePopupItem(0);
        row("a.png").itemView.performClick();
        row("notes.txt").itemView.performClick();
        activity.findViewById(ViewIds.deleteButton).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(StringRes.confirm));
        assertTrue(shownNames(fragment).isEmpty());
        assertFalse(new File(folder, "a.png").exists());
        assertFalse(new File(folder, "notes.txt").exists());
        assertTrue(DownloadDao.queryAll().isEmpty());
    }
}
