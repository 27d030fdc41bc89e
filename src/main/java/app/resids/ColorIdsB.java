/*
 * Ten resource ids held as public static ints in strictly ascending order. Some values are
 * adjacent, such as 0x7f060053 to 0x7f060055, and others leave wide gaps.
 */
package app.resids;

/**
 * Resource ids.
 */
public abstract class ColorIdsB {
    public static int colorEntryOneB = 0x7f060053;
    public static int colorEntryTwoB = 0x7f060054;
    public static int colorEntryThreeB = 0x7f060055;
    public static int colorEntryFourB = 0x7f060067;
    public static int colorEntryFiveB = 0x7f0600ad;
    public static int colorEntrySixB = 0x7f06032e;
    public static int colorEntrySevenB = 0x7f06042c;
    public static int colorEntryEightB = 0x7f06043d;
    public static int colorEntryNineB = 0x7f0606c0;
    public static int colorEntryTenB = 0x7f0606c5;
}
