package filter;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import query.GiftQuery;
import support.GiftRules;

/**
 * Picks gifts out of the held list. filter() keeps the available gifts; subclasses may keep
 * others. The answer is null when nothing is kept, so a caller can test for "any gift" with
 * != null. A filter made with single = true answers one gift instead of a list: the kept gift
 * with the fewest clicks (the earliest on a tie), so a clicked gift gives way to the others.
 */
public class GiftFilter extends GiftQuery {

    private final boolean single;

    public GiftFilter() {
        this(false);
    }

    public GiftFilter(boolean single) {
        this.single = single;
    }

    public List filter(List list) {
        List<GiftEntity> kept = new ArrayList<>();
        for (GiftEntity gift : (List<GiftEntity>) list) {
            if (GiftRules.isAvailable(gift)) {
                kept.add(gift);
            }
        }
        return kept;
    }

    @Override
    public Object execute(List<GiftEntity> gifts) {
        List<GiftEntity> kept = (List<GiftEntity>) filter(gifts);
        if (kept == null || kept.isEmpty()) {
            return null;
        }
        if (!single) {
            return kept;
        }
        GiftEntity pick = kept.get(0);
        for (GiftEntity gift : kept) {
            if (gift.getClickCount() < pick.getClickCount()) {
                pick = gift;
            }
        }
        return pick;
    }
}
