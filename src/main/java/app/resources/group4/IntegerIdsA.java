/*
 * Seven ascending resource ids held as static ints. The first three are spread apart, and the last
 * four are consecutive from 0x7f09041e to 0x7f090421.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class IntegerIdsA {
    public static int integerEntryOne = 0x7f09004b;
    public static int integerEntryTwo = 0x7f09017c;
    public static int integerEntryThree = 0x7f09026d;
    public static int integerEntryFour = 0x7f09041e;
    public static int integerEntryFive = 0x7f09041f;
    public static int integerEntrySix = 0x7f090420;
    public static int integerEntrySeven = 0x7f090421;
}
