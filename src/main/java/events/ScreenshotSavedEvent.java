package events;

/**
 * A saved file: MainActivity shows the title and opens the file at path when the window is
 * tapped.
 */
public class ScreenshotSavedEvent {

    public final String title;
    public final String path;

    public ScreenshotSavedEvent(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
