package query;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * A question asked of the held gift list (see GiftDataSource.queryGifts). What it answers, a
 * list or one gift, is up to the query.
 */
public abstract class GiftQuery {

    public abstract Object execute(List<GiftEntity> gifts);
}
