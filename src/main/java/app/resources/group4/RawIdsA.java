/*
 * One resource id stored as a public static int.
 */
package app.resources.group4;

/**
 * Resource id.
 */
public abstract class RawIdsA {
    public static int rawEntryOne = 0x7f10004f;
}
