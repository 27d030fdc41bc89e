/*
 * Wraps a raw list in a JSONArray for the config classes.
 */
package testconfig;

import java.util.List;

import org.json.JSONArray;

/**
 * Json工具类
 */

abstract class JsonUtils {

    public static JSONArray toJsonArray(List list) {
        return new JSONArray(list);
    }
}
