/*
 * Sixteen resource ids held as public static ints in strictly ascending order. They fall into
 * clusters: a lone value, a run of five consecutive values, a consecutive pair, and a group of
 * eight at the top in which 0x7f0606a4 is left out. Field order therefore matches numeric order.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class ColorIdsA {
    public static int colorEntryOne = 0x7f060060;
    public static int colorEntryTwo = 0x7f060076;
    public static int colorEntryThree = 0x7f060077;
    public static int colorEntryFour = 0x7f060078;
    public static int colorEntryFive = 0x7f060079;
    public static int colorEntrySix = 0x7f06007a;
    public static int colorEntrySeven = 0x7f0600b1;
    public static int colorEntryEight = 0x7f0600b2;
    public static int colorEntryNine = 0x7f0606a2;
    public static int colorEntryTen = 0x7f0606a3;
    public static int colorEntryEleven = 0x7f0606a5;
    public static int colorEntryTwelve = 0x7f0606a6;
    public static int colorEntryThirteen = 0x7f0606a7;
    public static int colorEntryFourteen = 0x7f0606a8;
    public static int colorEntryFifteen = 0x7f0606a9;
    public static int colorEntrySixteen = 0x7f0606aa;
}
