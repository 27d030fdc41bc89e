package adblock;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import util.AppContextHolder;

/**
 * The app's own ad-block rules, beside the ones kept in the bookmark database: for a host, the
 * mark (CSS selector) of the elements to hide. The rules are read once from the asset file
 * private_ad_block.txt, one "host selector" pair a line; without that file there are none.
 */
public class PrivateAdBlock {

    private static final String RULES_ASSET = "private_ad_block.txt";
    private static PrivateAdBlock instance;

    private final Map<String, String> marks = new HashMap<>();

    private PrivateAdBlock(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(RULES_ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int split = line.indexOf(' ');
                if (split > 0 && !line.startsWith("#")) {
                    marks.put(line.substring(0, split), line.substring(split + 1).trim());
                }
            }
        } catch (Exception ignored) {
            // no rule file: no rules
        }
    }

    public static synchronized PrivateAdBlock getInstance() {
        if (instance == null) {
            instance = new PrivateAdBlock(AppContextHolder.getInstance().getContext());
        }
        return instance;
    }

    /** The mark for host, or for the nearest parent domain that has one; null when none has. */
    public String getAdMark(String host) {
        while (!TextUtils.isEmpty(host)) {
            String mark = marks.get(host);
            if (mark != null) {
                return mark;
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return null;
    }
}
