/*
 * An empty event that carries no data; only its class tells receivers anything.
 */
package events;

public class CityEvent {
}
