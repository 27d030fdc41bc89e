/*
 * Six ascending resource ids held as static ints in two consecutive runs: a pair from 0x7f05008a
 * and four from 0x7f050132.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class DimenIdsA {
    public static int dimenEntryOne = 0x7f05008a;
    public static int dimenEntryTwo = 0x7f05008b;
    public static int dimenEntryThree = 0x7f050132;
    public static int dimenEntryFour  = 0x7f050133;
    public static int dimenEntryFive = 0x7f050134;
    public static int dimenEntrySix = 0x7f050135;
}
