package app.event;

/**
 * The URL of a bookmark, history entry or saved page; MainActivity opens it with
 * openItem(true, item).
 */
public class OpenLinkEvent {

    public final String item;

    public OpenLinkEvent(String item) {
        this.item = item;
    }
}
