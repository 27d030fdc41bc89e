/*
 * Three consecutive resource ids, 0x7f07025a through 0x7f07025c, held as public static ints.
 */
package app.resources.group4;

/**
 * Resource ids.
 */
public abstract class DrawableIdsA {
    public static int drawableEntryOne = 0x7f07025a;
    public static int drawableEntryTwo = 0x7f07025b;
    public static int drawableEntryThree = 0x7f07025c;
}
