package menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;

import net.fast.web.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of actions shown for what was long-pressed in a page (a link, an image, ...). Each
 * menu adds its items in {@link #addItems()}; an item runs one action of the ImageActionHandler.
 */
public abstract class LongPressMenu {

    protected final WebTabManager tabManager;
    protected final ImageActionHandler handler;
    protected Bundle data;
    protected WebView.HitTestResult result;
    private final List<CharSequence> labels = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    protected LongPressMenu(WebTabManager tabManager, ImageActionHandler handler) {
        this.tabManager = tabManager;
        this.handler = handler;
    }

    /** data is what WebView.requestFocusNodeHref put in the message ("url", "title", "src"). */
    public void setup(Bundle data, WebView.HitTestResult result) {
        this.data = data;
        this.result = result;
        labels.clear();
        actions.clear();
        addItems();
    }

    /** The URL shown as the menu's title: the link's; the image menu shows the image's. */
    protected String getTitle() {
        return handler.getLinkUrl(data, result);
    }

    protected abstract void addItems();

    protected void addItem(int labelRes, Runnable action) {
        labels.add(tabManager.activity.getString(labelRes));
        actions.add(action);
    }

    public Dialog show() {
        ImageActionHandler.HitTestListener listener = handler.getListener();
        if (listener != null) {
            listener.onHitTest(result.getType(), getTitle(), data, result);
        }
        return new AlertDialog.Builder(tabManager.activity)
                .setTitle(getTitle())
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        actions.get(which).run();
                    }
                })
                .show();
    }

    /** The items of a link: open it here, in a new tab or a background tab, copy it, share it. */
    protected void addLinkItems() {
        addItem(R.string.open, new Runnable() {
            @Override
            public void run() {
                handler.openUrl(data, result, tabManager, false);
            }
        });
        addItem(R.string.openInNewTab, new Runnable() {
            @Override
            public void run() {
                handler.openUrl(data, result, tabManager, true);
            }
        });
        addItem(R.string.openInBackground, new Runnable() {
            @Override
            public void run() {
                handler.openUrlInBackground(data, result, tabManager);
            }
        });
        addItem(R.string.copyLink, new Runnable() {
            @Override
            public void run() {
                handler.copyLinkUrl(data, result, tabManager);
            }
        });
        addItem(R.string.share, new Runnable() {
            @Override
            public void run() {
                handler.shareLink(data, result, tabManager);
            }
        });
    }

    /** The item that saves the pressed image (the download dialog opens for it). */
    protected void addSaveImageItem() {
        addItem(R.string.download, new Runnable() {
            @Override
            public void run() {
                handler.saveImage(data, result, tabManager);
            }
        });
    }
}
