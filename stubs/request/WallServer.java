package request;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app wall's gift server (cross-promotion of the maker's other apps). No real
 * server is called: it answers an empty gift list, unless a test has handed it gifts through
 * setGiftsForTest, which only tests call.
 */
public final class WallServer {

    private static List<GiftEntity> testGifts = new ArrayList<>();

    private WallServer() {
    }

    /** The server's answer: a new list holding the gifts a test handed in, or none. */
    public static synchronized List<GiftEntity> fetchGifts() {
        return new ArrayList<>(testGifts);
    }

    /** For tests only: the gifts the next fetches answer; null answers none again. */
    public static synchronized void setGiftsForTest(List<GiftEntity> gifts) {
        testGifts = gifts == null ? new ArrayList<GiftEntity>() : new ArrayList<>(gifts);
    }
}
