package events;

/**
 * Tells MainActivity to apply the stored scroll bar mode.
 */
public class ScrollBarModeEvent {
}
