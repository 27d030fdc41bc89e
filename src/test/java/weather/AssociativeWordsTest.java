/*
 * Runs a suggestion search end to end under Robolectric. Each test gets a fresh app and its own
 * local suggestion server, named in the preferences. A receiver on the default EventBus collects
 * every AssociativeWordsEvent. The test sends text, runs the main looper until the expected event
 * count arrives, and checks the server's words.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.AssociativeWordsEvent;
import suggest.SuggestServer;

/** Typed text goes to the suggestion server; its words come back as an AssociativeWordsEvent. */
@RunWith(RobolectricTestRunner.class)
public class AssociativeWordsTest {

    /**
     * Keeps events in arrival order; the test reads them by index after waiting for each new
     * count.
     */
    public static class Receiver {
        final List<AssociativeWordsEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(AssociativeWordsEvent event) {
            events.add(event);
        }
    }

    private SuggestServer server;
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.freshApp();
        server = WeatherTestSupport.startSuggestServer();
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this receiver from getting later tests' events on the shared default
        // bus.
        EventBus.getDefault().unregister(receiver);
        server.stop();
    }

    @Test
    public void typedTextGivesTheServersWords() throws Exception {
        WeatherRequests.searchAssociativeWords("wea");
        WeatherTestSupport.waitFor(() -> receiver.events.size() == 1);
        assertTrue(receiver.events.get(0).success);
        assertEquals(Arrays.asList("weather", "weather today", "weather tomorrow"), receiver.events.get(0).getWords());

        // A space in the text reaches the server encoded, as part of the text.
        WeatherRequests.searchAssociativeWords("Paris w");
        WeatherTestSupport.waitFor(() -> receiver.events.size() == 2);
        // The server lowercases the text to "paris w", and only "paris weather" in its list starts
        // with that.
        assertEquals(Arrays.asList("paris weather"), receiver.events.get(1).getWords());
    }
}
