/*
 * Abstract class whose f passes each response to its own AssociativeWordsParser and returns that
 * result.
 */
package weather;

import d9.b0_2;

public abstract class DefaultCallback extends o7.a_2 {

    private final AssociativeWordsParser delegate = new AssociativeWordsParser();

    @Override
    public Object f(b0_2 response) {
        return this.delegate.f(response);
    }
}
