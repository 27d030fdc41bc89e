/*
 * Abstract class that parses each response with a new ResponseParser of its type, so the type
 * number picks the parse method.
 */
package weather;

import d9.b0_2;

import java.io.IOException;

public abstract class TypedCallback extends o7.a_2 {

    private int type;

    TypedCallback(int type) {
        this.type = type;
    }

    @Override
    public Object f(b0_2 response) throws IOException {
        return new ResponseParser(this.type).f(response);
    }
}
