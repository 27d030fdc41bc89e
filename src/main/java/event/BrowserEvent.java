package event;

/**
 * Tells SettingActivity that night mode may have been turned on, so that it can offer the
 * brightness popup.
 */
public class BrowserEvent {
}
