package app.event;

/**
 * A coded request to the screens that listen on the event bus. The code says what to do (for
 * example 101 opens the URL given as data, 111 refreshes the weather); data is its argument, if
 * any.
 */
public class FileOpenRequest {

    private int code;
    private Object data;

    public FileOpenRequest() {
    }

    public FileOpenRequest(int code) {
        this.code = code;
    }

    public void setParams(Object data, int code) {
        this.data = data;
        this.code = code;
    }

    public void configure(Object data, int code) {
        setParams(data, code);
    }

    public void setArgs(Object data, int code) {
        setParams(data, code);
    }

    public void setUri(String uri, int code) {
        setParams(uri, code);
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
