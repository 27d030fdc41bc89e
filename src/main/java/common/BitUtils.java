package common;

/**
 * Tests of single bits in an int of flags.
 */
public final class BitUtils {

    private BitUtils() {
    }

    /** True when any bit of mask is set in flags. */
    public static boolean hasBit(int flags, int mask) {
        return (flags & mask) != 0;
    }

    public static boolean isSet(int flags, int mask) {
        return hasBit(flags, mask);
    }
}
