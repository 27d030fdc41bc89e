package com.android.ijoysoftlib.event;

/**
 * A coded message on the event bus: the type says what the receivers should do, data is its
 * argument, if any.
 */
public class EventMessage {

    private int type;
    private Object data;

    public EventMessage() {
    }

    public EventMessage(int type) {
        this.type = type;
    }

    public void setMessage(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
