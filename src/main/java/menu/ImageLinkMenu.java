package menu;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.WebTabManager;

/**
 * The menu of a long-pressed image that is a link: the link actions, and saving the image.
 */
public class ImageLinkMenu extends LongPressMenu {

    public ImageLinkMenu(WebTabManager tabManager, ImageActionHandler handler) {
        super(tabManager, handler);
    }

    @Override
    protected void addItems() {
        addLinkItems();
        addSaveImageItem();
    }
}
