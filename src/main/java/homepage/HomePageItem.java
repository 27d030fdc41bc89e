/*
 * Data item for one home-page entry, with id, title, url, count, sort key and image URL.
 */
package homepage;

/**
 * 主页显示的条目
 */
public class HomePageItem {

    private long        id;
    private String      title;
    private String      url;
    private int         count;
    private long        sort;
    private int         status = -1;
    private String      imageUrl;

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Lists every field except status. For id 3, title "News", count 0, sort 0 and null url
        // and image, it gives "HomePageItem{id = '3, title = 'News, url = null, count = 0, sort =
        // 0, imageUrl = null}".
        StringBuilder sb = new StringBuilder();
        sb.append("HomePageItem{");
        sb.append("id = '").append(id).append(", ");
        sb.append("title = '").append(title).append(", ");
        sb.append("url = ").append(url).append(", ");
        sb.append("count = ").append(count).append(", ");
        sb.append("sort = ").append(sort).append(", ");
        sb.append("imageUrl = ").append(imageUrl);
        sb.append("}");
        return sb.toString();
    }
}
