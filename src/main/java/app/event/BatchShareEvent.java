package app.event;

import java.util.ArrayList;
import java.util.List;

/**
 * URLs to open together in incognito tabs. The receiver empties the list while opening them.
 */
public class BatchShareEvent {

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
