package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.appwall.GiftEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AppContextHolder;

/**
 * Stores the last gift list from the server, with each gift's click count, as a JSON array in
 * the app's preferences. Without an application nothing is stored and the list reads as empty.
 */
public class GiftDao {

    static final String CLICK_COUNT = "clickCount";
    private static final String KEY_GIFTS = "gifts";
    private static final GiftDao INSTANCE = new GiftDao();

    private GiftDao() {
    }

    public static GiftDao getInstance() {
        return INSTANCE;
    }

    public synchronized List<GiftEntity> load() {
        List<GiftEntity> gifts = new ArrayList<>();
        JSONArray rows = readRows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                gifts.add(fromRow(row));
            }
        }
        return gifts;
    }

    /**
     * Replaces the stored list with gifts. A gift that was stored before keeps its click count;
     * the same count is set on the given entity. Returns gifts.
     */
    public synchronized List<GiftEntity> save(List<GiftEntity> gifts) {
        Map<String, Integer> clickCounts = new HashMap<>();
        for (GiftEntity old : load()) {
            clickCounts.put(old.getPackageName(), old.getClickCount());
        }
        JSONArray rows = new JSONArray();
        for (GiftEntity gift : gifts) {
            Integer clicks = clickCounts.get(gift.getPackageName());
            if (clicks != null) {
                gift.setClickCount(clicks);
            }
            rows.put(toRow(gift));
        }
        writeRows(rows);
        return gifts;
    }

    /** Applies update to the stored row of gift; does nothing when the gift is not stored. */
    public synchronized void update(GiftEntity gift, ClickCountUpdate update) {
        JSONArray rows = readRows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && gift.getPackageName() != null && gift.getPackageName().equals(row.optString("packageName", null))) {
                try {
                    update.apply(row, gift);
                } catch (JSONException e) {
                    return;
                }
                writeRows(rows);
                return;
            }
        }
    }

    private static JSONObject toRow(GiftEntity gift) {
        JSONObject row = new JSONObject();
        try {
            row.put("packageName", gift.getPackageName());
            row.put("name", gift.getName());
            row.put("title", gift.getTitle());
            row.put("description", gift.getDescription());
            row.put("iconUrl", gift.getIconUrl());
            row.put("imageUrl", gift.getImageUrl());
            row.put("secondImageUrl", gift.getSecondImageUrl());
            row.put("posterUrl", gift.getPosterUrl());
            row.put("downloadUrl", gift.getDownloadUrl());
            row.put(CLICK_COUNT, gift.getClickCount());
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return row;
    }

    private static GiftEntity fromRow(JSONObject row) {
        GiftEntity gift = new GiftEntity(row.optString("packageName", null), row.optString("name", null),
                row.optString("title", null), row.optString("description", null), row.optString("iconUrl", null),
                row.optString("imageUrl", null), row.optString("secondImageUrl", null),
                row.optString("posterUrl", null), row.optString("downloadUrl", null));
        gift.setClickCount(row.optInt(CLICK_COUNT));
        return gift;
    }

    private JSONArray readRows() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            try {
                return new JSONArray(prefs.getString(KEY_GIFTS, "[]"));
            } catch (JSONException e) {
                // a damaged store reads as empty
            }
        }
        return new JSONArray();
    }

    private void writeRows(JSONArray rows) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_GIFTS, rows.toString()).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getInstance().getApplication();
        return context == null ? null : context.getSharedPreferences("app_wall_gifts", Context.MODE_PRIVATE);
    }
}
