package event;

/**
 * Posted after the browsing history in BookmarkDatabase has changed.
 */
public class HistoryChangedEvent {
}
