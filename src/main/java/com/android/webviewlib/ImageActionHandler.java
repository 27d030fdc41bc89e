/*
 * Receives hit-test messages from the web view, chooses a context menu from msg.what, and supplies
 * the actions those menus call: copy, open, save, download, share and set as wallpaper. Network
 * and file work runs through TaskBuilder, which computes in doInBackground and then delivers the
 * result to onPostExecute. fetchImageSize and saveImage share state. fetchImageSize records the
 * target's byte length in contentLength and guards it with the sizeRequest counter. The dialog
 * that saveImage opens has its size label filled in when that fetch finishes. The tab manager is
 * held only weakly, so message handling stops once it has been collected.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.text.ClipboardHelper;

import dataurl.DataUrlUtils;

import app.dialog.ActionDialog;

import app.download.DownloadHandler;
import app.download.DownloadManager2;

import menu.DownloadLinkMenu;
import menu.ImageLinkMenu;
import menu.ImageMenu;
import menu.LinkMenu;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;

import util.StorageUtils;
import app.util.ToastUtil;

import app.tabmode.TabIdProvider;
import weblib.ToastMessages;
import app.resids.ViewIds;

/**
 * As a Handler, handleMessage runs on the looper this handler is bound to.
 */
public class ImageActionHandler extends Handler {

    /**
     * Computed once, when the class is first loaded.
     */
    public static final String imageDir;

    static {
        imageDir = StorageUtils.getImageDirectory();
    }

    /**
     * Held weakly so this handler does not keep the tab manager alive. handleMessage and the size
     * callback both give up when it has been collected.
     */
    private final WeakReference activityRef;
    private ActionDialog progressDialog;
    /**
     * -1 means unknown. It is reset at the start of each fetchImageSize call and replaced only by
     * the result of the latest fetch.
     */
    private long contentLength = -1;
    /**
     * Incremented for each size fetch. A result is applied only if its captured number still
     * equals this value.
     */
    private int sizeRequest;
    private HitTestListener listener;

    /**
     * Get an image URL.
     * @param data     Bundle provided by {@link Handler.Callback#handleMessage(Message)}
     * @param result   The result of hit testing on a touched point.
     * @return         Image URL
     */
    public static String getImageUrl(Bundle data, WebView.HitTestResult result) {
        // The hit result's extra comes first and the bundle's "url" is the fallback; getLinkUrl
        // uses the opposite order.
        String url = result.getExtra();
        if (TextUtils.isEmpty(url)) {
            url = (String) data.get("url");
        }
        return url;
    }

