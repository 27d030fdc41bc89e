package menu;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;

/**
 * The menu of any other long-pressed target that carries a URL or text.
 */
public class LinkMenu extends LongPressMenu {

    public LinkMenu(WebTabManager tabManager, ImageActionHandler handler) {
        super(tabManager, handler);
    }

    @Override
    protected void addItems() {
        addLinkItems();
    }
}
