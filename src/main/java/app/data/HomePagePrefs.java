/*
 * Reads and clears the old home-page bookmarks, which are kept as parallel indexed keys in the
 * app's SharedPreferences. Each list stores its length under a size key and its entries under a
 * prefix plus an index, so entry i of the names, paths and counts lists together form one item.
 * loadHomePages rebuilds HomePageItem objects from these keys. clearHomePages removes the indexed
 * entries of all four lists through one editor and applies them together.
 */
package app.data;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.browser.AppPreferences;
import homepage.HomePageItem;

/**
 * 旧版主页书签偏好的读取与清除工具。
 *
 * <p>旧版将主页书签存储在 SharedPreferences 的 4 组平行数组中：
 * 名称列表、路径列表、图标列表（不读取，仅清除）、点击计数列表。
 */
abstract class HomePagePrefs {

    /**
     * 清除 SharedPreferences 中所有旧版主页书签相关 keys。
     */
    public static void clearHomePages() {
        SharedPreferences sharedPreferences = AppPreferences.getInstance().getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();

        // Each list is bounded by its own size key, so lists of different lengths are each cleared
        // in full. A missing size key reads as 0 and removes nothing from that list.
        int numOfHomepages = sharedPreferences.getInt("HomePageNameListSize", 0);
        for (int i = 0; i < numOfHomepages; i++) {
            edit.remove("HomePageNamelistValue" + i);
        }

        numOfHomepages = sharedPreferences.getInt("HomePagePathListSize", 0);
        for (int j = 0; j < numOfHomepages; j++) {
            edit.remove("HomePagePathlistValue" + j);
        }

        numOfHomepages = sharedPreferences.getInt("HomePageIconListSize", 0);
        for (int k = 0; k < numOfHomepages; k++) {
            edit.remove("HomePageIconlistValue" + k);
        }

        numOfHomepages = sharedPreferences.getInt("HomePageNameCounterSize", 0);
        for (int l = 0; l < numOfHomepages; l++) {
            edit.remove("HomePageNameCounterValue" + l);
        }

        // apply saves every queued removal in one asynchronous write.
        edit.apply();
    }

    /**
     * 从 SharedPreferences 读取旧版的主页书签数据并组装为 {@link HomePageItem} 列表。
     * <p>各组数组通过索引一一对应关联，路径为空或为 "null" 的条目被跳过。
     * @return 有效的主页书签列表，若无旧数据返回 {@code null}
     */
    static List<HomePageItem> loadHomePages() {
        List<HomePageItem> homepageList = null;
        SharedPreferences sharedPreferences = AppPreferences.getInstance().getSharedPreferences();
        // Without the name-size key there is no old data, and the method returns null rather than
        // an empty list.
        if (sharedPreferences.contains("HomePageNameListSize")) {
            List names = readNames(sharedPreferences);
            List paths = readPaths(sharedPreferences);
            List counts = readCounts(sharedPreferences);
            // Only indices present in both the names and the paths lists are used. For example, 3
            // names and 2 paths give 2 candidates. The counts list may be shorter, and items past
            // its end keep the default count of HomePageItem.
            int expected = Math.min(names.size(), paths.size());
            homepageList = new ArrayList<>(expected);
            for (int i = 0; i < expected; i++) {
                String path = (String) paths.get(i);
                // Missing path keys read back as null, and the literal string "null" is treated
                // the same way, so such entries are dropped. Later indices still line up by
                // position.
                if (path != null && !"null".equals(path)) {
                    HomePageItem item = new HomePageItem();
                    item.setTitle((String) names.get(i));
                    item.setUrl((String) paths.get(i));
                    if (i < counts.size()) {
                        item.setCount((Integer) counts.get(i));
                    }
                    homepageList.add(item);
                }
            }
        }
        return homepageList;
    }

    /**
     * 读取旧版主页书签的点击计数列表。
     * @param sharedPreferences SP 实例
     * @return 计数列表，每元素对应同索引的书签
     */
    private static List readCounts(SharedPreferences sharedPreferences) {
        int size = sharedPreferences.getInt("HomePageNameCounterSize", 0);
        List counts = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            // A missing value key reads as a count of 0.
            counts.add(sharedPreferences.getInt("HomePageNameCounterValue" + i, 0));
        }
        return counts;
    }

    /**
     * 读取旧版主页书签的名称列表。
     * @param sharedPreferences SP 实例
     * @return 名称列表
     */
    private static List readNames(SharedPreferences sharedPreferences) {
        int size = sharedPreferences.getInt("HomePageNameListSize", 0);
        List names = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            // A missing name key becomes a null entry, which keeps positions aligned with the
            // paths and counts lists.
            names.add(sharedPreferences.getString("HomePageNamelistValue" + i, null));
        }
        return names;
    }

    /**
     * 读取旧版主页书签的路径列表。
     * @param sharedPreferences SP 实例
     * @return 路径列表
     */
    private static List readPaths(SharedPreferences sharedPreferences) {
        int size = sharedPreferences.getInt("HomePagePathListSize", 0);
        List paths = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            paths.add(sharedPreferences.getString("HomePagePathlistValue" + i, null));
        }
        return paths;
    }
}
