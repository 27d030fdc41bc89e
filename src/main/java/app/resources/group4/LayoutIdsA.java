/*
 * Sixteen resource ids held as public static ints in strictly ascending order, so field order
 * matches numeric order. They group into consecutive runs ending in 02 to 03, 08 to 09, 0c to 0f
 * and 28 to 2d. Single values end in 19 and 24.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class LayoutIdsA {
    public static int layoutEntryOne = 0x7f0a0002;
    public static int layoutEntryTwo = 0x7f0a0003;
    public static int layoutEntryThree = 0x7f0a0008;
    public static int layoutEntryFour = 0x7f0a0009;
    public static int layoutEntryFive = 0x7f0a000c;
    public static int layoutEntrySix = 0x7f0a000d;
    public static int layoutEntrySeven = 0x7f0a000e;
    public static int layoutEntryEight = 0x7f0a000f;
    public static int layoutEntryNine = 0x7f0a0019;
    public static int layoutEntryTen = 0x7f0a0024;
    public static int layoutEntryEleven = 0x7f0a0028;
    public static int layoutEntryTwelve = 0x7f0a0029;
    public static int layoutEntryThirteen = 0x7f0a002a;
    public static int layoutEntryFourteen = 0x7f0a002b;
    public static int layoutEntryFifteen = 0x7f0a002c;
    public static int layoutEntrySixteen = 0x7f0a002d;
}
