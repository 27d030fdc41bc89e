package query;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import support.GiftRules;

/**
 * Answers the gifts whose posters should be cached now: the given gift itself when includeSelf
 * is set, and the next available gift after it in list order (wrapping to the start), which is
 * the one likely shown next. Always answers a list, possibly empty.
 */
public class PreloadQuery extends GiftQuery {

    private final GiftEntity from;
    private final boolean includeSelf;

    public PreloadQuery(GiftEntity from, boolean includeSelf) {
        this.from = from;
        this.includeSelf = includeSelf;
    }

    @Override
    public Object execute(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        if (includeSelf && from != null) {
            result.add(from);
        }
        int start = gifts.indexOf(from);
        for (int i = 1; i <= gifts.size(); i++) {
            GiftEntity next = gifts.get((start + i) % gifts.size());
            if (!next.equals(from) && GiftRules.isAvailable(next)) {
                result.add(next);
                break;
            }
        }
        return result;
    }
}
