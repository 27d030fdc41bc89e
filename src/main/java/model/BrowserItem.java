package model;

/**
 * A browser app the user can hand links to: its package and the name shown when the system has
 * no label for it.
 */
public class BrowserItem {
    private final String packageName;
    private final String label;

    public BrowserItem(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
