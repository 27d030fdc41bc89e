/*
 * Three resource ids held as static ints in ascending numeric order.
 */
package app.resids;

/**
 * Resource ids.
 */
public abstract class AttrIdsA {
    public static int attrEntryOne = 0x7f010031;
    public static int attrEntryTwo = 0x7f010032;
    public static int attrEntryThree = 0x7f010035;
}
