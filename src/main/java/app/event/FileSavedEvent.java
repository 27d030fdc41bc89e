package app.event;

/**
 * A web page saved as an archive: its file name and the path it was written to.
 */
public class FileSavedEvent {

    public final String name;
    public final String path;

    public FileSavedEvent(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
