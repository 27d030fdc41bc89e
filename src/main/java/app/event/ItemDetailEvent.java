package app.event;

/**
 * The URL of a bookmark or history entry; MainActivity passes it to showItemDetail.
 */
public class ItemDetailEvent {

    public final String item;

    public ItemDetailEvent(String item) {
        this.item = item;
    }
}
