/*
 * Two consecutive resource ids, 0x7f040002 and 0x7f040003, held as static ints.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class ArrayIdsA {
    public static int arrayEntryOne = 0x7f040002;
    public static int arrayEntryTwo = 0x7f040003;
}
