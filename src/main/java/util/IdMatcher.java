package util;

/**
 * Compares ids and URLs, and reads numeric ids out of text.
 */
public final class IdMatcher {

    private IdMatcher() {
    }

    /**
     * Null-safe equality: two nulls match, a null never matches a non-null value.
     */
    public static boolean matches(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Parses text as a decimal int, or returns defaultValue when it is null, empty or not a number.
     */
    public static int toIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
