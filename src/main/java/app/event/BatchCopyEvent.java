package app.event;

import java.util.ArrayList;
import java.util.List;

/**
 * URLs to open together in normal tabs. The receiver empties the list while opening them.
 */
public class BatchCopyEvent {

    private final List<String> items = new ArrayList<>();

    public void addUrl(String url) {
        items.add(url);
    }

    public void add(String url) {
        addUrl(url);
    }

    public List<String> getItems() {
        return items;
    }
}
