package event;

import java.util.List;

/**
 * Result of an associative-words (search suggestion) request. On failure the words are null.
 */
public class AssociativeWordsEvent {

    private final List words;
    public final boolean success;

    private AssociativeWordsEvent(List words, boolean success) {
        this.words = words;
        this.success = success;
    }

    public static AssociativeWordsEvent create(List words, boolean success) {
        return new AssociativeWordsEvent(words, success);
    }

    public List getWords() {
        return words;
    }
}
