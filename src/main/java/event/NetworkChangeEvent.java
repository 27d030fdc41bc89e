package event;

/**
 * Posted when Wi-Fi is switched off or the network is no longer connected.
 */
public class NetworkChangeEvent {
}
