package app.event;

/**
 * The URL of a bookmark, history entry or saved page; MainActivity opens it with
 * openItem(false, item).
 */
public class OpenItemEvent {

    public final String item;

    public OpenItemEvent(String item) {
        this.item = item;
    }
}
