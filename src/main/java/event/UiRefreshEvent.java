package event;

/**
 * Posted after a display setting (tool bar hiding, scroll bar mode) changed.
 */
public class UiRefreshEvent {
}
