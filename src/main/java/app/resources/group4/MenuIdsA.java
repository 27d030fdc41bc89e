/*
 * A single resource id held in one public static int.
 */
package app.resources.group4;

/**
 * Resource id.
 */
public abstract class MenuIdsA {
    public static int menuEntryOne = 0x7f0c005f;
}
