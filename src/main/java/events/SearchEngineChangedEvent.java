package events;

/**
 * Posted after the user picked another search engine.
 */
public class SearchEngineChangedEvent {
}
