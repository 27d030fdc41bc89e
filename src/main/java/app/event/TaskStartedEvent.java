package app.event;

/**
 * Posted when a download task starts.
 */
public class TaskStartedEvent {
}
