package data;

import com.prisario.appwall.GiftEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GiftDao update that writes a gift's click count into its stored row.
 */
public class ClickCountUpdate {

    public void apply(JSONObject row, GiftEntity gift) throws JSONException {
        row.put(GiftDao.CLICK_COUNT, gift.getClickCount());
    }
}