    /**
     * Download a file.
     * @param url          The file URL.
     * @param filepath     The local file to be saved under.
     * @param runnable     The callback if downloading proceeds successfully.
     */
    public static void downloadFile(String url, final String filepath, final Runnable runnable) {
        // No context object is passed, so the background body and callback get a null first
        // argument. The background body returns 1 on success and -1 on failure.
        TaskBuilder.create(null)
                .doInBackground(new TaskBody()
                {
                    @Override
                    public Object run(Object p0, TaskContext p1, Object[] p2)
                    {
                        return download((Void)p0, p1, (String[])p2);
                    }
                    
                    public Integer download(Void nullDoNotUse, TaskContext ctx, String... params) {
                        FileOutputStream fos = null;
                        BufferedOutputStream bos = null;
                        InputStream is = null;
                        HttpURLConnection connection = null;
                        try {
                            //create necessary files
                            File savedFile = new File(filepath);
                            // An existing file is overwritten. Otherwise the file is created,
                            // together with its parent directories when they are missing.
                            if (!savedFile.exists()) {
                                File dir = savedFile.getParentFile();
                                if (dir.exists()) {
                                    if (!savedFile.createNewFile()) {
                                        return -1;
                                    }
                                } else {
                                    // If mkdirs fails, creation is skipped. The FileOutputStream
                                    // below then cannot open the path, throws an IOException, and
                                    // the download reports -1.
                                    if (dir.mkdirs() && !savedFile.createNewFile()) {
                                        return -1;
                                    }
                                }
                            }

                            //download file
                            if (params[0].contains("data:image/jpeg;base64,")
                                    || params[0].contains("data:image/png;base64,")
                                    || params[0].contains("data:image/webp;base64,")) {
                                fos = new FileOutputStream(savedFile);
                                bos = new BufferedOutputStream(fos);
                                bos.write(DataUrlUtils.decode(params[0]));
                                bos.flush();
                            } else {
                                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                                connection.connect();

                                // Download the file
                                is = connection.getInputStream();
                                fos = new FileOutputStream(savedFile);

                                int count;
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                byte buffer[] = new byte[1024];
                                while ((count = is.read(buffer)) > 0) {
                                    fos.write(buffer, 0, count);
                                }
                            }
                            return 1;
                        } catch (IOException e) {
                            return -1;
                        } finally {
                            // The buffered stream is closed before fos so its buffered bytes reach
                            // the file first. Close failures are swallowed; buffered data was
                            // already flushed before success was returned.
                            if (bos != null) {
                                try {
                                    bos.flush();
                                    bos.close();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                })
                .onPostExecute(new TaskCallback()
                {
                    @Override
                    public void onResult(Object p0, Object p1)
                    {
                        onDownloaded((Void)p0, (Integer)p1);
                    }
                    
                    public void onDownloaded(Void nullDoNotUse, Integer res) {
                        // The runnable runs only after a successful download, on the post-execute
                        // side of the task.
                        if (res == 1 && runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .execute(new String[]{url});
    }

    /*package*/ ImageActionHandler(WebTabManager webView) {
        // Package-private, so only code in this package creates the handler.
        this.activityRef = new WeakReference<WebTabManager>(webView);
    }

    public void copyImageUrl(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        String url = getImageUrl(data, result);
        ClipboardHelper.copyText(tabManager.activity, url);
        ToastUtil.show(tabManager.activity, ToastMessages.copied);
    }

    public void copyLinkUrl(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        String url = getLinkUrl(data, result);
        ClipboardHelper.copyText(tabManager.activity, url);
        ToastUtil.show(tabManager.activity, ToastMessages.copied);
    }

    public void saveImage(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        String url = getImageUrl(data, result);

        if (url != null) {
            // The bundle URL is parsed with "image/png" as its default type. The current
            // contentLength is passed on and may still be -1 if the size fetch has not returned
            // yet; in that case the fetch callback fills in the dialog's size text later.
            String[] urlArray = DataUrlUtils.parse(url, "image/png");
            progressDialog = DownloadHandler.showDownloadDialog(tabManager.activity,
                    url,
                    urlArray[1],
                    urlArray[0],
                    contentLength);
        }
    }

    public void downloadLink(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        String link = getLinkUrl(data, result);
        if (link != null && !TextUtils.isEmpty(link)) {
            try {
                String[] arr = link.split("\\?")[0].split("/");
                String fileName = "DownloadLink.html";
                if (arr.length > 1) {
                    fileName = arr[arr.length - 1];
                    fileName += ".html";
                }

                // Names of 30 or more characters fall back to the default.
                if (fileName.length() >= 30) {
                    fileName = "DownloadLink.html";
                }
                DownloadManager2.getInstance().startDownload(link, fileName, "text/html");
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public String getLinkUrl(Bundle data, WebView.HitTestResult result) {
        // The bundle's "url" is preferred here, with the hit result's extra as the fallback.
        String url = (String) data.get("url");

        if (TextUtils.isEmpty(url)) {
            url = result.getExtra();
        }
        return url;
    }

    /**
     * The listener is only stored and returned here; nothing in this class calls it.
     */
    public HitTestListener getListener() {
        return listener;
    }

    public void openUrl(Bundle data, WebView.HitTestResult result, WebTabManager tabManager, boolean bNewTab) {
        String url = getLinkUrl(data, result);
        tabManager.openUrl(url, bNewTab);
    }

    /** Opens the link in a new tab behind the current one, which stays in front. */
    public void openUrlInBackground(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        tabManager.replaceTabWithHome(true, true);
        tabManager.openUrlInIndex(getLinkUrl(data, result), false);
    }

    public void openImageUrl(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        String url = getImageUrl(data, result);
        tabManager.openUrl(url, false);
    }

    public void openUrlInDesktopMode(Bundle data, WebView.HitTestResult result, WebTabManager tabManager, boolean System) {
        // The global desktop-mode setting changes only when it differs from the requested value.
        // The link then opens in a new tab, under whatever mode is now set.
        if (TabIdProvider.getInstance().isDesktopMode() != System) {
            TabIdProvider.getInstance().setDesktopMode(System);
        }
        openUrl(data, result, tabManager, true);
    }

    public void fetchImageSize(String url) {
        // The counter is bumped before the empty-URL check, so even an empty URL makes any fetch
        // still in flight stale and its result is ignored.
        contentLength = -1;
        final int request = ++sizeRequest;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Passing this makes the handler the first argument of both the background body and the
        // callback, which use it to check and store the result.
        TaskBuilder.create(this)
                .doInBackground(new TaskBody()
                {
                    @Override
                    public Object run(Object p0, TaskContext p1, Object[] p2)
                    {
                        return fetchSize((ImageActionHandler)p0, p1, (String[])p2);
                    }
                    
                    public Long fetchSize(ImageActionHandler ctx, TaskContext ctx2, String... params) {
                        HttpURLConnection connection = null;
                        long length = -1;
                        try {
                            // A webp data URL's size comes from decoding it locally, with no
                            // connection.
                            if (params[0] != null && params[0].contains("data:image/webp;base64,")) {
                                // Stored on the main thread in onPostExecute.
                                length = DataUrlUtils.getDecodedLength(params[0]);
                            } else {
                                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                                connection.connect();
                                // getContentLengthLong is available from API 24. Older versions
                                // use the int form. Both give -1 when the server sends no length,
                                // and -1 also remains if connecting fails.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    length = connection.getContentLengthLong();
                                } else {
                                    length = connection.getContentLength();
                                }
                            }
                        } catch (IOException e) {
                            // ignore
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        return length;
                    }
                })
                .onPostExecute(new TaskCallback()
                {
                    @Override
                    public void onResult(Object p0, Object p1)
                    {
                        onSizeFetched((ImageActionHandler)p0, (Long)p1);
                    }
                    
                    public void onSizeFetched(ImageActionHandler ctx, Long length) {
                        // Stale results are dropped. Example: fetches 1 and 2 start and fetch 1
                        // returns after fetch 2 began; its request is 1 while sizeRequest is 2, so
                        // it is ignored.
                        if (ctx == null || request != ctx.sizeRequest) {
                            return;
                        }
                        ctx.contentLength = length;
                        updateSizeText(ctx);
                    }

                    private void updateSizeText(ImageActionHandler ctx) {
                        if (ctx == null) {
                            return;
                        }

                        WebTabManager tabManager = (WebTabManager) ctx.activityRef.get();

                        if (tabManager == null) {
                            return;
                        }

                        if (ctx.progressDialog != null && ctx.progressDialog.isShowing()) {
                            // Only a positive length updates the label, so an unknown size (-1)
                            // leaves the dialog text as it was.
                            if (ctx.contentLength > 0) {
                                View sizeTv = ctx.progressDialog.findViewById(ViewIds.sizeText);
                                if (sizeTv instanceof TextView) {
                                    ((TextView)sizeTv).setText(Formatter.formatFileSize(tabManager.activity, contentLength));
                                }
                            }
                        }
                    }
                })
                .execute(new String[]{url});
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after the tab manager has been collected are ignored.
        WebTabManager tabManager = (WebTabManager) activityRef.get();

        if (tabManager == null) {
            return;
        }
        Bundle data = msg.getData();
        // Precondition: the sender puts the WebView.HitTestResult in obj, which every branch below
        // reads.
        WebView.HitTestResult result = (WebView.HitTestResult) msg.obj;

        // The three numbered cases start a size fetch for the hit target's extra before showing
        // their menu. Case 5 also switches the current web view into image-menu mode. Any other
        // value shows the link menu with no size fetch.
        switch (msg.what) {
            case 5:
                fetchImageSize(result.getExtra());
                tabManager.getCurrentWebView().setMode(CustomWebView.IMAGE_MENU_MODE);
                ImageMenu imageMenu = new ImageMenu(tabManager, this);
                imageMenu.setup(data, result);
                imageMenu.show();
                break;
            case 7:
                fetchImageSize(result.getExtra());
                DownloadLinkMenu downloadLinkMenu = new DownloadLinkMenu(tabManager, this);
                downloadLinkMenu.setup(data, result);
                downloadLinkMenu.show();
                break;
            case 8:
                fetchImageSize(result.getExtra());
                ImageLinkMenu imageLinkMenu = new ImageLinkMenu(tabManager, this);
                imageLinkMenu.setup(data, result);
                imageLinkMenu.show();
                break;
            default:
                LinkMenu linkMenu = new LinkMenu(tabManager, this);
                linkMenu.setup(data, result);
                linkMenu.show();
                break;
        }
    }

    public void setListener(HitTestListener listener) {
        this.listener = listener;
    }

    public void setWallpaper(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        // The image is fetched and decoded in the background, and the wallpaper is set in the
        // post-execute callback.
        TaskBuilder.create(null)
                .doInBackground(new TaskBody()
                {
                    @Override
                    public Object run(Object p0, TaskContext p1, Object[] p2)
                    {
                        return loadBitmap((Void)p0, p1, (String[])p2);
                    }
                    
                    public Bitmap loadBitmap(Void nullDoNotUse, TaskContext ctx, String... params) {
                        HttpURLConnection connection = null;
                        try {
                            // Here the URL is always opened over a connection; unlike
                            // downloadFile, there is no data-URL branch.
                            connection = (HttpURLConnection) new URL(params[0]).openConnection();
                            connection.connect();

                            InputStream inputStream = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                            inputStream.close();
                            return bitmap;
                        } catch (IOException e) {
                            return null;
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                })
                .onPostExecute(new TaskCallback()
                {
                    @Override
                    public void onResult(Object p0, Object p1)
                    {
                        applyWallpaper((Void)p0, (Bitmap)p1);
                    }

                    public void applyWallpaper(Void nullDoNotUse, Bitmap bitmap) {
                        // A null bitmap, from a failed fetch or an undecodable stream, ends the
                        // action without any message. If setBitmap fails, no toast is shown.
                        if (bitmap != null) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(tabManager.activity);
                            try {
                                wallpaperManager.setBitmap(bitmap);
                                ToastUtil.show(tabManager.activity, ToastMessages.wallpaperSet);
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                })
                .execute(new String[]{getImageUrl(data, result)});
    }

    public void shareLink(Bundle data, WebView.HitTestResult result, WebTabManager tabManager) {
        // A plain-text send intent carries the link as its text. It is shown through a chooser
        // whose title is the same string as the subject.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, tabManager.activity.getString(ToastMessages.shareTitle));
        intent.putExtra(Intent.EXTRA_TEXT, getLinkUrl(data, result));
        Activity activity = tabManager.activity;
        activity.startActivity(Intent.createChooser(intent, activity.getString(ToastMessages.shareTitle)));
    }

    /**
     * Callback type for hit-test results: a type, the URL, the message bundle and the raw result.
     */
    public interface HitTestListener {
        void onHitTest(int type, String url, Bundle data, WebView.HitTestResult result);
    }
}
