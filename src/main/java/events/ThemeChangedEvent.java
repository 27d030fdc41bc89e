package events;

/**
 * Tells MainActivity to reload the theme.
 */
public class ThemeChangedEvent {
}
