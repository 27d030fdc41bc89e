package events;

/**
 * Tells MainActivity to show the download-cancelled toast.
 */
public class ToastEvent {
}
