/*
 * Checks two static helpers of IdMatcher: matches compares ids exactly, so two nulls are equal but
 * one null is not, and toIntOrDefault returns the given default for empty, null or partly numeric
 * text.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdMatcherTest {

    @Test
    public void matchesIsNullSafeEquality() {
        assertTrue(IdMatcher.matches("https://a.com/", "https://a.com/"));
        // A trailing slash alone makes the ids differ, so no URL normalizing happens.
        assertFalse(IdMatcher.matches("https://a.com/", "https://a.com"));
        assertFalse(IdMatcher.matches(null, "id"));
        assertFalse(IdMatcher.matches("id", null));
        assertTrue(IdMatcher.matches(null, null));
    }

    @Test
    public void toIntOrDefaultFallsBackOnNonNumbers() {
        assertEquals(12, IdMatcher.toIntOrDefault("12", -1));
        assertEquals(-1, IdMatcher.toIntOrDefault("", -1));
        assertEquals(-1, IdMatcher.toIntOrDefault(null, -1));
        assertEquals(-1, IdMatcher.toIntOrDefault("3a", -1));
    }
}
