package menu;

import net.fast.web.browser.R;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;

/**
 * The menu of a long-pressed link: the link actions, and saving the page it points to.
 */
public class DownloadLinkMenu extends LongPressMenu {

    public DownloadLinkMenu(WebTabManager tabManager, ImageActionHandler handler) {
        super(tabManager, handler);
    }

    @Override
    protected void addItems() {
        addLinkItems();
        addItem(R.string.download, new Runnable() {
            @Override
            public void run() {
                handler.downloadLink(data, result, tabManager);
            }
        });
    }
}
