/*
 * The long-press menu for a plain image. setup calls addItems, which adds open, copy-link and
 * share items bound to the image handler and then the shared save item. show uses getTitle as the
 * dialog title.
 */
package menu;

import net.fast.web.browser.R;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;

/**
 * The menu of a long-pressed image: open it, copy or share its URL, save it.
 */
public class ImageMenu extends LongPressMenu {

    public ImageMenu(WebTabManager tabManager, ImageActionHandler handler) {
        super(tabManager, handler);
    }

    /**
     * The title is the image URL, not the link URL the base menu uses, read from the data and
     * result that setup stored.
     */
    @Override
    protected String getTitle() {
        return ImageActionHandler.getImageUrl(data, result);
    }

    @Override
    protected void addItems() {
        addItem(R.string.open, new Runnable() {
            @Override
            public void run() {
                handler.openImageUrl(data, result, tabManager);
            }
        });
        addItem(R.string.copyLink, new Runnable() {
            @Override
            public void run() {
                handler.copyImageUrl(data, result, tabManager);
            }
        });
        addItem(R.string.share, new Runnable() {
            @Override
            public void run() {
                handler.shareLink(data, result, tabManager);
            }
        });
        addSaveImageItem();
    }
}
