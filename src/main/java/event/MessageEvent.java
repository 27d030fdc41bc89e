package event;

/**
 * A coded message; the type says what the receivers should do (see WeatherActivity).
 */
public class MessageEvent {

    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
