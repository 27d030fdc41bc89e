package visit;

/**
 * One row of the most visited pages: a url, its title and how many times it was opened.
 */
public class WebVisit {

    private final String url;
    private final String title;
    private int openCount;

    public WebVisit(String url, String title, int openCount) {
        this.url = url;
        this.title = title;
        this.openCount = openCount;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }
}
